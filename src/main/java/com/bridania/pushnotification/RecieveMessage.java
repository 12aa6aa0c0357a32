/*
 * Passes each received broadcast's extras to the single callback; setCallback must run before the
 * receiver is registered.
 */
package com.bridania.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives Constant.DISPLAY_MESSAGE_ACTION and hands the message's extras to the callback.
 */
public class RecieveMessage extends BroadcastReceiver {

    private Callback callback;

    public interface Callback {
        void onRecieveMessage(Bundle bundle);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras gives null when the intent carries no extras, so the callback must accept
        // null.
        callback.onRecieveMessage(intent.getExtras());
    }
}
