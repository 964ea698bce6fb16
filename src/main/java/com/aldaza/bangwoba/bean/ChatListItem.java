/*
 * Plain holder for one message-list row: a message time, its text and an unread count, read and
 * set through accessors that do no checks.
 */
package com.aldaza.bangwoba.bean;

//消息列表的一项
public class ChatListItem {
    private long messageTime;
    private String chatMessage;
    private int unReadNumber;

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public String getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(String chatMessage) {
        this.chatMessage = chatMessage;
    }

    public int getUnReadNumber() {
        return unReadNumber;
    }

    public void setUnReadNumber(int unReadNumber) {
        this.unReadNumber = unReadNumber;
    }
}
