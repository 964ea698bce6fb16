/*
 * Event object that pairs an int event type with a ChatListItem; the item is stored as given, so
 * later changes to it show through.
 */
package com.aldaza.bangwoba.bean;

//发给消息列表的事件
public class MessageFragmentEvent {
    private int eventType;
    private ChatListItem chatListItem;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public ChatListItem getChatListItem() {
        return chatListItem;
    }

    public void setChatListItem(ChatListItem chatListItem) {
        this.chatListItem = chatListItem;
    }
}
