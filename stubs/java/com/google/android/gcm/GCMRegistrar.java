// Stand-in for GCM (a push service that can't be had here): registration does nothing.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    public static void register(Context context, String... senderIds) {
    }
}
