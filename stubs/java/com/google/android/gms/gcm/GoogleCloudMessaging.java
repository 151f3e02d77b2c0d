// Stand-in for Google Play services' GoogleCloudMessaging (GCM push), which is not on Maven
// Central: only the members the app calls. register() makes a registration id on this device
// instead of asking Google's servers.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * A new registration id for the given sender ids, e.g. "standin-1b4e28ba-...".
     */
    public String register(String... senderIds) throws IOException {
        return "standin-" + UUID.randomUUID();
    }

    /**
     * The intent's "message_type" extra; an intent without one is a plain message.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
