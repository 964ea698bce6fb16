/*
 * Stanza listener that posts each stanza it receives, unchanged, to the default EventBus.
 * XmppManager registers it together with XmppStanzaFilter, so subscribers taking a Stanza get chat
 * messages.
 */
package com.aldaza.bangwoba.callback;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Description：聊天消息的回调: 每条消息发到 EventBus
 */
public class XmppMessageListener implements StanzaListener {

    private Context context;

    public XmppMessageListener(Context context) {
        this.context = context;
    }

    @Override
    public void processStanza(Stanza packet) {
        EventBus.getDefault().post(packet);
    }
}
