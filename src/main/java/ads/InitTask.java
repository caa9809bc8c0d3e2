/*
 * Sends the config request through Volley and, on success, copies the listed int and string keys
 * into the default shared preferences. It then replaces all rows of both ad tables inside one
 * database transaction.
 */
package ads;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrefen.fastsaver.R;
import com.utils.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the app's config (a JSON object, described in the README) from R.string.config_url and stores its settings
 * and the rows of the myBanner and myInterstitial tables. The answer arrives on the main thread.
 */
public final class InitTask implements Response.Listener<String>, Response.ErrorListener {
    /**
     * getInt and getString throw when a key is missing, and getInt also throws when a value is not
     * a number, so the whole update stops before anything is stored.
     */
    private static final String[] INT_KEYS = {"AType", "NumInterstitial", "RandomBanner", "BannerId", "V_force", "V_again"};
    private static final String[] STRING_KEYS = {"AId", "ABanner", "AInterstitial", "ANative", "V_", "V_pn_", "V_pn_check"};
    private static final String[] BANNER_COLUMNS = {"pn", "imgUrl", "pn_", "pn_check"};
    private static final String[] INTERSTITIAL_COLUMNS = {"pn", "imgUrl", "pn_", "pn_check", "title", "content", "btnOK", "btnCancel"};

    private final Activity activity;

    public InitTask(Activity activity) {
        this.activity = activity;
    }

    // The argument is not used.
    public final void execute(String unused) {
        // Each call creates a new request queue; this object acts both as the response listener
        // and as the error listener.
        Volley.newRequestQueue(activity).add(new StringRequest(activity.getString(R.string.config_url), this, this));
    }

    /**
     * Everything or nothing: a body that is not JSON or lacks a key throws before anything is written.
     */
    @Override
    public final void onResponse(String response) {
        try {
            JSONObject config = new JSONObject(response);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            for (String key : INT_KEYS) {
                editor.putInt(key, config.getInt(key));
            }
            for (String key : STRING_KEYS) {
                editor.putString(key, config.getString(key));
            }
            JSONArray banners = config.getJSONArray("myBanner");
            JSONArray interstitials = config.getJSONArray("myInterstitial");
            SQLiteDatabase db = MyApplication.database;
            // setTransactionSuccessful is reached only after both tables are filled, so a bad row
            // rolls back the delete and the inserts of both tables.
            db.beginTransaction();
            try {
                replaceRows(db, "myBanner", banners, BANNER_COLUMNS);
                replaceRows(db, "myInterstitial", interstitials, INTERSTITIAL_COLUMNS);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // The preferences are committed only after the tables are written; if anything throws
            // before this, the editor is dropped unsaved.
            editor.commit();
        } catch (Exception e) {
            // Any failure is printed and otherwise ignored, which leaves the earlier config in
            // place.
            e.printStackTrace();
        }
    }

    private static void replaceRows(SQLiteDatabase db, String table, JSONArray rows, String[] columns) throws JSONException {
        // Old rows are deleted first, and each row's id is its array index from 0, the order
        // AdLauncher reads them in.
        db.delete(table, null, null);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("id", i);
            for (String column : columns) {
                // optString stores "" for a missing column, so incomplete rows are still inserted;
                // an array element that is not an object throws.
                values.put(column, row.optString(column));
            }
            db.insert(table, null, values);
        }
    }

    // A failed fetch keeps the stored config.
    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
