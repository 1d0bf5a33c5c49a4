/*
 * Robolectric tests drive the USB network activity and check its single checkbox row, the
 * broadcasts it sends, the toast shown when Wi-Fi is on, and the saved preference. Helpers open
 * the activity, fetch its only list row, click it, and join recorded broadcast actions into one
 * string. State that the activity reads is seeded through the shared application before opening
 * it.
 */
package com.nortavo.netcard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UsbNetworkCardTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<UsbNetworkCard> open() {
        ActivityController<UsbNetworkCard> controller = Robolectric.buildActivity(UsbNetworkCard.class).setup();
        // Runs work posted to the main looper during setup so the list is filled before helpers
        // read it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private CheckBoxPreference row(UsbNetworkCard card) {
        ListView list = card.getListView();
        // Fails the test if the screen shows anything besides the one toggle row.
        assertEquals(1, list.getAdapter().getCount());
        return (CheckBoxPreference) list.getAdapter().getItem(0);
    }

    private void tap(UsbNetworkCard card) {
        shadowOf(card.getListView()).performItemClick(0);
    }

    private String broadcasts() {
        StringBuilder actions = new StringBuilder();
        // Actions are joined in send order with spaces and trimmed, so no broadcasts gives "" and
        // two give "A B".
        shadowOf(app).getBroadcastIntents().forEach(intent -> actions.append(intent.getAction()).append(' '));
        return actions.toString().trim();
    }

    @Test
    public void opensWithOnlyTheSavedToggle() {
        UsbNetworkPreference.setUsbNetworkEnabled(app, true);
        UsbNetworkCard card = open().get();
        assertEquals("toggle_network", row(card).getKey());
        assertTrue(row(card).isChecked());
    }

    @Test
    public void tapsStartAndStopTheUsbNetwork() {
        UsbNetworkCard card = open().get();
        tap(card);
        assertTrue(row(card).isChecked());
        // A second tap on the same row reverses the first, giving one start then one stop
        // broadcast.
        tap(card);
        assertFalse(row(card).isChecked());
        assertEquals("android.net.usb.NETWORK_START android.net.usb.NETWORK_STOP", broadcasts());
    }

    @Test
    public void refusesWhileWifiIsOn() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.WIFI_ON, 1);
        UsbNetworkCard card = open().get();
        tap(card);
        assertEquals(app.getString(R.string.disable_wifi), ShadowToast.getTextOfLatestToast());
        assertFalse(row(card).isChecked());
        // An empty string proves the refused tap sent nothing.
        assertEquals("", broadcasts());
    }

    @Test
    public void remembersTheChoiceOnLeaving() {
        ActivityController<UsbNetworkCard> controller = open();
        tap(controller.get());
        // Pausing is what writes the choice, checked here straight from the preference file.
        controller.pause();
        assertTrue(app.getSharedPreferences("usb_netcard_preference", 0).getBoolean("network_connecting", false));
        // A freshly opened activity must read the saved choice back.
        assertTrue(row(open().get()).isChecked());
    }
}
