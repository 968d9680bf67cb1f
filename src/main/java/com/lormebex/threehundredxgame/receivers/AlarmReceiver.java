/*
 * Opens the RBProActi activity for any broadcast it receives. A receiver's context is not an
 * activity, so the intent needs FLAG_ACTIVITY_NEW_TASK for startActivity to accept it.
 */
package com.lormebex.threehundredxgame.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lormebex.threehundredxgame.booster.RBProActi;

public class AlarmReceiver extends BroadcastReceiver {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        final Intent boostIntent = new Intent(context, RBProActi.class);
        boostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(boostIntent);
    }
}
