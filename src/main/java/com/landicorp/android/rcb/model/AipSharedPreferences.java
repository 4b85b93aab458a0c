/*
 * Saves one card reader's name, identifier and channel in the private "aip_reader" preferences and
 * rebuilds a DeviceInfo from them. One lazily created instance serves the whole process.
 */
package com.landicorp.android.rcb.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.landicorp.robert.comm.api.DeviceInfo;

/**
 * Keeps the chosen card reader across runs.
 */
public class AipSharedPreferences {
    private static AipSharedPreferences instance;
    private final SharedPreferences preferences;

    private AipSharedPreferences(Context context) {
        // The application context outlives any Activity, so the singleton holding it keeps no
        // Activity alive.
        preferences = context.getApplicationContext().getSharedPreferences("aip_reader", Context.MODE_PRIVATE);
    }

    public static synchronized AipSharedPreferences getInstance(Context context) {
        // Only the first call's context is used; later calls ignore theirs.
        if (instance == null) {
            instance = new AipSharedPreferences(context);
        }
        return instance;
    }

    /**
     * The saved reader, or null if none was chosen yet.
     */
    public DeviceInfo getDeviceInfo() {
        String identifier = preferences.getString("identifier", null);
        // The identifier marks whether a reader was saved. The channel is stored by enum name and
        // restored with valueOf.
        if (identifier == null) {
            return null;
        }
        return new DeviceInfo(preferences.getString("name", null), identifier,
                DeviceInfo.CommunicationChannel.valueOf(preferences.getString("channel", null)));
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        // commit writes synchronously on the calling thread before returning.
        preferences.edit().putString("name", deviceInfo.getName())
                .putString("identifier", deviceInfo.getIdentifier())
                .putString("channel", deviceInfo.getDevChannel().name()).commit();
    }
}
