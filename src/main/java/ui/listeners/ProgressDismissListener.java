/*
 * When a dialog is dismissed, shows an interstitial ad through the static MainActivity instance,
 * passing 0 as the second argument.
 */
package ui.listeners;

import android.content.DialogInterface;

import ads.InterstitialAds;
import com.dorrefen.fastsaver.activity.MainActivity;

public final class ProgressDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        InterstitialAds.showInterstitial(MainActivity.instance, 0);
    }
}
