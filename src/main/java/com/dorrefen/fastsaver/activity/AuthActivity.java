/*
 * Shows a JavaScript-enabled web view on a fixed login page after wiping any cookies the web view
 * already holds, then inspects that URL's cookies each time a page finishes loading. In login mode
 * (the default, switched off by a false "LogIn" intent extra) it waits until sessionid, csrftoken
 * and ds_user_id are all present, stores the whole cookie string under "pull" in the default
 * shared preferences and closes. In logout mode the first finished page that has any cookie clears
 * cookies, stores an empty "pull" and closes. onPageStarted clears cookies again whenever a login
 * page starts loading with cookies present in login mode.
 */
package com.dorrefen.fastsaver.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dorrefen.fastsaver.R;
import com.dorrefen.fastsaver.views.LollipopFixedWebView;

import java.util.Objects;

import ui.listeners.BooleanValueCallback;

public class AuthActivity extends AppCompatActivity {

    public LollipopFixedWebView webView;
    /**
     * Read once in onCreate and then checked by the client callbacks on every page load.
     */
    public boolean loginMode = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        webView = findViewById(R.id.activity_auth_webview);
        loginMode = getIntent().getBooleanExtra("LogIn", true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthWebViewClient());
        // Cookies are wiped before loadUrl so the login page never starts with an earlier session;
        // on API 22+ the asynchronous removal is flushed, and older releases wrap the removal in
        // CookieSyncManager start, stop and sync calls so the deletions reach storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        webView.loadUrl("https://www.instagram.com/accounts/login/");
    }

    /**
     * The activity argument is only null-checked; removal is asynchronous with a callback on
     * Lollipop and later, and synchronous on older releases.
     */
    public static void clearCookies(AuthActivity authActivity) {
        Objects.requireNonNull(authActivity);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new BooleanValueCallback());
        } else {
            cookieManager.removeAllCookie();
        }
    }

    @Override
    public final void onDestroy() {
        // The web view is detached from its parent before destroy; this assumes it is still
        // attached, since a null parent would throw here.
        ViewGroup viewGroup = (ViewGroup) webView.getParent();
        viewGroup.removeView(webView);
        webView.destroy();
        super.onDestroy();
    }

    public final class AuthWebViewClient extends WebViewClient {
        @Nullable
        public final String getCookieValue(String url, String cookieName) {
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie == null || cookie.isEmpty()) {
                return null;
            }
            for (String cookieItem : cookie.split(";")) {
                if (cookieItem.contains(cookieName)) {
                    String[] split = cookieItem.split("=");
                    return split[1];
                }
            }
            return null;
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            String cookie = CookieManager.getInstance().getCookie(url);
            // With no cookies for this URL nothing happens, and the page stays open.
            if (cookie != null) {
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                if (loginMode) {
                    try {
                        String sessionid = getCookieValue(url, "sessionid");
                        String csrftoken = getCookieValue(url, "csrftoken");
                        String ds_user_id = getCookieValue(url, "ds_user_id");

                        // Returning here keeps the activity open through intermediate pages until
                        // all three cookies exist.
                        if ((sessionid == null || csrftoken == null || ds_user_id == null)) {
                            return;
                        }
                        // commit writes synchronously, so the value is stored before finish runs.
                        defaultSharedPreferences.edit().putString("pull", cookie).commit();
                        Toast.makeText(AuthActivity.this, AuthActivity.this.getString(R.string.str_login), Toast.LENGTH_SHORT).show();
                        finish();
                        AuthActivity.this.webView.destroy();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // Reached only in logout mode, because every path in the login branch returns.
                CookieSyncManager.createInstance(AuthActivity.this);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.setAcceptCookie(true);
                Toast.makeText(AuthActivity.this, AuthActivity.this.getString(R.string.str_logout), Toast.LENGTH_SHORT).show();
                defaultSharedPreferences.edit().putString("pull", "").commit();
                finish();
            }
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            try {
                if (url.contains("instagram.com/accounts/login")) {
                    if (CookieManager.getInstance().getCookie(url) != null) {
                        if (loginMode) {
                            clearCookies(AuthActivity.this);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
