package com.obtavo.txdvenues.views;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/** The app's alert dialogs: a title and a message, shown through AppConfig.showDialog. */
public class AlertDialogBuilder extends AlertDialog.Builder {

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    public AlertDialogBuilder setTitleText(CharSequence title) {
        setTitle(title);
        return this;
    }

    public AlertDialogBuilder setMessageText(CharSequence message) {
        setMessage(message);
        return this;
    }
}
