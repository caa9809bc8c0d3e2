/*
 * Turns a push payload into at most one ad launch. handleAdMessage parses a JSON string and checks
 * the target package with AdLauncher. It also checks a ";"-separated history of shown packages,
 * stored in default preferences under "OldAds". It then dispatches on type to one of three
 * AdLauncher calls and appends the package to that history.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ads.AdLauncher;

import org.json.JSONObject;

public class MyFcmService extends FirebaseMessagingService {
    public static void handleAdMessage(Context context, String jsonMessage) {
        String type="0",pn="",pn_="",pn_check="1";Boolean oldAd=false,InApp=false;
        // Keys are read in order and parsing stops at the first missing one; pn is read late, so
        // an earlier gap leaves pn empty and nothing opens.
        try {
            JSONObject obj=new JSONObject(jsonMessage);
            InApp=obj.getString("InApp").equals("1");
            oldAd=obj.getString("oldAd").equals("1");
            type=obj.getString("type");
            pn=obj.getString("pn");
            pn_=obj.getString("pn_");
            pn_check=obj.getString("pn_check");
        } catch (Exception ignored) {
        }
        // After this flip, a payload with InApp "1" never launches an ad, while any other value
        // lets it proceed.
        InApp=!InApp;
        SharedPreferences shLocal = PreferenceManager.getDefaultSharedPreferences(context);
        String storedPkg=shLocal.getString("OldAds","");
        boolean canContinue=true;
        // The leading ";" makes the match hit whole entries: history "a.b;c.d;" becomes
        // ";a.b;c.d;", which contains ";c.d;" for pn "c.d".
        if(oldAd && (";" + storedPkg).contains(";" + pn + ";")){
            canContinue=false;
        }
        try {
            if (!pn.equals("") && AdLauncher.isPackageEnabled(context, pn) && InApp && canContinue) {
                if (type.equals("0")) {
                    AdLauncher.openAd(context, pn, pn_, pn_check);
                }else if (type.equals("1")) {
                    AdLauncher.openPayloadAd(context, jsonMessage, pn, pn_, pn_check);
                }else if (type.equals("2")) {
                    AdLauncher.openLinkAd(context, jsonMessage, pn, pn_, pn_check);
                }
                shLocal.edit().putString("OldAds", storedPkg + pn + ";").commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            handleAdMessage(this, remoteMessage.getData().get("my_fcm_array").toString());
        } catch (Exception ignored) {
        }
        super.onMessageReceived(remoteMessage);
    }
}
