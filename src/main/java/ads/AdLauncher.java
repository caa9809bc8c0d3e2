package ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dorrefen.fastsaver.activity.MainActivity;
import com.utils.MyActivity;
import com.utils.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * Opens the app's own ads: pn is the advertised package, pn_ the store link's install referrer ("" for
 * none) and pn_check the advertised link when it starts with "http".
 */
public final class AdLauncher {

    // AType 1 turns the app's own ads off.
    public static boolean isEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("AType", 4) != 1;
    }

    // An ad for a package that is already installed is not worth showing.
    public static boolean isPackageEnabled(Context context, String pn) {
        try {
            context.getPackageManager().getPackageInfo(pn, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public static void openAd(Context context, String pn, String pn_, String pn_check) {
        String url = "https://play.google.com/store/apps/details?id=" + pn + (pn_.equals("") ? "" : "&referrer=" + Uri.encode(pn_));
        if (pn_check.startsWith("http")) {
            url = pn_check;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // MyActivity type "2": a dialog with the message's texts and picture.
    public static void openPayloadAd(Context context, String json, String pn, String pn_, String pn_check) throws JSONException {
        JSONObject message = new JSONObject(json);
        Intent intent = adIntent(context, "2", pn, pn_, pn_check);
        for (String key : new String[]{"title", "content", "btnOK", "btnCancel", "imgUrl"}) {
            intent.putExtra(key, message.optString(key));
        }
        context.startActivity(intent);
    }

    // MyActivity type "1" opens the ad and closes at once.
    public static void openLinkAd(Context context, String json, String pn, String pn_, String pn_check) {
        context.startActivity(adIntent(context, "1", pn, pn_, pn_check));
    }

    /**
     * Shows a row of myInterstitial as a MyActivity dialog. The row is chosen as AdWebView chooses its
     * banner: BannerId modulo the row count, or at random when RandomBanner is 1.
     */
    public static void launch(MainActivity activity) {
        if (!isEnabled(activity)) {
            return;
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        Cursor cursor = MyApplication.database.rawQuery("select * from myInterstitial ORDER BY id", null);
        if (cursor.moveToFirst()) {
            int pos = settings.getInt("BannerId", 0) % cursor.getCount();
            if (settings.getInt("RandomBanner", 0) == 1) {
                pos = new Random().nextInt(cursor.getCount());
            }
            cursor.moveToPosition(pos);
            Intent intent = adIntent(activity, "2", cursor.getString(cursor.getColumnIndex("pn")),
                    cursor.getString(cursor.getColumnIndex("pn_")), cursor.getString(cursor.getColumnIndex("pn_check")));
            for (String column : new String[]{"title", "content", "btnOK", "btnCancel", "imgUrl"}) {
                intent.putExtra(column, cursor.getString(cursor.getColumnIndex(column)));
            }
            activity.startActivity(intent);
        }
        cursor.close();
    }

    // NEW_TASK lets the push service start it too.
    private static Intent adIntent(Context context, String type, String pn, String pn_, String pn_check) {
        Intent intent = new Intent(context, MyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        intent.putExtra("pn", pn);
        intent.putExtra("pn_", pn_);
        intent.putExtra("pn_check", pn_check);
        return intent;
    }
}
