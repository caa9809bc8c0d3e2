package com.utils;

/**
 * What the banner page's script calls as myad.onClick(pn, pn_, pn_check).
 */
public interface MyJavascriptInterface {
    void onClick(String pn, String pn_, String pn_check);
}
