/*
 * Stand-in for the photo picker's Bimp (no registry serves it), written from its callers:
 * the list of pictures selected so far.
 */
package com.king.photo.util;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Bimp {
    public static ArrayList<Bitmap> tempSelectBitmap = new ArrayList<>();
}
