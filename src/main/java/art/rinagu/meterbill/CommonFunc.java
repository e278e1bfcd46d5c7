package art.rinagu.meterbill;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Helpers shared by the activities.
 */
public class CommonFunc {

    /**
     * Shows a dialog with the given title and message and an OK button that closes it.
     */
    public static void showInfoAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
