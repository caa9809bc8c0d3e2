/*
 * Bridges WebView JavaScript to AdLauncher: a page script that calls onClick with the three
 * package values opens that ad using the stored context.
 */
package com.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;

import ads.AdLauncher;

public class MyJavascriptInterfaceImpl implements MyJavascriptInterface {

    private Context context;

    public MyJavascriptInterfaceImpl(Context c) {
        context = c;
    }


    @JavascriptInterface
    public void onClick(String pn, String pn_, String pn_check) {
        AdLauncher.openAd(context, pn, pn_, pn_check);
    }
}
