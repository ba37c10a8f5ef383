package unnamed;

import android.app.Activity;

/** Loads the signed-in user's profile. Signing in comes with the account step; until then nobody is signed in and there is nothing to load. */
public class ProfileObserver {

    public interface ProfileListener {
        void onResult(FinderResult finderResult);
    }

    public void load(Activity activity, ProfileListener listener) {
        listener.onResult(null);
    }
}
