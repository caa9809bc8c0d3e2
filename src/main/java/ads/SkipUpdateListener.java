package ads;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * "Don't show again": MainActivity skips the update dialog while showupdate is false.
 */
public final class SkipUpdateListener implements DialogInterface.OnClickListener {
    private final SharedPreferences prefs;

    public SkipUpdateListener(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        prefs.edit().putBoolean("showupdate", false).commit();
    }
}
