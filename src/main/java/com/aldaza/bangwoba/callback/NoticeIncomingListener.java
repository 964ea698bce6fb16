/*
 * Handles chat messages from the notice center, dropping those whose sender's bare JID does not
 * start with "notice_center". The stanza is serialised to XML and parsed with Jsoup. When the
 * GNCustField1 element's type attribute is "notice", its URL-decoded text is read as JSON.
 * Depending on the JSON "type", the listener posts EventBus events. For ticket and update_notice
 * messages, it also fetches notices through RequestManager and posts a refreshed summary item. For
 * tickets, it additionally shows a system notification. Between messages, the only changing state
 * is the noticeId counter.
 */
package com.aldaza.bangwoba.callback;

import android.content.Context;
import android.content.Intent;

import com.aldaza.bangwoba.bean.ChatListItem;
import com.aldaza.bangwoba.bean.LeaveMessageEvent;
import com.aldaza.bangwoba.bean.MessageFragmentEvent;
import com.aldaza.bangwoba.bean.NoticeActivityEvent;
import com.aldaza.bangwoba.bean.NoticeData;
import com.aldaza.bangwoba.bean.NoticeItem;
import com.aldaza.bangwoba.global.Constant;
import com.aldaza.bangwoba.manager.ByNotificationManager;
import com.aldaza.bangwoba.manager.RequestManager;
import com.aldaza.bangwoba.utils.ChatTimeUtil;
import com.aldaza.bangwoba.utils.SpHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.jxmpp.jid.EntityBareJid;

/**
 * Description：通知消息的回调
 */
public class NoticeIncomingListener implements IncomingChatMessageListener {

    private Context context;
    /**
     * Id for the next ticket notification; it starts at 10 and grows by one per shown ticket, so
     * it stays apart from the fixed id 4 used for conflict notices.
     */
    private int noticeId = 10;

    public NoticeIncomingListener(Context context) {
        this.context = context;
    }

    @Override
    public void newIncomingMessage(EntityBareJid entityBareJid, Message message, Chat chat) {
        String jidString = entityBareJid.asEntityBareJidString();
        if (jidString.startsWith("notice_center")) {
            String xml = message.toXML().toString();
            handleBw8Message(xml);
        }
    }

    private void handleBw8Message(String xml) {
        Document doc = Jsoup.parse(xml);
        Elements select = doc.select("GNCustField1");
        if (!select.isEmpty()) {
            // With several matching elements, attr takes the first that has a type attribute,
            // while text joins the text of all of them. A missing type yields an empty string, so
            // neither branch below runs.
            String type = select.attr("type");
            String text = select.text();
            String utf8 = null;
            try {
                // Percent-escapes are decoded and '+' becomes a space, so "%7B%22a%22%3A1%7D"
                // becomes {"a":1}.
                utf8 = URLDecoder.decode(text, "UTF-8");
                System.out.println("NOTICE-GNCustField1 " + utf8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (type.equals("call")) {
                System.out.println("call");
            } else if (type.equals("notice")) {
                try {
                    // Each getString below throws JSONException when its key is missing or null.
                    // The catch at the end then stops handling, so a ticket lacking timestamp
                    // never triggers the refresh.
                    JSONObject jsonObject = new JSONObject(utf8);
                    String noticeType = jsonObject.getString("type");
                    if (noticeType.equals("Notification")) {
                        System.out.println("Notification");

                        String passportName = jsonObject.getString("passportName");
                        String title = jsonObject.getString("title");
                        String body = jsonObject.getString("body");
                        String icon = jsonObject.getString("icon");
                        String source = jsonObject.getString("source");
                        String url = jsonObject.getString("url");
                    } else if (noticeType.equals("ticket")) {
                        String id = jsonObject.getString("id");
                        String cId = jsonObject.getString("cId");
                        String title = jsonObject.getString("title");
                        String timestamp = jsonObject.getString("timestamp");
                        // Sound stays 0 unless ticketSound was parsed as an Integer; a quoted "1"
                        // or a number large enough to parse as a Long leaves it 0.
                        int ticketSound = 0;
                        if (jsonObject.has("ticketSound")) {
                            Object object = jsonObject.get("ticketSound");
                            if (object instanceof Integer) {
                                ticketSound = (int) object;
                            }
                        }
                        // true makes the refresh also build and show a ticket notification with
                        // this sound value.
                        getFirstNoticeAndunreadNumber(true, ticketSound);
                    } else if (noticeType.equals("notiCenter")) {
                        System.out.println("notiCenter");
                        if (jsonObject.has("total")) {
                            JSONObject object = jsonObject.getJSONObject("total");
                            String noChat = object.getString("noChat");
                            // noChat arrives as a string, e.g. "7" gives 7; a non-numeric value
                            // throws NumberFormatException, which the JSONException catch does not
                            // handle.
                            int noread = Integer.parseInt(noChat);
                            LeaveMessageEvent leaveMessageEvent = new LeaveMessageEvent();
                            leaveMessageEvent.setEventType(91);
                            leaveMessageEvent.setLeaveUnead(noread);
                            EventBus.getDefault().post(leaveMessageEvent);
                        }
                    } else if (noticeType.equals("update_notice")) {
                        String act = jsonObject.getString("act");
                        // act "1" posts event type 149, and any other act posts 148. Within each,
                        // msgId "all" selects a bulk action, and any other msgId is passed as the
                        // notice id with a per-item action.
                        if (act.equals("1")) {
                            String msgId = jsonObject.getString("msgId");
                            if (msgId.equals("all")) {
                                NoticeActivityEvent noticeActivityEvent = new NoticeActivityEvent();
                                noticeActivityEvent.setEventType(149);
                                noticeActivityEvent.setActionType(166);
                                EventBus.getDefault().post(noticeActivityEvent);
                            } else {
                                NoticeActivityEvent noticeActivityEvent = new NoticeActivityEvent();
                                noticeActivityEvent.setEventType(149);
                                noticeActivityEvent.setActionType(167);
                                noticeActivityEvent.setNoticeId(msgId);
                                EventBus.getDefault().post(noticeActivityEvent);
                            }
                        } else {
                            String msgId = jsonObject.getString("msgId");
                            if (msgId.equals("all")) {
                                // tabType is read only for a bulk update whose act is not "1": "3"
                                // selects action 169, anything else 170.
                                String tabType = jsonObject.getString("tabType");
                                if (tabType.equals("3")) {
                                    NoticeActivityEvent noticeActivityEvent = new NoticeActivityEvent();
                                    noticeActivityEvent.setEventType(148);
                                    noticeActivityEvent.setActionType(169);
                                    EventBus.getDefault().post(noticeActivityEvent);
                                } else {
                                    NoticeActivityEvent noticeActivityEvent = new NoticeActivityEvent();
                                    noticeActivityEvent.setEventType(148);
                                    noticeActivityEvent.setActionType(170);
                                    EventBus.getDefault().post(noticeActivityEvent);
                                }
                            } else {
                                NoticeActivityEvent noticeActivityEvent = new NoticeActivityEvent();
                                noticeActivityEvent.setEventType(148);
                                noticeActivityEvent.setActionType(168);
                                noticeActivityEvent.setNoticeId(msgId);
                                EventBus.getDefault().post(noticeActivityEvent);
                            }
                        }
                        // Every update_notice ends with a refresh that shows no notification and
                        // uses sound 0.
                        getFirstNoticeAndunreadNumber(false, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches notices in the "noread" query and posts the one at index 0 with the unread total. On
     * a status other than "0", it falls back to the "all" query and posts its first notice with
     * zero unread, or a placeholder if that status is also not "0". A null response at either
     * stage posts nothing.
     */
    private void getFirstNoticeAndunreadNumber(boolean isTicket, int ticketSound) {
        // Current time in whole seconds, e.g. 5999 ms gives 5, passed to the server as a string.
        final long now = System.currentTimeMillis() / 1000;

        NoticeData noticeData = RequestManager.getInstance().getNotificationFromPhpServer(Constant.USER_NAME, Constant.PASS_WORD, Constant.AGENT_ID, Constant.SERVICE_ID,
                "noread", "0", String.valueOf(now), "1", "20");
        if (noticeData != null) {
            if (noticeData.getStatus().equals("0")) {
                String total = noticeData.getTotal();
                // total becomes the item's unread number, e.g. "3" gives 3; a non-numeric value
                // throws NumberFormatException.
                int number = Integer.parseInt(total);

                // Index 0 is taken as the notice to show; a status of "0" with an empty list
                // throws IndexOutOfBoundsException.
                NoticeItem item = noticeData.getNoticeList().get(0);
                String postDatetime = item.getPostDatetime();
                String title = item.getTitle();
                long time = ChatTimeUtil.string2Millis(postDatetime);
                updateNoticeItem(title, time, number);

                if (isTicket) {
                    String nrId = item.getNrId();
                    String id = item.getTicketId();

                    Intent intent = new Intent();
                    intent.setAction("com.example.administrator.bangya.workorder.WorkOrderInfo_company");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The ticket id arrives as a string and must parse as an int, or
                    // NumberFormatException escapes before the notification is shown.
                    intent.putExtra("tid", Integer.parseInt(id));
                    intent.putExtra("nrId", nrId);
                    intent.putExtra("isClickFromNotification", true);
                    // Post-increment passes the current id and then advances it, so ids run 10,
                    // 11, 12 across tickets.
                    ByNotificationManager.getInstance(context).updateNotification(intent, "工单通知", title, noticeId++, ticketSound);
                }
            } else {
                NoticeData data = RequestManager.getInstance().getNotificationFromPhpServer(Constant.USER_NAME, Constant.PASS_WORD, Constant.AGENT_ID,
                        Constant.SERVICE_ID, "all", "0", String.valueOf(now), "1", "20");

                if (data != null) {
                    if (data.getStatus().equals("0")) {
                        NoticeItem item = data.getNoticeList().get(0);
                        String postDatetime = item.getPostDatetime();
                        String title = item.getTitle();
                        long time = ChatTimeUtil.string2Millis(postDatetime);
                        // Stored in seconds, e.g. 1,500,000 ms becomes 1500, under a key made of
                        // the user name plus "notice".
                        long timestamp = time / 1000;
                        SpHelper.getInstance(context).putLastNoticeTime(Constant.USER_NAME + "notice", timestamp);
                        updateNoticeItem(title, time, 0);
                    } else {
                        // With no notices found, the item shows a placeholder text, time 0 and an
                        // unread count of 0.
                        updateNoticeItem("暂无通知消息", 0, 0);
                    }
                }
            }
        }
    }

    /**
     * Wraps title, time in milliseconds and unread count in a ChatListItem and posts it as event
     * type 177 on the default EventBus.
     */
    private void updateNoticeItem(String title, long timestamp, int unreadNumber) {
        MessageFragmentEvent eventBusEvent = new MessageFragmentEvent();
        eventBusEvent.setEventType(177);
        ChatListItem item = new ChatListItem();
        item.setMessageTime(timestamp);
        item.setChatMessage(title);
        item.setUnReadNumber(unreadNumber);
        eventBusEvent.setChatListItem(item);
        EventBus.getDefault().post(eventBusEvent);
    }


}
