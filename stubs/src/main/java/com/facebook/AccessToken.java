/* Stand-in for the Facebook SDK's access token (Facebook sign-in can't be had here): a token made on the device, with the
   permissions the login granted. */
package com.facebook;

import java.util.Set;

public final class AccessToken {
    private static AccessToken current;
    private final String token;
    final Set<String> permissions;

    public AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() { return current; }

    public static void setCurrentAccessToken(AccessToken token) { current = token; }

    public String getToken() { return token; }
}
