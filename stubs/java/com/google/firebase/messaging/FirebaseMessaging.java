/*
 * Stand-in for Firebase Cloud Messaging's client (the push service is not rebuilt, and the
 * support-library era client is not served): it keeps the topics the app subscribes to.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    public final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        // Records the topic only, where Firebase subscribes the device on its servers.
        topics.add(topic);
    }
}
