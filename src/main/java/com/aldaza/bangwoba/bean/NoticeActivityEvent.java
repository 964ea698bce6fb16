/*
 * Event object for the notice screen holding an event type, an action type and a notice ID; the
 * meaning of the two int codes is set by whoever posts and handles the event.
 */
package com.aldaza.bangwoba.bean;

//发给通知页面的事件
public class NoticeActivityEvent {
    private int eventType;
    private int actionType;
    private String noticeId;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }
}
