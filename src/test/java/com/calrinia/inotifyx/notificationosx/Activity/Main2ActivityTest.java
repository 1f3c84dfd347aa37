package com.calrinia.inotifyx.notificationosx.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.calrinia.inotifyx.notificationosx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    @Test
    public void buttonLogsTheAppsThatOpenAudio() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Play");
        packages.addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("audio/*");
        // Both the activity and its filter are needed for an intent query by audio type to resolve
        // to this component.
        packages.addIntentFilterForActivity(player, filter);

        Main2Activity screen = Robolectric.buildActivity(Main2Activity.class).setup().get();
        screen.findViewById(R.id.bt_test).performClick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Main2Activity");
        // Logs are kept in order, so index 0 is the count line and index 1 names the resolved
        // activity. The message is also passed as the failure text.
        assertEquals("size: 1", logs.get(0).msg);
        assertTrue(logs.get(1).msg, logs.get(1).msg.contains("org.example.player"));
    }
}
