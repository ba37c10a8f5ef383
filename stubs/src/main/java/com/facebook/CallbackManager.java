/* Stand-in for the Facebook SDK's callback manager (Facebook sign-in can't be had here): it holds the callback that
   LoginManager answers; no Facebook screen is started, so no activity result is its own. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }
            };
        }
    }
}
