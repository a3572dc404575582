package com.elsaria.minerva.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elsaria.minerva.data.db.PushMessage;
import com.elsaria.minerva.data.db.UserDbService;
import com.elsaria.minerva.utils.DateFormatUtils;
import com.elsaria.minerva.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives JPush's custom messages: each is kept in the PUSH_MESSAGE table, dated when it
 * arrives, for the messages screens, and raises the me tab's unread count of its kind (author
 * replies, or the system messages for every other type). The sender's extra holds the message's
 * type, contentId and icon.
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = JPushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        PushMessage message = new PushMessage();
        message.setId(intent.getStringExtra(JPushInterface.EXTRA_MSG_ID));
        message.setTitle(intent.getStringExtra(JPushInterface.EXTRA_TITLE));
        message.setDigest(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
        message.setDate(DateFormatUtils.formatDateTime(new Date()));
        String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        try {
            JSONObject fields = new JSONObject(TextUtils.isEmpty(extra) ? "{}" : extra);
            message.setType(fields.optString("type", null));
            message.setContentId(fields.optString("contentId", null));
            message.setIcon(fields.optString("icon", null));
        } catch (JSONException e) {
            Logger.error(TAG, "push extra unreadable: " + extra);
        }
        Logger.debug(TAG, "push message " + message.getId() + ", type:" + message.getType());
        UserDbService.getInstance(context).getPushMessageAction().save(message);
        if ("msg.type.author.reply".equals(message.getType())) {
            AppPreferences.getInstance().incrementUnreadAuthorMsgCount();
        } else {
            AppPreferences.getInstance().incrementUnreadSysMsgCount();
        }
    }
}
