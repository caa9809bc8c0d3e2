/*
 * Robolectric tests that start the app through Host.startApp and check the MainActivity it
 * returns: the two tabs, the support action bar, the closed drawer and the banner area, then the
 * notification and storage permission flows. The permission tests press dialog buttons and read
 * what was asked from the shadow activity's record of the last permission request.
 * ShadowDialog.getLatestDialog gives the most recently shown dialog, so each check depends on
 * which dialog appeared last.
 */
package com.dorrefen.fastsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorrefen.fastsaver.activity.MainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class StartAndPermissionsTest {

    @Test
    public void splashOpensMainScreenWithBothTabs() {
        MainActivity main = Host.startApp();
        assertNotNull("SplashActivity starts MainActivity after its delay", main);
        TabLayout tabs = main.findViewById(R.id.slidindg_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Downloading", tabs.getTabAt(0).getText().toString());
        assertEquals("History", tabs.getTabAt(1).getText().toString());
        assertNotNull(main.getSupportActionBar());
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        // The banner joins its area once, and stays there when a refresh loads it again.
        ViewGroup banner = main.findViewById(R.id.adViewA);
        // Child 0 of the banner area is cast to AdView; loading it again posts onAdLoaded to the
        // main looper, so any view the listener added to the area would raise the count above 1.
        AdView ad = (AdView) banner.getChildAt(0);
        ad.loadAd(new AdRequest.Builder().build());
        // Runs the tasks queued on the main looper, including the posted onAdLoaded, before the
        // child count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void notificationDialogRequestsThePermission() {
        MainActivity main = Host.startApp();
        // Assumes the notification dialog is the latest one shown after start-up; any dialog shown
        // after it would be picked instead.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Notification is required"));
        // The positive button should end in a POST_NOTIFICATIONS request with code 100, read from
        // the shadow after the looper is idled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
    }

    @Test
    public void deniedStorageShowsDialogWhoseOkAsksAgain() {
        MainActivity main = Host.startApp();
        // Robolectric records the request instead of showing a system prompt, so the test supplies
        // the user's answer itself below.
        main.requestStoragePermission();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // The denial is passed back with the recorded code and permissions, so the activity
        // handles it as the answer to its own request.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Host.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please accept permissions to display downloaded files here.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing OK is expected to ask again, checked as the permission of the latest recorded
        // request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }
}
