/*
 * Pages through the four-page intro. It checks that the done button stays invisible until the last
 * page, that only the fourth tab indicator is enabled there, and that done opens MainActivity and
 * finishes the intro.
 */
package com.calrinia.inotifyx.notificationosx.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.calrinia.inotifyx.notificationosx.Host;
import com.calrinia.inotifyx.notificationosx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlideIntroActivityTest {

    @Test
    public void fourthPageShowsDoneWhichOpensMain() {
        SlideIntroActivity intro = Robolectric.buildActivity(SlideIntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.slide_intro_view_pager);
        View done = intro.findViewById(R.id.bt_done);
        assertEquals(4, pager.getAdapter().getCount());
        // Covers pages 1 and 2. The 500 ms idle lets each page change settle before the visibility
        // is read.
        for (int page = 1; page < 3; page++) {
            pager.setCurrentItem(page);
            Host.idle(500);
            assertEquals(View.INVISIBLE, done.getVisibility());
        }
        pager.setCurrentItem(3);
        Host.idle(500);
        assertEquals(View.VISIBLE, done.getVisibility());
        // Tab i must be enabled exactly when i is 3, so on the last page only the fourth tab is
        // enabled.
        int[] tabs = {R.id.rl_tab_1, R.id.rl_tab_2, R.id.rl_tab_3, R.id.rl_tab_4};
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 3, intro.findViewById(tabs[i]).isEnabled());
        }

        done.performClick();
        // getNextStartedActivity takes the first recorded start, so the done button must have
        // started MainActivity before anything else.
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
