/*
 * Builds a two-item alert dialog titled with the profile's first and last name. Choosing the first
 * item opens SignupActivity. Choosing the second signs out and posts a sticky
 * EventRearMenuUpdated. Cancel only closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ixvonor.events.EventRearMenuUpdated;
import com.obtavo.txdvenues.SignupActivity;

import org.greenrobot.eventbus.EventBus;

/** The signed-in user's account actions: edit the account (the sign-up page in its edit mode) or log out. */
public class UserActionsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final UserProfile profile = AppDataManager.getInstance().getUserProfile();
        // The order matters: onClick tells the actions apart by index, 0 for editing and any other
        // index for logging out.
        String[] actions = new String[] { "Edit Account", "Log out" };
        return new AlertDialog.Builder(getActivity())
                .setTitle(String.format("%s %s", profile.getFirstName(), profile.getLastName()))
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // SignupActivity is started with no extras.
                            startActivity(new Intent(getActivity(), SignupActivity.class));
                        } else {
                            // Deletes the stored user row and loyalty card and removes the auth
                            // token, so isLoggedIn turns false.
                            profile.signOut();
                            // The drawer shows the sign-up row again.
                            EventBus.getDefault().postSticky(new EventRearMenuUpdated());
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
