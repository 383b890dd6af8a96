/*
 * Gives each install a random UUID stored in the default shared preferences under "ID". The first
 * construction creates and commits one, so later instances read the same value back.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public class DeviceIdentity {

    Context context;

    SharedPreferences prefs;

    SharedPreferences.Editor prefsEditor;

    /**
     * The field is static, so all instances share one value and each constructor call reassigns
     * it.
     */
    private static String deviceId;

    public DeviceIdentity(Context context) {
        this.context = context;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();

        deviceId = prefs.getString("ID", "");

        if (deviceId == "") {
            deviceId = generateId();
            prefsEditor.putString("ID", deviceId);
            prefsEditor.commit();
        }
    }

    private String generateId() {
        return UUID.randomUUID().toString();
    }

    public String getDeviceId() {
        return deviceId;
    }
}
