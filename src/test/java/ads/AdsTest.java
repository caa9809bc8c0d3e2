package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrefen.fastsaver.R;
import com.dorrefen.fastsaver.activity.MainActivity;
import com.utils.MyActivity;
import com.utils.MyApplication;
import com.utils.SplashActivity;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TreeMap;

import host.Host;
import hotchemi.android.rate.AppRate;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String STORE = "https://play.google.com/store/apps/details?id=";
    static final String CONFIG = "{AType:0,AId:'',ABanner:'',AInterstitial:'',ANative:'',NumInterstitial:2,RandomBanner:0,"
            + "BannerId:1,V_:'1000',V_pn_:'g',V_pn_check:'0',V_force:0,V_again:1,myBanner:["
            + "{pn:'com.example.one',imgUrl:'http://img.invalid/one.png',pn_:'b1',pn_check:'0'},"
            + "{pn:'com.example.two',imgUrl:'http://img.invalid/two.png',pn_:'',pn_check:'http://www.example.com/two'}],"
            + "myInterstitial:[{pn:'com.example.three',imgUrl:'http://img.invalid/3.png',pn_:'i1',pn_check:'0',"
            + "title:'Three',content:'Try it',btnOK:'Install',btnCancel:'Later'}]}";

    File configFile;

    // The rate prompt (another android.app.AlertDialog, on the third start) stays out of the way.
    @Before
    public void noRatePrompt() {
        AppRate.with(RuntimeEnvironment.getApplication()).setAgreeShowDialog(false);
    }

    MainActivity start(String config) throws Exception {
        configFile = new File(tmp.getRoot(), "config.json");
        Files.write(configFile.toPath(), new JSONObject(config).toString().getBytes("UTF-8"));
        Host.startStandIns(null, configFile);
        return Host.startApp();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String table(String name) {
        StringBuilder sb = new StringBuilder();
        Cursor c = MyApplication.database.rawQuery("select * from " + name + " order by id", null);
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
            }
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void configFetchFillsSettingsAndTablesAndAFailedFetchKeepsThem() throws Exception {
        MainActivity main = start(CONFIG);
        SharedPreferences p = prefs();
        assertEquals(0, p.getInt("AType", -1));
        assertEquals(2, p.getInt("NumInterstitial", -1));
        assertEquals(1, p.getInt("BannerId", -1));
        assertEquals(1, p.getInt("V_again", -1));
        assertEquals("1000", p.getString("V_", null));
        assertEquals("", p.getString("ABanner", null));
        assertEquals("0,com.example.one,http://img.invalid/one.png,b1,0;"
                + "1,com.example.two,http://img.invalid/two.png,,http://www.example.com/two;", table("myBanner"));
        assertEquals("0,com.example.three,http://img.invalid/3.png,i1,0,Three,Try it,Install,Later;", table("myInterstitial"));

        String before = new TreeMap<>(p.getAll()) + table("myBanner") + table("myInterstitial");
        // A config lacking keys, then a server that is down (connection refused): nothing changes.
        Files.write(configFile.toPath(), "{\"AType\":3,\"myBanner\":[],\"myInterstitial\":[]}".getBytes("UTF-8"));
        new InitTask(main).execute("");
        Host.settle();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            new InitTask(main).execute("");
            Host.settle();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertEquals(before, new TreeMap<>(p.getAll()) + table("myBanner") + table("myInterstitial"));
    }

    @Test
    public void updateDialogOpensTheStoreAndDontShowAgainStopsIt() throws Exception {
        start(CONFIG);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(STORE + "com.dorrefen.fastsaver", next().getDataString());

        Host.startApp();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        Host.startApp();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateCheckBranches() throws Exception {
        Host.bindServices();
        // V_, V_pn_, V_pn_check, V_force, V_again, showupdate -> opened link (null: no dialog), buttons Cancel/Don't
        Object[][] cases = {
                {"1", "g", "0", 0, 0, true, null, ""},
                {"x9", "g", "0", 0, 0, true, null, ""},
                {"5", "g", "0", 0, 1, false, null, ""},
                {"p_2", "g", "0", 0, 0, true, STORE + "com.dorrefen.fastsaver", "C"},
                {"5", "com.other", "0", 0, 0, false, STORE + "com.other", "C"},
                {"5", "com.other", "http://www.example.com/up", 1, 1, true, "http://www.example.com/up", "D"},
        };
        for (Object[] c : cases) {
            prefs().edit().putString("V_", (String) c[0]).putString("V_pn_", (String) c[1]).putString("V_pn_check", (String) c[2])
                    .putInt("V_force", (Integer) c[3]).putInt("V_again", (Integer) c[4]).putBoolean("showupdate", (Boolean) c[5]).commit();
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (c[6] == null) {
                assertSame(c[0].toString(), before, dialog);
                continue;
            }
            String buttons = (dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE ? "C" : "")
                    + (dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE ? "D" : "");
            assertEquals(c[0].toString(), c[7], buttons);
            assertEquals(c[3].equals(0), shadowOf(dialog).isCancelable());
            shadowOf(main).clearNextStartedActivities();
            click(dialog, AlertDialog.BUTTON_POSITIVE);
            assertEquals(c[6], next().getDataString());
        }
    }

    @Test
    public void ownBannerAndEveryNthGalleryOpeningShowsOwnInterstitial() throws Exception {
        MainActivity main = start(CONFIG);
        AdWebView banner = (AdWebView) ((ViewGroup) main.findViewById(R.id.adViewA)).getChildAt(0);
        String html = new String(Base64.decode(shadowOf(banner).getLastLoadData().data, 0), "UTF-8");
        assertTrue(html, html.contains("src=\"http://img.invalid/two.png\""));
        assertTrue(html, html.contains("'com.example.two', pn_ = '', pn_check = 'http\\u003a\\u002f\\u002fwww.example.com\\u002ftwo'"));
        assertEquals(View.GONE, banner.getVisibility());
        shadowOf(banner).getWebViewClient().onPageFinished(banner, "about:blank");
        assertEquals(View.VISIBLE, banner.getVisibility());

        shadowOf(main).clearNextStartedActivities();
        InterstitialAds.showCount = 0;
        // Newest first: the own interstitial (on calls 1 and 3), then the gallery.
        StringBuilder started = new StringBuilder();
        Intent ad = null;
        for (int i = 0; i < 3; i++) {
            InterstitialAds.pendingExtra = "http://www.instagram.com/p/x/";
            InterstitialAds.showInterstitial(main, 1);
            for (Intent intent; (intent = next()) != null; ad = intent.getComponent().getClassName().endsWith("MyActivity") ? intent : ad) {
                started.append(intent.getComponent().getShortClassName()).append(' ');
            }
            started.append("| ");
        }
        assertEquals("com.utils.MyActivity .activity.GalleryPagerActivity | .activity.GalleryPagerActivity | "
                + "com.utils.MyActivity .activity.GalleryPagerActivity | ", started.toString());

        MyActivity dialog = Robolectric.buildActivity(MyActivity.class, ad).setup().get();
        assertEquals("Three", ((TextView) dialog.findViewById(R.id.TextViewtitle)).getText().toString());
        assertEquals("Later", ((TextView) dialog.findViewById(R.id.btnCancel)).getText().toString());
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals(STORE + "com.example.three&referrer=i1", next().getDataString());
        assertTrue(dialog.isFinishing());

        prefs().edit().putInt("AType", 1).commit();
        InterstitialAds.showCount = 0;
        InterstitialAds.showInterstitial(main, 0);
        assertNull(next());
    }

    static Intent push(String json) {
        Host.push(json);
        return next();
    }

    static String message(String pn, String type, String more) throws Exception {
        return new JSONObject("{InApp:'0',oldAd:'1',pn_:'',pn_check:'0',pn:'" + pn + "',type:'" + type + "'" + more + "}").toString();
    }

    @Test
    public void pushMessagesOfEachTypeAndTheOnesNotShown() throws Exception {
        Intent open = push(message("com.example.a", "0", ",pn_:'p1'"));
        assertEquals(STORE + "com.example.a&referrer=p1", open.getDataString());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(push(message("com.example.a", "0", "")));

        Intent payload = push(message("com.example.b", "1", ",title:'Bee',content:'Buzz',btnOK:'Get',imgUrl:'http://img.invalid/b.png'"));
        assertEquals("2 Bee Buzz Get  http://img.invalid/b.png", payload.getStringExtra("type") + " " + payload.getStringExtra("title") + " "
                + payload.getStringExtra("content") + " " + payload.getStringExtra("btnOK") + " " + payload.getStringExtra("btnCancel")
                + " " + payload.getStringExtra("imgUrl"));

        Intent link = push(message("com.example.c", "2", ",pn_check:'http://www.example.com/c'"));
        assertEquals("1", link.getStringExtra("type"));
        assertTrue(Robolectric.buildActivity(MyActivity.class, link).setup().get().isFinishing());
        assertEquals("http://www.example.com/c", next().getDataString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.d";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        assertNull(push(message("com.example.d", "0", "")));
        assertNull(push(message("com.example.e", "0", ",InApp:'1'")));
        assertNull(push("not json"));
        assertFalse(prefs().getString("OldAds", "").contains("example.e"));
        assertEquals(STORE + "com.example.a", push(message("com.example.a", "0", ",oldAd:'0'")).getDataString());
    }

    @Test
    public void requiredConsentHoldsTheSplashUntilTheFormIsDismissed() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        shadowOf(splash).clearNextStartedActivities();
        splash.consentInformation = new ConsentInformation() {
            public void requestConsentInfoUpdate(Activity a, ConsentRequestParameters p, OnConsentInfoUpdateSuccessListener s,
                                                 OnConsentInfoUpdateFailureListener f) {
            }

            public int getConsentStatus() {
                return ConsentStatus.REQUIRED;
            }
        };
        // The stand-in's form is dismissed at once: MainActivity starts then, and not again after 3 s.
        new ConsentSuccessListener(splash).onConsentInfoUpdateSuccess();
        assertTrue(splash.skipNavigation);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(next());
    }
}
