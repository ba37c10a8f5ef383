/* Stand-in for the Facebook SDK's login result (Facebook sign-in can't be had here). */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) { this.accessToken = accessToken; }

    public AccessToken getAccessToken() { return accessToken; }
}
