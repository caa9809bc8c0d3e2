package app.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dorrefen.fastsaver.R;
import com.dorrefen.fastsaver.base.MainApplication;
import com.utils.MyApplication;

/**
 * The actions behind the Instagram buttons and the copy items of the menus. Each starts its
 * activity from the application context, so it works from any screen.
 */
public final class InstagramActions {
    private static final String INSTAGRAM = "com.instagram.android";

    /**
     * Opens Instagram: the installed app's main screen, or its site when the app is missing.
     */
    public static void open() {
        Context context = MainApplication.getInstance();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(INSTAGRAM);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/"));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the post's link in the Instagram app when it is installed, otherwise in the browser.
     */
    public static void launchAppByUrl(String url) {
        Context context = MainApplication.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (context.getPackageManager().getLaunchIntentForPackage(INSTAGRAM) != null) {
            intent.setPackage(INSTAGRAM);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void copyToClipboard(String text) {
        Context context = MainApplication.getInstance();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, R.string.main_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies a saved post's link. As with the list's copy item, the main screen then skips the
     * copied link instead of offering to save it again.
     */
    public static void copyLink(String url) {
        MyApplication.isReady = false;
        copyToClipboard(url);
    }

    /**
     * The only page asked for is "page_home", by the gallery menu's item that opens Instagram's
     * home page.
     */
    public static void openPage(String page) {
        open();
    }
}
