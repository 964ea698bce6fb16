/*
 * Gson-filled record for one notice; nrId is the value updateNoticeReadStatus takes to mark it
 * read, and postDatetime stays a string.
 */
package com.aldaza.bangwoba.bean;

//一条通知
public class NoticeItem {
    private String nrId;
    private String ticketId;
    private String title;
    private String postDatetime;

    public String getNrId() {
        return nrId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getTitle() {
        return title;
    }

    public String getPostDatetime() {
        return postDatetime;
    }
}
