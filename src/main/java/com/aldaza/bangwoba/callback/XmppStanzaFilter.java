/*
 * Accepts a stanza only when it is a Message of type chat with a non-null body; all other
 * messages, presences and IQs are dropped.
 */
package com.aldaza.bangwoba.callback;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Description：只要有内容的聊天消息
 */
public class XmppStanzaFilter implements StanzaFilter {

    @Override
    public boolean accept(Stanza stanza) {
        return stanza instanceof Message && ((Message) stanza).getType() == Message.Type.chat
                && ((Message) stanza).getBody() != null;
    }
}
