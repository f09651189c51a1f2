/*
 * Small dialog and view helpers called from the activities.
 */
package in.co.lanbefen.mobiledata;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class UI {

    public static View findViewById(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * The title is the sign-up error title whatever the caller, and OK only dismisses the dialog.
     */
    public static void showError(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.signup_error_title)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
