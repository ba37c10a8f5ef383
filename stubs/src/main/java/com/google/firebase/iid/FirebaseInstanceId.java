/* Stand-in for Firebase instance ids (delivery can't be had here): one token per process, made locally. */
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = "local-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    public String getToken() { return token; }
}
