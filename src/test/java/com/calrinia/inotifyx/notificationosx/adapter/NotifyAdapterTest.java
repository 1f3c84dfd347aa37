package com.calrinia.inotifyx.notificationosx.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.calrinia.inotifyx.notificationosx.Centre;
import com.calrinia.inotifyx.notificationosx.Host;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.Service.MyNotifyService;
import com.calrinia.inotifyx.notificationosx.Service.ShowNotifyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotifyAdapterTest {

    @Test
    public void groupHeaderTapPlaysRevertsAfterThreeSecondsAndASecondTapClearsTheGroup() throws InterruptedException {
        ShadowChoreographer.setPaused(true);
        Host.deviceDefaults();
        Host.startService(ShowNotifyService.class);
        MyNotifyService listener = Robolectric.buildService(MyNotifyService.class).create().get();
        listener.onListenerConnected();
        Host.idle(2500);
        Centre.post(listener, "com.example.chat", 1, "First");
        Centre.post(listener, "com.example.chat", 2, "Second");
        ViewGroup centre = Centre.openPanel();
        LottieAnimationView header = centre.findViewById(R.id.animation_view);

        header.performClick();
        assertTrue(header.isAnimating());
        Thread.sleep(800);
        Host.idle(1000);
        assertTrue(header.getProgress() > 0.9f);
        Host.idle(2500);
        assertTrue(header.getProgress() <= 0.01f);
        assertEquals(Arrays.asList("First", "Second"), Centre.texts(centre, R.id.tv_content));

        header.performClick();
        Host.idle(1000);
        header.performClick();
        Host.idle(500);
        assertEquals(Collections.emptyList(), Centre.texts(centre, R.id.tv_content));
        assertEquals(0, listener.getActiveNotifications().length);
    }
}
