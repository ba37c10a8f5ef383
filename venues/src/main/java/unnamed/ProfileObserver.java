package unnamed;

import android.app.Activity;

/** Loads the signed-in user's profile kept on the device (the greenDAO User row) and answers with no error. */
public class ProfileObserver {

    public interface ProfileListener {
        void onResult(FinderResult finderResult);
    }

    public void load(Activity activity, ProfileListener listener) {
        UserDataManager.getInstance().getUserProfile().load();
        listener.onResult(null);
    }
}
