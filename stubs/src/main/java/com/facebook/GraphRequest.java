/* Stand-in for the Facebook SDK's Graph API request (Facebook can't be reached here): the "me" request answers, on the
   main thread, the logged-in user's profile (me.json beside this class in the stubs' resources) with the fields asked
   for ("id,name" when none are) that the token's permissions allow: the public profile always, email with "email",
   birthday with "user_birthday", gender with "user_gender". */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /** The fields beyond the public profile, with the permission each needs. */
    private static final Map<String, String> PERMISSIONS = Map.of("email", "email", "birthday", "user_birthday", "gender", "user_gender");

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try (InputStream in = GraphRequest.class.getResourceAsStream("me.json")) {
            JSONObject profile = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                String permission = PERMISSIONS.get(field);
                if (accessToken != null && profile.has(field) && (permission == null || accessToken.permissions.contains(permission))) {
                    me.put(field, profile.get(field));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() { callback.onCompleted(me, new GraphResponse(me)); }
        });
    }
}
