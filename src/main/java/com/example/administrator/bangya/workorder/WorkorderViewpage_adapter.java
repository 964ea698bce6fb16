/*
 * Feeds a ViewPager one page per title, with the tab labels taken from the same list. The list is
 * kept by reference, so changes to it show up in getCount.
 */
package com.example.administrator.bangya.workorder;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.administrator.bangya.workorder_nav_fragment.WorkorderInfo_fragment;

import java.util.List;

//工单页的标签页: 每个标题一页, "详情" 是工单详情
public class WorkorderViewpage_adapter extends FragmentPagerAdapter {
    private List<String> titles;

    public WorkorderViewpage_adapter(FragmentManager fm, List<String> titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built on every call. FragmentPagerAdapter calls this only for a
        // position that has no fragment yet. Only a title exactly equal to "详情" gets the detail
        // fragment; any other title gets a blank Fragment.
        return titles.get(position).equals("详情") ? new WorkorderInfo_fragment() : new Fragment();
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
