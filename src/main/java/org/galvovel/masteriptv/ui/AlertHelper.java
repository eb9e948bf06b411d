/*
 * Builds and immediately shows an AlertDialog whose title, message and button set are chosen by an
 * int dialog type. The constructor maps each type constant to buttons in positive, negative,
 * neutral order, and copyListeners lines the caller's listeners up with those buttons by position.
 * Cancelling the dialog finishes the hosting activity when the context is one. Creating an
 * instance does all the work, and the object keeps no state.
 */
package org.galvovel.masteriptv.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.galvovel.masteriptv.R;

public class AlertHelper {

    /**
     * Dialog type codes for the constructor's dialogType; any value outside 1 to 5 falls to the
     * default branch, a single OK button, the same as OK.
     */
    public static final int OK = 0;
    public static final int YES_NO = 1;
    public static final int ABORT_RETRY_IGNORE = 2;
    public static final int YES_NO_CANCEL = 3;
    public static final int RETRY_CANCEL = 4;
    public static final int OK_CANCEL = 5;

    /**
     * Listeners are matched by position: index 0 goes to the positive button, 1 to the negative
     * and 2 to the neutral. For ABORT_RETRY_IGNORE that means abort, retry, ignore.
     */
    public AlertHelper(Context context, String title, String message, int dialogType, final DialogInterface.OnClickListener... listeners) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(message);

        DialogInterface.OnClickListener[] filterListeners;

        switch (dialogType) {
            case YES_NO:
                filterListeners = copyListeners(2, listeners);
                builder.setPositiveButton(R.string.btn_yes, filterListeners[0]);
                builder.setNegativeButton(R.string.btn_no, filterListeners[1]);
                break;

            case ABORT_RETRY_IGNORE:
                filterListeners = copyListeners(3, listeners);
                builder.setPositiveButton(R.string.btn_abort, filterListeners[0]);
                builder.setNegativeButton(R.string.btn_retry, filterListeners[1]);
                builder.setNeutralButton(R.string.btn_ignore, filterListeners[2]);
                break;

            case YES_NO_CANCEL:
                filterListeners = copyListeners(3, listeners);
                builder.setPositiveButton(R.string.btn_yes, filterListeners[0]);
                builder.setNegativeButton(R.string.btn_no, filterListeners[1]);
                builder.setNeutralButton(R.string.btn_cancel, filterListeners[2]);
                break;

            case RETRY_CANCEL:
                filterListeners = copyListeners(2, listeners);
                builder.setPositiveButton(R.string.btn_retry, filterListeners[0]);
                builder.setNegativeButton(R.string.btn_cancel, filterListeners[1]);
                break;

            case OK_CANCEL:
                filterListeners = copyListeners(2, listeners);
                builder.setPositiveButton(R.string.btn_ok, filterListeners[0]);
                builder.setNegativeButton(R.string.btn_cancel, filterListeners[1]);
                break;

            default:
                filterListeners = copyListeners(1, listeners);
                builder.setPositiveButton(R.string.btn_ok, filterListeners[0]);
                break;
        }

        AlertDialog alertDialog = builder.create();

        // Cancelling the dialog closes the hosting activity
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Button presses dismiss without cancelling, so this runs only on cancellation
                // such as the back key; a context that is not an Activity is left alone.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Returns an array of exactly max entries: extra listeners are dropped and missing ones stay
     * null. E.g. YES_NO_CANCEL with two listeners gives [first, second, null], so the neutral
     * button gets no listener.
     */
    private DialogInterface.OnClickListener[] copyListeners(int max, DialogInterface.OnClickListener... listeners) {
        DialogInterface.OnClickListener[] filteredListeners = new DialogInterface.OnClickListener[max];
        for (int i = 0; i < listeners.length && i < max; i++) {
            filteredListeners[i] = listeners[i];
        }

        return filteredListeners;
    }
}
