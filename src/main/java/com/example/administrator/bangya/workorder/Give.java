/*
 * A static list shared across screens. Nothing here ever clears it.
 */
package com.example.administrator.bangya.workorder;

import java.util.ArrayList;
import java.util.List;

//工单选中的赠品
public class Give {
    public static List<Object> beens = new ArrayList<>();
}
