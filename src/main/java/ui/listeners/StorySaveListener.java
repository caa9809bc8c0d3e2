package ui.listeners;

import android.content.DialogInterface;

import com.dorrefen.fastsaver.activity.MainActivity;

/**
 * "Download" button of the story dialog: the story at the link processUrl kept goes through
 * fetchGraphqlData, which sends the login cookie and whose fallbacks end on the login screen.
 */
public final class StorySaveListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public StorySaveListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.fetchGraphqlData(this.activity.pendingUrl);
    }
}
