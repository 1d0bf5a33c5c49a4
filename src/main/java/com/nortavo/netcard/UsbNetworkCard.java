/*
 * Runs a settings screen that lets the user switch a USB network on or off by broadcasting start
 * or stop actions. onCreate loads the preference layout, sets the toggle from the flag kept by
 * UsbNetworkPreference, links the manual and automatic options to the toggle, then takes those
 * options off the screen. Every click first checks the system's saved Wi-Fi setting and is refused
 * while Wi-Fi is on. onPause writes the toggle back, so the stored flag holds the last state
 * shown.
 */
package com.nortavo.netcard;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.IConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

public class UsbNetworkCard extends PreferenceActivity {

    private CheckBoxPreference mEnableNetwork;
    private CheckBoxPreference mManualNetwork;
    private CheckBoxPreference mAutomaticNetwork;
    private IConnectivityManager mConManager;
    private NetworkInfo mNetworkInfo;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.log("onCreate!");
        this.addPreferencesFromResource(R.xml.usb_net_card);
        mConManager = IConnectivityManager.Stub.asInterface(ServiceManager.getService(Context.CONNECTIVITY_SERVICE));

        mEnableNetwork = (CheckBoxPreference)findPreference("toggle_network");
        // The stored flag defaults to false, so on first launch the toggle starts unchecked.
        mEnableNetwork.setChecked(UsbNetworkPreference.getUsbNetworkEnabled(this));

        mManualNetwork = (CheckBoxPreference)findPreference("manual");
        mAutomaticNetwork = (CheckBoxPreference)findPreference("automatic");
        // A dependent preference is disabled whenever the preference it depends on is unchecked.
        mManualNetwork.setDependency("toggle_network");
        mAutomaticNetwork.setDependency("toggle_network");
        findPreference("network_setting").setDependency("manual");


		// hide manual, automatic and network settings
		getPreferenceScreen().removePreference(mManualNetwork);
    	getPreferenceScreen().removePreference(mAutomaticNetwork);
		getPreferenceScreen().removePreference(findPreference("network_setting"));
    }

    /**
     * A missing Wi-Fi setting counts as off, because the empty catch leaves wifiEnabled at false.
     */
    private boolean getPersistedWifiEnabled() {
        ContentResolver cr = getContentResolver();
        boolean wifiEnabled = false;
        try {
            wifiEnabled = Settings.Secure.getInt(cr, Settings.Secure.WIFI_ON) == 1;
        } catch (Settings.SettingNotFoundException e) {
        }
        this.log("wifi enabled:" + wifiEnabled);
        return wifiEnabled;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The flag is saved only here, not on each click, so it changes when the screen leaves the
        // foreground.
        boolean networkEnabled = mEnableNetwork.isChecked();
        UsbNetworkPreference.setUsbNetworkEnabled(this, networkEnabled);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // While Wi-Fi is on, every click, whatever preference it was on, leaves the toggle
        // unchecked and returns false without sending a broadcast.
        if(this.getPersistedWifiEnabled()) {
            Toast.makeText(this, R.string.disable_wifi, Toast.LENGTH_LONG).show();
            mEnableNetwork.setChecked(false);
            return false;
        } else {
            try {
                // network type 6 is the USB network on this platform
                mNetworkInfo = mConManager.getNetworkInfo(6);
            } catch (RemoteException ex) {
                // A failed remote call is only logged, and mNetworkInfo keeps its earlier value.
                Log.e("=============UsbNetCard", "Oops:" + ex);
            }

            if (preference == mEnableNetwork) {
                // The checkbox state is read as the value after the click, so checked sends START
                // and unchecked sends STOP.
                boolean enabled = mEnableNetwork.isChecked();
                String action = null;
                if(enabled) {
                    action = "android.net.usb.NETWORK_START";
                } else {
                    action = "android.net.usb.NETWORK_STOP";
                }
                this.log("senging a action:" + action);
                Intent intent = new Intent(action);
                this.sendBroadcast(intent);
            }
            // Manual and automatic exclude each other: checking one unchecks the other, while
            // unchecking one leaves the other unchanged.
            if(preference == mManualNetwork && mManualNetwork.isChecked()) {
                mAutomaticNetwork.setChecked(false);
            }
            if(preference == mAutomaticNetwork && mAutomaticNetwork.isChecked()) {
                mManualNetwork.setChecked(false);
            }
            return true;
        }
    }

    private void log(String msg) {
      Log.d("=============UsbNetCard", msg);
    }
}
