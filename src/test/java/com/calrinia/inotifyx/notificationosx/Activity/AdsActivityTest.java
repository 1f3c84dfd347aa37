/*
 * Checks AdsActivity's two exits. When no ad answers, it shows the "Oops" toast and finishes. When
 * the close button is pressed, it finishes at once and shows no toast.
 */
package com.calrinia.inotifyx.notificationosx.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrinia.inotifyx.notificationosx.Host;
import com.calrinia.inotifyx.notificationosx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {

    @Test
    public void noAdShowsToastAndCloses() {
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        // Lets queued work run so the ad request can answer before the toast and the finishing
        // state are read.
        Host.idle(100);
        assertEquals("Oops… Try again later…", ShadowToast.getTextOfLatestToast());
        assertTrue(ads.isFinishing());
    }

    @Test
    public void closeButtonClosesBeforeTheAdAnswers() {
        // Only create, not setup, is called, so the button finishes the activity before any ad
        // answer can run; the null toast confirms none came.
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).create().get();
        assertFalse(ads.isFinishing());
        ads.findViewById(R.id.btn_close).performClick();
        assertTrue(ads.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
