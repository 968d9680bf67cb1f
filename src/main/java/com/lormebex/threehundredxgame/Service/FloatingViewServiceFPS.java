package com.lormebex.threehundredxgame.Service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.lormebex.threehundredxgame.model.isOn;

import java.util.Objects;

import jp.wasabeef.takt.Seat;
import jp.wasabeef.takt.Takt;

/**
 * Started, non-bindable service that shows a Takt FPS overlay while it runs.
 */
public class FloatingViewServiceFPS extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Takt
                .stock(getApplication()) // Use Application instead of Activity context.
                .color(Color.WHITE) // FPS text color.
                .seat(Seat.TOP_RIGHT) // Position of FPS to be displayed.
                .size(19) // FPS text size.
                .play(); // Start the FPS viewer.
        // Records that the overlay was started, so onDestroy only stops it after play().
        isOn.isOn = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isOn.isOn) {
            try {
                Takt.finish(); // Stop the FPS viewer.
            } catch (Exception e) {
                // requireNonNull throws here if the exception carries no message.
                Log.e("Error_FPS", Objects.requireNonNull(e.getMessage()));
            }
        }
    }

}
