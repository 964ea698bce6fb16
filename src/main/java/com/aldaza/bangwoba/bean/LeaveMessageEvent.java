/*
 * Event object carrying an int event type and an unread count in leaveUnead; neither value is
 * range-checked.
 */
package com.aldaza.bangwoba.bean;

//留言未读数的事件
public class LeaveMessageEvent {
    private int eventType;
    private int leaveUnead;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getLeaveUnead() {
        return leaveUnead;
    }

    public void setLeaveUnead(int leaveUnead) {
        this.leaveUnead = leaveUnead;
    }
}
