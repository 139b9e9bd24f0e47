package com.google.firebase.messaging;

import java.util.Map;

/**
 * STAND-IN for Firebase's pushed message (not served as a jar here): only its data payload.
 */
public class RemoteMessage {
    private final Map<String, String> data;

    /**
     * Firebase's own RemoteMessage has no Map constructor; it is built from a Bundle.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
