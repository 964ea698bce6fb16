/*
 * Gson target for the notice list reply. status and total stay strings, and the JSON array "data"
 * fills noticeList; Gson writes the fields directly, so there are no setters.
 */
package com.aldaza.bangwoba.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//通知列表的回复: status "0" 时有数据
public class NoticeData {
    private String status;
    private String total;
    @SerializedName("data")
    private List<NoticeItem> noticeList;

    public String getStatus() {
        return status;
    }

    public String getTotal() {
        return total;
    }

    public List<NoticeItem> getNoticeList() {
        return noticeList;
    }
}
