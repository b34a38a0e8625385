/*
 * Reads and writes booleans, strings and ints in one private SharedPreferences file named "prefs",
 * opened from the given Context on every call. Getters return a fixed default for an absent key:
 * false, true for getBooleanDefaultTrue, "" for strings and 0 for ints. Setters use commit, which
 * finishes the disk write before returning and so blocks the calling thread.
 */
package driver.sevinsoft.ir.driver.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public Boolean getBoolean(Context currentActivity, String key){
        SharedPreferences settings = currentActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // A key stored under another type makes SharedPreferences throw ClassCastException here.
        return settings.getBoolean(key,false);
    }

    /**
     * Differs from getBoolean only in the value returned for a missing key.
     */
    public Boolean getBooleanDefaultTrue(Context currentActivity, String key){
        SharedPreferences settings = currentActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return settings.getBoolean(key,true);
    }

    public void putBoolean(Context currentActivity, String key, Boolean input){
        SharedPreferences settings = currentActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key,input);
        // The write is synchronous, unlike apply, so avoid calling this on the main thread in
        // tight loops.
        editor.commit();
    }


    public String getString(Context currentActivity, String key){
        SharedPreferences settings = currentActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return settings.getString(key,"");
    }

    public void putString(Context currentActivity, String key, String input){
        SharedPreferences settings = currentActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key,input);
        editor.commit();
    }


    public int getInt(Context currentActivity, String key){
        SharedPreferences settings = currentActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // 0 comes back both for a missing key and for a stored 0; use contains on the preferences
        // to tell them apart.
        return settings.getInt(key,0);
    }

    public void putInt(Context currentActivity, String key, int input){
        SharedPreferences settings = currentActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key,input);
        editor.commit();
    }

}
