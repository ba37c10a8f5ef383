package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** A message dialog with an OK button; it can finish the activity when closed. */
public class DialogHelper {

    public static void showMessage(String title, String body, final Activity activity, final boolean finish) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(body)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finish) {
                            activity.finish();
                        }
                    }
                }).show();
    }
}
