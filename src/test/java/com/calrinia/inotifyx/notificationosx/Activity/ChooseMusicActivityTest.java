/*
 * Follows a music app choice from the chooser list to the control centre. A fake launcher app with
 * a known icon is installed, and the status service starts with smart control on. The app's row is
 * tapped, and the centre must then show that same icon. Tapping play must send a music service
 * command broadcast aimed at the app's package.
 */
package com.calrinia.inotifyx.notificationosx.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrinia.inotifyx.notificationosx.Centre;
import com.calrinia.inotifyx.notificationosx.Control;
import com.calrinia.inotifyx.notificationosx.Host;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.Service.ShowNotifyService;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooseMusicActivityTest {

    @Test
    public void chosenMusicAppShowsAndPlaysInControlCentre() {
        Application app = RuntimeEnvironment.getApplication();
        Centre.installApp("com.example.player", "Player");
        // This is one distinct drawable object, so the later assertSame proves the centre shows
        // the package manager's icon itself, not a copy or a default.
        Drawable icon = new ColorDrawable(0xFFE91E63);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.player", icon);
        Host.deviceDefaults();
        Hawk.put("StateSmartControl", true);
        Host.startService(ShowNotifyService.class);
        // Lets 2500 ms of the service's scheduled work run before the chooser opens.
        Host.idle(2500);

        ChooseMusicActivity chooser = Robolectric.buildActivity(ChooseMusicActivity.class).setup().get();
        RecyclerView list = chooser.findViewById(R.id.recyclerview_app_music);
        // Stays null if no row shows "Player", and the click below then fails with a
        // NullPointerException.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Player".equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString())) row = list.getChildAt(i);
        }
        row.performClick();
        Host.idle(100);
        assertEquals("com.example.player", Hawk.get("DefaultMusicApp"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_check).getVisibility());

        // Control.open returns the control centre's view, in which the chosen app's icon and play
        // button are looked up.
        ViewGroup centre = Control.open();
        assertSame(icon, ((ImageView) centre.findViewById(R.id.iv_music_setting_1)).getDrawable());
        centre.findViewById(R.id.iv_play_1).performClick();
        Host.idle(2000);
        Intent play = null;
        // Keeps the last matching broadcast, so the command sent by the play tap wins over any
        // earlier one with the same action.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.music.musicservicecommand".equals(sent.getAction())) play = sent;
        }
        assertEquals("play", play.getStringExtra("command"));
        assertEquals("com.example.player", play.getPackage());
    }
}
