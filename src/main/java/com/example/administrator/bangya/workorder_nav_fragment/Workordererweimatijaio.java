/*
 * An immutable pair that holds a scanned result and its title.
 */
package com.example.administrator.bangya.workorder_nav_fragment;

//扫码后发给工单详情的事件: 扫到的内容和它的标题
public class Workordererweimatijaio {
    public final String result;
    public final String title;

    public Workordererweimatijaio(String result, String title) {
        this.result = result;
        this.title = title;
    }
}
