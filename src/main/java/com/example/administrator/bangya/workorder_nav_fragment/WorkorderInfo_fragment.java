/*
 * Shows an empty detail page and tells the host activity, through MyListener.showMessage(1), when
 * the page becomes visible. Visibility is recorded in setUserVisibleHint. Both that method and
 * onActivityCreated call tell, so the message is sent whichever of the two happens last.
 */
package com.example.administrator.bangya.workorder_nav_fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//工单详情页; 显示出来时告诉工单页 showMessage(1)
public class WorkorderInfo_fragment extends Fragment {
    //工单的字段, 流转用到 ticketTemplateId, custUserId
    public static Map<String, String> map = new HashMap<>();
    /**
     * This and the fields below are static, so they outlive any one page and are shared by all
     * instances.
     */
    public static List<Object> list = new ArrayList<>();
    public static boolean isRead;
    public static Map<String, String> mm = new HashMap<>();
    public static List<String> names = new ArrayList<>();
    /**
     * Holds the last visibility hint, so that onActivityCreated can learn whether the page is
     * already shown.
     */
    private boolean shown;

    public interface MyListener {
        void showMessage(int id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    //成为当前页时可能还没挂到页面上, 挂上后再告诉
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        shown = isVisibleToUser;
        tell();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tell();
    }

    private void tell() {
        // Nothing is sent if the host does not implement MyListener or if getActivity is still
        // null. The message can arrive twice if the page is visible when both hooks run.
        if (shown && getActivity() instanceof MyListener) {
            ((MyListener) getActivity()).showMessage(1);
        }
    }
}
