/*
 * Opens the app's SQLite database at version 1 and creates two ad tables, one for banner rows and
 * one for interstitial rows that add title, content and button text columns.
 */
package ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AdDatabaseHelper extends SQLiteOpenHelper {

	public AdDatabaseHelper(Context context) {
		super(context, "myAds", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS myBanner (id NUMERIC, pn TEXT, imgUrl TEXT, pn_ TEXT,pn_check TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS myInterstitial (id NUMERIC, pn TEXT, imgUrl TEXT, pn_ TEXT,pn_check TEXT, title TEXT,content TEXT, btnOK TEXT, btnCancel TEXT);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL("DROP TABLE IF EXISTS myBanner");
			db.execSQL("DROP TABLE IF EXISTS myInterstitial");
			// Rebuilding through onCreate means any version change discards all stored rows;
			// errors during the rebuild are ignored.
			onCreate(db);
		} catch (Exception e) {
		}
	}
}
