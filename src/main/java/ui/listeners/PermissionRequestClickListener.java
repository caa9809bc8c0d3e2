/*
 * Dialog listener that, whichever button is clicked, requests the notification-posting permission
 * for the stored activity with request code 100, the code the activity's permission result
 * callback receives.
 */
package ui.listeners;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.dorrefen.fastsaver.activity.MainActivity;

public final class PermissionRequestClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public PermissionRequestClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
    }
}
