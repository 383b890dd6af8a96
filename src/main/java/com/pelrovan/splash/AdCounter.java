/*
 * Keeps a display counter in the app's default shared preferences under the key "counter", so it
 * survives restarts. Every change is committed synchronously before the method returns.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdCounter
{
    private static int counter ;
    Context context;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;

    public AdCounter(Context c)
    {
        context = c;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();

        // A stored value of -1 means the key was never written. It is replaced by 0 and saved, so
        // later reads always find a key.
        counter = preferences.getInt("counter",-1);
        if(counter == -1)
        {
            counter = 0 ;
            editor.putInt("counter",counter);
            editor.commit();
        }

    }

    public int getCounter()
    {
        return counter;
    }

    public void increment()
    {
        counter++;
        editor.putInt("counter",counter);
        editor.commit();
    }

    public void reset()
    {
        counter = 0;
        editor.putInt("counter",counter);
        editor.commit();
    }
}
