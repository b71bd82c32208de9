/*
 * Keeps integer settings, such as an app login counter, in the default SharedPreferences. init
 * must run before any get or set, since the static settings field stays null until then. Later
 * init calls do nothing.
 */
package com.fenrivan.thunderplayer.tools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 紀錄程式登入次數(參數設定所用)
 */
public class AppSettings extends Application {

    private static SharedPreferences settings = null;
    private int appLoginCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void init(Context c) {
        if (settings == null) {
            settings = PreferenceManager.getDefaultSharedPreferences(c);
            getAppLoginCount();
        }
    }

    public int getAppLoginCount() {
        appLoginCount = GetPreference("AppLogin");
        return appLoginCount;
    }

    public void setAppLoginCount(int value) {
        appLoginCount = value;
        SetPreference("AppLogin", appLoginCount);
    }

    public int GetPreference(String psKey) {
        // The stored key is the decimal hashCode of psKey, not psKey itself, and an unset key
        // reads as 0.
        String sLabel = String.valueOf(psKey.hashCode());
        return settings.getInt(sLabel, 0);
    }

    public void SetPreference(String psKey, int psValue) {
        String sLabel = String.valueOf(psKey.hashCode());
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(sLabel, psValue);
        editor.commit();
    }
}
