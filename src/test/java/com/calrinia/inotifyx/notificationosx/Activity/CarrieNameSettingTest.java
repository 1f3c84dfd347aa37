/*
 * Drives the carrier-name screen end to end. A fake SIM supplies the carrier name and the status
 * bar service shows it. The test then types a custom name, saves it with the toolbar icon, reopens
 * the screen and picks default again. Status bars are found through ScreensHelper, and each one
 * must carry the expected text.
 */
package com.calrinia.inotifyx.notificationosx.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrinia.inotifyx.notificationosx.Host;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.Service.ShowNotifyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class CarrieNameSettingTest {

    @Test
    public void customNameShowsOnStatusBarAndDefaultBringsSimNameBack() {
        Application app = RuntimeEnvironment.getApplication();
        // One active subscription with an upper-case carrier name. The bars show it as "Acme
        // mobile", so the name is recased before display.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setCarrierName("ACME MOBILE").buildSubscriptionInfo());
        Host.deviceDefaults();
        Host.startService(ShowNotifyService.class);
        assertCarrier("Acme mobile");

        CarrieNameSetting screen = Robolectric.buildActivity(CarrieNameSetting.class).setup().get();
        // Custom mode is picked before typing. The toolbar icon then saves the name and closes the
        // screen, as the isFinishing check below shows.
        screen.findViewById(R.id.tv_customize).performClick();
        ((EditText) screen.findViewById(R.id.et_carrie_name)).setText("My Net");
        screen.findViewById(R.id.iv_icon_toolbar).performClick();
        Host.idle(100);
        assertTrue(screen.isFinishing());
        assertCarrier("My Net");

        // A fresh screen reads the saved name back into the field, which proves it was stored and
        // not only shown.
        screen = Robolectric.buildActivity(CarrieNameSetting.class).setup().get();
        assertEquals("My Net", ((EditText) screen.findViewById(R.id.et_carrie_name)).getText().toString());
        // Picking default and saving must bring back the SIM's name on every bar.
        screen.findViewById(R.id.tv_default).performClick();
        screen.findViewById(R.id.iv_icon_toolbar).performClick();
        Host.idle(100);
        assertCarrier("Acme mobile");
    }

    /** Every status bar has the name; the notification centre's bar shows it. */
    private void assertCarrier(String name) {
        // Every bar must hold the name, but only one needs to be visible, since some windows keep
        // their bar hidden.
        boolean shown = false;
        for (ViewGroup bar : ScreensHelper.statusBars()) {
            TextView carrier = bar.findViewById(R.id.tv_carrie_name);
            assertEquals(name, carrier.getText().toString());
            shown |= carrier.getVisibility() == View.VISIBLE;
        }
        assertTrue(shown);
    }
}
