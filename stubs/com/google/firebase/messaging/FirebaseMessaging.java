// Stand-in for Firebase Messaging (FCM is a server that can't be had): this install's token is a
// random string made once and kept for the process.
package com.google.firebase.messaging;

import java.util.UUID;

import tasks.CompletionSource;
import tasks.Task;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    /**
     * New in each process, unlike FCM's token, which persists.
     */
    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        CompletionSource<String> source = new CompletionSource<>();
        source.complete(TOKEN);
        return source.getTask();
    }
}
