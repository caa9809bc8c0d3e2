package ads;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Opens the update as an ad is opened: the link in V_pn_check when it holds one, else the store
 * page of V_pn_, or of this app when V_pn_ is the default "g".
 */
public final class UpdateListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final String packageName;
    private final String url;

    // The version is not needed to open the update.
    public UpdateListener(Activity activity, String version, String packageName, String url) {
        this.activity = activity;
        this.packageName = packageName.equals("g") ? activity.getPackageName() : packageName;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AdLauncher.openAd(activity, packageName, "", url);
    }
}
