package ru.bartwell.safhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the SafHelper library, which is not served by a registry: requestPermissions opens
 * the system folder picker, whose result comes back to the activity under the request code.
 */
public class SafHelper {
    private final int requestCode;

    public SafHelper(Context context, String root, int requestCode) {
        this.requestCode = requestCode;
    }

    public void requestPermissions(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), requestCode);
    }
}
