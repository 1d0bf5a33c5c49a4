/*
 * Keeps the USB network flag under one key in a private SharedPreferences file. Both methods are
 * synchronized on the class, so within one process a read never runs during a write. Because
 * commit writes synchronously, a later read sees the saved value.
 */
package com.nortavo.netcard;

import android.content.Context;
import android.content.SharedPreferences;

public class UsbNetworkPreference {
    public synchronized static boolean getUsbNetworkEnabled(Context ctx) {
        SharedPreferences prefrence = ctx.getSharedPreferences(
                "usb_netcard_preference", Context.MODE_PRIVATE);
        return prefrence.getBoolean("network_connecting", false);
    }
    
    public synchronized static void setUsbNetworkEnabled(Context ctx, boolean enabled) {
        SharedPreferences prefrence = ctx.getSharedPreferences(
                "usb_netcard_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefrence.edit();
        edit.putBoolean("network_connecting", enabled);
        edit.commit();
    }
}
