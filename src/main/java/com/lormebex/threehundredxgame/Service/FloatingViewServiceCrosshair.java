/*
 * Puts a crosshair image over other apps for as long as the service exists: onCreate builds the
 * ImageView and adds it centred on screen through the window manager, and onDestroy removes that
 * same view. Both fields are set in onCreate and read in onDestroy, so onDestroy relies on
 * onCreate having run. onBind returns null, so clients get no interface to the service.
 */
package com.lormebex.threehundredxgame.Service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.lormebex.threehundredxgame.R;

/**
 * Started, non-bindable service that shows a crosshair in the centre of the screen over other
 * apps while it runs. The overlay takes no touches and no focus.
 */
public class FloatingViewServiceCrosshair extends Service {
    public WindowManager mWindowManager;
    public ImageView mCrosshair;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mCrosshair = new ImageView(this);
        mCrosshair.setImageResource(R.drawable.crosshair);
        // WRAP_CONTENT sizes the window to the drawable, TYPE_APPLICATION_OVERLAY puts it above
        // other apps, and the two flags let touches and key focus pass through to the app beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mCrosshair, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWindowManager.removeView(mCrosshair);
    }
}
