/*
 * Checks that a fully set-up BackgroundActivity is finishing right after a TEST_ACTIVITY intent is
 * sent through Host.broadcast. It is asserted not finishing beforehand, so the broadcast alone
 * closes it.
 */
package com.calrinia.inotifyx.notificationosx.Activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calrinia.inotifyx.notificationosx.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundActivityTest {

    @Test
    public void closesOnTestActivityBroadcast() {
        BackgroundActivity screen = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        assertFalse(screen.isFinishing());
        Host.broadcast(new Intent("TEST_ACTIVITY"));
        assertTrue(screen.isFinishing());
    }
}
