package utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Message dialogs with one or two buttons.
 */
public class DialogHandler {

    /**
     * A message with two choices: the first label runs firstListener, the second label runs
     * secondListener.
     */
    public static void showMessage(Context context, String title, String message, String firstLabel, String secondLabel,
                                   DialogInterface.OnClickListener firstListener, DialogInterface.OnClickListener secondListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(firstLabel, firstListener)
                .setPositiveButton(secondLabel, secondListener)
                .show();
    }

    /**
     * A message with OK (okListener, or just closing when it is null) and, when withCancel is
     * true, Cancel (cancelListener).
     */
    public static void showMessage(Context context, String title, String message, boolean withCancel,
                                   DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener);
        if (withCancel) {
            builder.setNegativeButton(android.R.string.cancel, cancelListener);
        }
        builder.show();
    }
}
