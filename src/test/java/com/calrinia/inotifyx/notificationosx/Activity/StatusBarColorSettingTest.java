/*
 * Turns on the lock screen and sends screen off so its overlay with a status bar appears. It then
 * picks red on the colour screen and expects every bar to drop its image and take a red
 * background. Picking default must bring the image back. Background images are decoded off the
 * main thread, so awaitImage polls with real sleeps between idles.
 */
package com.calrinia.inotifyx.notificationosx.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrinia.inotifyx.notificationosx.Host;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.Service.LockScreenService;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusBarColorSettingTest {

    @Test
    public void chosenColourColoursStatusBarAndDefaultBringsImageBack() throws InterruptedException {
        // Seen on the lock screen's bar: the notification centre also holds the control centre's
        // StatusBarView, whose colour strings stay hidden by decision.
        Host.deviceDefaults();
        Hawk.put("StateLockScreen", true);
        Host.startService(LockScreenService.class);
        // Screen off brings up the lock screen window whose bar ScreensHelper then finds.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle(100);
        List<ViewGroup> bars = ScreensHelper.statusBars();
        assertFalse(bars.isEmpty());

        StatusBarColorSetting screen = Robolectric.buildActivity(StatusBarColorSetting.class).setup().get();
        // The bars must show their image first, so the red choice is seen to replace it.
        awaitImage(bars);
        screen.findViewById(R.id.rl_red_content).performClick();
        Host.idle(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_check_red).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.iv_check_default).getVisibility());
        for (ViewGroup bar : bars) {
            ImageView background = bar.findViewById(R.id.iv_bg_status_bar);
            // Red removes the image drawable and sets a ColorDrawable background; it is not a tint
            // over the image.
            assertNull(image(background));
            assertEquals(Color.RED, ((ColorDrawable) background.getBackground()).getColor());
        }

        screen.findViewById(R.id.rl_default_content).performClick();
        awaitImage(bars);
    }

    /** Waits (at most about 5 s) for every bar to show its background image, decoded on Glide's threads. */
    private void awaitImage(List<ViewGroup> bars) throws InterruptedException {
        for (ViewGroup bar : bars) {
            ImageView background = bar.findViewById(R.id.iv_bg_status_bar);
            // Runs up to 400 rounds of a 10 ms real sleep plus a 50 ms idle. The sleep gives the
            // decoding threads real time, and the idle runs the results they post back.
            for (int i = 0; i < 400 && image(background) == null; i++) {
                Thread.sleep(10);
                Host.idle(50);
            }
            assertNotNull(image(background));
        }
        // The extra idle lets anything posted after the image arrives settle before the next step.
        Host.idle(200);
    }

    private static Bitmap image(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Returns null for no drawable or for any non-bitmap drawable, such as a colour.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
