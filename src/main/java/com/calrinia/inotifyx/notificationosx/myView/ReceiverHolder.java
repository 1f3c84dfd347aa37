/*
 * Holds seven broadcast receivers and the context they were registered with, so they can be
 * released together. It also serves as a MediaPlayer completion listener that only logs.
 */
package com.calrinia.inotifyx.notificationosx.myView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class ReceiverHolder implements MediaPlayer.OnCompletionListener {
    BroadcastReceiver notificationReceiver, dismissReceiver, clearAllReceiver, timeTickReceiver, packageReceiver, localSyncReceiver, screenReceiver;
    Context context;
    /**
     * Six receivers are removed from the context, and localSyncReceiver is removed through
     * LocalBroadcastManager, so it must have been registered there. Context.unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered.
     */
    public void unregisterReceivers(){
        context.unregisterReceiver(notificationReceiver);
        context.unregisterReceiver(dismissReceiver);
        context.unregisterReceiver(clearAllReceiver);
        context.unregisterReceiver(timeTickReceiver);
        context.unregisterReceiver(packageReceiver);
        context.unregisterReceiver(screenReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localSyncReceiver);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.e("onCompletion", "onCompletion: "+mediaPlayer.toString() );
    }
}
