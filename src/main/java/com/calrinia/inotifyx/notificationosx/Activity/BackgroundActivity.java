/*
 * Shows a blank activity with its action bar hidden, which closes itself without a transition when
 * a local broadcast with action "TEST_ACTIVITY" arrives; resume and stop are only logged.
 */
package com.calrinia.inotifyx.notificationosx.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;

import com.calrinia.inotifyx.notificationosx.R;

public class BackgroundActivity extends AppCompatActivity {
    BroadcastReceiver finishReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, or the window rejects it.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_test);

        registerFinishReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("BackgroundActivity", "onResume: ");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.e("BackgroundActivity", "onStop: ");
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so a broadcast sent after this activity is gone no
        // longer reaches finish.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    private void registerFinishReceiver(){
        // The receiver is created once and reused if this method runs again.
        if(finishReceiver == null){
            finishReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e("FinsishClassListener", "FinsishClassListener" );
                    finish();
                    // Transition 0, 0 removes the closing animation.
                    overridePendingTransition(0, 0);
                    LocalBroadcastManager.getInstance(BackgroundActivity.this).unregisterReceiver(finishReceiver);
                }
            };

        }

        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("TEST_ACTIVITY"));

    }

}
