/*
 * Static fields shared across screens. Nothing here ever resets them.
 */
package com.example.administrator.bangya.workorder;

//工单选中的客服
public class Workservice {
    public static String serid;
    public static String sername;
    public static boolean isser;
}
