package unnamed;

import android.content.Context;

/** Keeps the app's one user profile (the signed-in user, UserProfile over the greenDAO User row); the session's user is this one. */
public class UserDataManager {

    private static UserDataManager instance;
    private final UserProfile userProfile;

    private UserDataManager(Context context) {
        userProfile = new UserProfile(context);
    }

    public static void init(Context context) {
        instance = new UserDataManager(context);
    }

    public static UserDataManager getInstance() {
        return instance;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }
}
