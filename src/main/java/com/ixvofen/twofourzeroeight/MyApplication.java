/*
 * Keeps a static reference to the running Application and, at startup, opens the default
 * SharedPreferences with one shared Editor. getInstance returns null until onCreate has run, and
 * edits made through the editor are stored only once a caller commits or applies them.
 */
package com.ixvofen.twofourzeroeight;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyApplication extends Application {

    public static MyApplication instance;

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public SharedPreferences getPreferences(){
        return preferences;
    }

    public SharedPreferences.Editor getEditor(){
        return editor;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences= PreferenceManager.getDefaultSharedPreferences(this);
        editor=preferences.edit();
    }


}
