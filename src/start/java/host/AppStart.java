/*
 * Runs the app under Robolectric from system properties and prints what ends up on screen. The
 * servers are started first: the Instagram folder is the given one or a fresh temp directory, and
 * the config file is optional. The app is then launched through Host.startApp, and an optional
 * shared link and an optional push follow, each one followed by a settle. show then prints the
 * view tree, the dialogs still showing, the latest toast and every queued activity start, and
 * writes a PNG of the window.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The README's start: runs the app under Robolectric, as a phone would, and prints what the
 * screen shows. Inputs (system properties): instagram = folder the Instagram stand-in serves,
 * config = config file the config stand-in serves, link = a link shared to the app, push = the
 * my_fcm_array value of a push message delivered after that.
 * Run: mvn -q test -Dtest=AppStart [-Dinstagram=DIR] [-Dconfig=FILE] [-Dlink=URL] [-Dpush=JSON]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        String dir = System.getProperty("instagram");
        String config = System.getProperty("config");
        String link = System.getProperty("link");
        String push = System.getProperty("push");
        // With no instagram property a new empty temp directory is passed, so the instagram.com
        // route is always registered; a null config leaves the config host unrouted.
        Host.startStandIns(dir == null ? Files.createTempDirectory("instagram").toFile() : new File(dir),
                config == null ? null : new File(config));

        Activity activity = Host.startApp();
        System.out.println("== started: " + activity.getClass().getName());
        if (link != null) {
            // share builds a second MainActivity with the ACTION_SEND intent, and the screen
            // printed at the end is this one, not the one startApp returned.
            activity = Host.share(link);
            // Waits up to 20 s, not settle's default 8 s, for the looper and the download executor
            // to go quiet.
            Host.settle(20000);
            System.out.println("== shared " + link);
        }
        if (push != null) {
            // The push leaves the activity unchanged; anything it starts is printed by show's
            // started-activity loop.
            Host.push(push);
            Host.settle();
            System.out.println("== push " + push);
        }
        show(activity);
    }

    static void show(Activity activity) throws Exception {
        System.out.println("== screen of " + activity.getClass().getSimpleName());
        dump(activity.getWindow().getDecorView(), "  ");
        // This list can still hold dialogs that were dismissed, so only those whose isShowing is
        // true are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog:");
                dump(dialog.getWindow().getDecorView(), "  ");
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent next;
        // Each call removes one intent from the application's queue, so this loop prints every
        // pending start once and leaves the queue empty.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("== activity started: " + next + (next.getData() == null ? "" : " " + next.getDataString()));
        }
        try {
            View root = activity.getWindow().getDecorView().getRootView();
            // createBitmap throws when the root view has zero width or height; the catch below
            // prints that instead of failing the run.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            // Written under target of the working directory; if that folder is absent, the stream
            // throws and the catch reports it.
            File png = new File(System.getProperty("user.dir"), "target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== picture: " + png);
        } catch (Throwable e) {
            System.out.println("== no picture here: " + e);
        }
    }

    /**
     * Prints every shown text of the view tree, indented by depth. A WebView's page is reported
     * loaded first, as Android's WebView engine would, and its page's text and pictures printed.
     */
    static void dump(View view, String indent) {
        // This runs before the visibility check, so a WebView whose client makes it visible in
        // onPageFinished is already visible when checked and gets printed.
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            if (web.getWebViewClient() != null) {
                web.getWebViewClient().onPageFinished((WebView) view, web.getLastLoadedUrl());
            }
            if (view.getVisibility() == View.VISIBLE && web.getLastLoadData() != null) {
                // Decodes loadData's data with Base64 DEFAULT flags; this assumes the page was
                // loaded Base64-encoded.
                String html = new String(Base64.decode(web.getLastLoadData().data, 0));
                // Script and style blocks are dropped, img tags become [picture src], and other
                // tags and runs of whitespace become one space. Example: <p>Hi</p><img
                // src="a.png"> gives Hi [picture a.png].
                System.out.println(indent + "WebView: " + html.replaceAll("(?s)<script.*?</script>|<style.*?</style>", "")
                        .replaceAll("<img[^>]*src=\"([^\"]*)\"[^>]*>", "[picture $1]").replaceAll("(?s)<[^>]*>|\\s+", " ").trim());
            }
        }
        // A view that is not VISIBLE ends the walk here, so none of its children are printed
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are indented two more spaces only under a group that has an id; groups
                // with no id print their children at their own depth.
                dump(group.getChildAt(i), indent + (view.getId() != View.NO_ID ? "  " : ""));
            }
        }
    }
}
