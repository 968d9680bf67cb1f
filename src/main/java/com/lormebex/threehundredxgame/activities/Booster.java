/*
 * Runs a timed boost sequence and shows its progress on screen. A background thread kills
 * background processes, and each later step is then posted to the main looper in turn: show step
 * 1, clear the caches of non-system apps, scan external storage for media, and show the finished
 * state. Each step reveals its own icon and text row before it schedules the next one. Leaving is
 * blocked with a toast while the progress animation is visible.
 */
package com.lormebex.threehundredxgame.activities;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.lormebex.threehundredxgame.R;

import java.lang.reflect.Method;

public class Booster extends AppCompatActivity {
    private ImageView appIcon;
    private ImageView ivProcess1;
    private ImageView ivProcess2;
    private ImageView ivProcess3;
    private ImageView ivProcess4;
    private ImageView completed_iv;
    private ImageView progressBar;
    private ImageView done;
    private LinearLayout linearLayout5;
    private TextView tvProcess;
    private TextView tvProcess1;
    private TextView tvProcess2;
    private TextView tvProcess3;
    private TextView tvProcess4;

    // Calls the hidden freeStorageAndNotify method via reflection
    private void clearApplicationCache(PackageManager packageManager, String packageName) {
        // Only the first declared method with that name is invoked, with the arguments 0, null and
        // the package name. If no such method exists nothing happens, and any reflection failure
        // is printed and ignored.
        try {
            for (Method method : packageManager.getClass().getDeclaredMethods()) {
                if (method.getName().equals("freeStorageAndNotify")) {
                    method.invoke(packageManager, new Object[]{Long.valueOf(0), null, packageName});
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initClicks() {
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
    }

    // Boost steps run one after another, each 3 seconds after the previous one
    private void initObjects() {
        // Process killing runs off the main thread; the later steps touch views, so they are
        // posted back to the main looper.
        new Thread(this::killProcesses).start();
    }

    private void initViews() {
        this.appIcon = findViewById(R.id.appIcon);
        this.ivProcess1 = findViewById(R.id.ivProcess1);
        this.ivProcess2 = findViewById(R.id.ivProcess2);
        this.ivProcess3 = findViewById(R.id.ivProcess3);
        this.done = findViewById(R.id.done);
        this.ivProcess4 = findViewById(R.id.ivProcess4);
        this.completed_iv = findViewById(R.id.completed_iv);
        this.progressBar = findViewById(R.id.progressBar);
        this.linearLayout5 = findViewById(R.id.linearLayout5);
        this.tvProcess = findViewById(R.id.tvProcess);
        this.tvProcess1 = findViewById(R.id.tvProcess1);
        this.tvProcess2 = findViewById(R.id.tvProcess2);
        this.tvProcess3 = findViewById(R.id.tvProcess3);
        this.tvProcess4 = findViewById(R.id.tvProcess4);
    }

    private void showFinished() {
        this.appIcon.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.INVISIBLE);
        this.completed_iv.setVisibility(View.VISIBLE);
        this.done.setVisibility(View.VISIBLE);
        this.tvProcess.setVisibility(View.INVISIBLE);
    }

    private void scanMedia() {
        // Asks the media scanner to scan the external storage root path. No callback is given, so
        // this step does not wait for the scan to end.
        MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStorageDirectory().toString()}, null, null);
        this.ivProcess3.setVisibility(View.VISIBLE);
        this.tvProcess.setVisibility(View.VISIBLE);
        this.tvProcess3.setVisibility(View.VISIBLE);
        this.tvProcess3.setText(R.string.boost_rs3);
        // After this last delay, showFinished hides the animation, which unblocks back navigation.
        new Handler(Looper.getMainLooper()).postDelayed(this::showFinished, 3000);
    }

    private void clearCaches() {
        PackageManager packageManager = getPackageManager();
        // Apps with FLAG_SYSTEM are skipped, so only user-installed apps are passed to
        // clearApplicationCache, one after another on the main thread.
        for (ApplicationInfo applicationInfo : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                clearApplicationCache(packageManager, applicationInfo.packageName);
            }
        }
        this.ivProcess2.setVisibility(View.VISIBLE);
        this.tvProcess.setVisibility(View.VISIBLE);
        this.tvProcess2.setVisibility(View.VISIBLE);
        this.tvProcess2.setText(R.string.boost_rs2);
        new Handler(Looper.getMainLooper()).postDelayed(this::scanMedia, 3000);
    }

    private void showStep1() {
        this.ivProcess1.setVisibility(View.VISIBLE);
        this.tvProcess.setVisibility(View.VISIBLE);
        this.tvProcess1.setVisibility(View.VISIBLE);
        this.tvProcess1.setText(R.string.boost_rs1);
        new Handler(Looper.getMainLooper()).postDelayed(this::clearCaches, 3000);
    }

    private void killProcesses() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Every process in the running list is passed by name to killBackgroundProcesses.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : activityManager.getRunningAppProcesses()) {
            activityManager.killBackgroundProcesses(runningAppProcessInfo.processName);
        }
        // The handler is bound to the main looper, so showStep1 can touch views even though this
        // method runs on the worker thread.
        new Handler(Looper.getMainLooper()).postDelayed(this::showStep1, 3000);
    }

    /**
     * Back is refused while the animation view is visible, that is until showFinished hides it.
     */
    public void onBackPressed() {
        if (this.progressBar.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, getString(R.string.config_wait), Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_booster);
        SystemConfiguration.setTransparentStatusBar(this, SystemConfiguration.IconColor.ICON_LIGHT);
        initViews();
        initObjects();
        initClicks();
        this.done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The done button only appears after showFinished, so back is no longer blocked by
                // the time it can be tapped.
                onBackPressed();
                finish();
            }
        });
        // Reassigns progressBar to the GIF view, so onBackPressed and showFinished act on the
        // animation rather than on the view found in initViews. This happens long before
        // showFinished runs, because every step is delayed.
        this.progressBar = findViewById(R.id.gifView);
        Glide.with(this).asGif().load(R.drawable.giff).into(this.progressBar);
    }

    public void onStart() {
        super.onStart();
    }
}
