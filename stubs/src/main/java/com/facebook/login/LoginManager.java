/* Stand-in for the Facebook SDK's login manager (Facebook sign-in can't be had here): logging in starts no Facebook
   screen; it makes a local access token that grants the permissions asked for and answers the registered callback with
   it on the main thread. */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() { return INSTANCE; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> answer = callback;
        final Set<String> granted = new HashSet<>(permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = new AccessToken("local-" + UUID.randomUUID(), granted);
                AccessToken.setCurrentAccessToken(token);
                if (answer != null) answer.onSuccess(new LoginResult(token));
            }
        });
    }
}
