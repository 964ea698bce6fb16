/*
 * Behaves exactly like WorkorderViewpage_adapter and adds nothing of its own.
 */
package com.example.administrator.bangya.workorder;

import android.support.v4.app.FragmentManager;

import java.util.List;

//不显示公司页时的标签页
public class WorkorderViewpage2 extends WorkorderViewpage_adapter {
    public WorkorderViewpage2(FragmentManager fm, List<String> titles) {
        super(fm, titles);
    }
}
