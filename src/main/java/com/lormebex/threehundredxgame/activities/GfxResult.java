/*
 * Shows a timed "working" screen after settings are applied, then switches to a completed state.
 * Intent extras are read first because initObjects depends on mMode. Views are found next. A
 * background thread then sleeps five seconds and posts setupCompletedState to the UI thread. When
 * the mode is "isFromGameToBoost", the screen shows the app's name and icon and the finish button
 * opens that package; otherwise the button only goes back. Back presses are refused while the
 * progress view is still visible.
 */
package com.lormebex.threehundredxgame.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.lormebex.threehundredxgame.Preferences.PreferencesManager;
import com.lormebex.threehundredxgame.R;
import com.lormebex.threehundredxgame.Service.FloatingViewServiceFPS;

import de.hdodenhof.circleimageview.CircleImageView;

public class GfxResult extends AppCompatActivity {
    public PreferencesManager pref;
    private ImageView progressBar, completed_iv, launcher;
    private String mName, mPackageName, mIcon, mMode;
    private CircleImageView appIcon;
    private TextView appName, tvProcess1;
    private LinearLayout linearLayout5;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_game_result);

        SystemConfiguration.setTransparentStatusBar(this, SystemConfiguration.IconColor.ICON_LIGHT);
        initIntents();
        initViews();
        initObjects();
        initClicks();
        // This overwrites the progressBar found in initViews, so from here on progressBar is the
        // GIF view, and setupCompletedState and onBackPressed hide and test this view. The thread
        // started in initObjects touches it only after five seconds on the UI thread, which is
        // well after this line runs.
        progressBar = findViewById(R.id.gifView);
        Glide.with(this).asGif().load(R.drawable.giff).into(progressBar);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every onStart, so the overlay service is started again each time the screen
        // becomes visible while the FPS state is on.
        pref = new PreferencesManager(this);
        if(pref.getFPSState()){
            startService(new Intent(this, FloatingViewServiceFPS.class));
        }
    }

    private void initClicks() {
        findViewById(R.id.btnBack).setOnClickListener(this::onBackButtonClicked);
    }

    private void initIntents() {

        // Each extra falls back to "" when its key is absent, so a missing key never leaves null
        // in these fields.
        mMode = getIntent().hasExtra("isFromGameToBoost") ?
                getIntent().getStringExtra("isFromGameToBoost") : "";
        mName = getIntent().hasExtra("appName") ?
                getIntent().getStringExtra("appName") : "";
        mPackageName = getIntent().hasExtra("packageName") ?
                getIntent().getStringExtra("packageName") : "";
        mIcon = getIntent().hasExtra("icon") ?
                getIntent().getStringExtra("icon") : "";
    }

    private void initObjects() {
        if (mMode.equalsIgnoreCase("isFromGameToBoost")) {
            appName.setVisibility(View.VISIBLE);
            appName.setText(mName);
            Glide.with(this).load(mIcon).
                    centerCrop().
                    into(appIcon);
        }

        // The wait runs off the UI thread, so the GIF keeps animating and the screen stays
        // responsive during the five-second delay.
        new Thread(this::waitAndNotifyComplete).start();
    }

    private void initViews() {
        appName = findViewById(R.id.appName);
        tvProcess1 = findViewById(R.id.tvProcess1);
        appIcon = findViewById(R.id.appIcon);
        progressBar = findViewById(R.id.progressBar);
        linearLayout5 = findViewById(R.id.linearLayout5);
        completed_iv = findViewById(R.id.completed_iv);
        launcher = findViewById(R.id.launcher);
    }

    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    private void openApp(View view) {
        // getLaunchIntentForPackage returns null when the package has no launchable activity, and
        // that case is reported with a toast instead.
        Intent intent = getPackageManager().getLaunchIntentForPackage(mPackageName);
        if (intent != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "App Not Installed", Toast.LENGTH_SHORT).show();
        }

    }

    private void onCompletedButtonClicked(View view) {
        // Back is called first, and finish then closes this activity even if a back press did not.
        onBackPressed();
        finish();
    }

    private void setupCompletedState() {
        // Both branches hide the progress views and show the finish button. Only the other branch
        // also reveals appIcon, and only the boost branch makes the button launch the target app.
        if (mMode.equalsIgnoreCase("isFromGameToBoost")) {
            progressBar.setVisibility(View.GONE);
            tvProcess1.setVisibility(View.GONE);
            completed_iv.setVisibility(View.VISIBLE);
            launcher.setVisibility(View.VISIBLE);
            launcher.setOnClickListener(this::openApp);
        } else {
            appIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tvProcess1.setVisibility(View.GONE);
            completed_iv.setVisibility(View.VISIBLE);
            launcher.setVisibility(View.VISIBLE);
            launcher.setOnClickListener(this::onCompletedButtonClicked);
        }
    }

    private void waitAndNotifyComplete() {
        try {
            // If the sleep is interrupted, the wait ends early and the completed state is still
            // posted.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        runOnUiThread(() -> {
            setupCompletedState();
        });
    }

    @Override
    public void onBackPressed() {
        // For the first five seconds the GIF view is visible, so back only shows a toast. Once
        // setupCompletedState hides that view, back proceeds and then starts MainActivity, which
        // shows HomeFragment.
        if (progressBar.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, this.getString(R.string.config_wait), Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
            startActivity(new Intent(GfxResult.this, MainActivity.class));
        }
    }

}
