/*
 * Lets the user pick resolution, FPS and graphics levels on three seek bars, saves them, and
 * passes them on to GfxResult and the FPS floating service. onCreate runs its setup steps in a
 * fixed order. The preferences object is made first because initObjects reads the stored floats
 * from it. Views are found next, the stored values are shown, and only then are the listeners
 * attached. The listeners copy each bar's progress into resValue, fpsValue and grpValue, which
 * applyChanges writes back under "res", "fps" and "grp". Back navigation is held until an apply
 * has set the "applied" flag.
 */
package com.lormebex.threehundredxgame.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lormebex.threehundredxgame.Preferences.PreferencesManager;
import com.lormebex.threehundredxgame.R;
import com.lormebex.threehundredxgame.Service.FloatingViewServiceFPS;
import com.lormebex.threehundredxgame.utils.MySharedPreferences;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class GFXTool extends AppCompatActivity {
    public PreferencesManager pref;
    private IndicatorSeekBar resSeekBar, fpsSeekBar, grpSeekBar;
    /**
     * These hold the latest progress of each bar. They start from the values restored in
     * initObjects and then follow the onSeeking callbacks.
     */
    private float resValue, fpsValue, grpValue;
    private MySharedPreferences mMySharedPreferences;
    private ImageView btnApply;

    @Override
    @SuppressLint("MissingInflatedId")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_f_x_tool);

        SystemConfiguration.setTransparentStatusBar(this, SystemConfiguration.IconColor.ICON_LIGHT);
        initPreferences();
        initViews();
        initObjects();
        initClicks();
    }

    private void initPreferences() {
        mMySharedPreferences = new MySharedPreferences(this);
    }

    private void initViews() {
        resSeekBar = findViewById(R.id.res_SeekBar);
        fpsSeekBar = findViewById(R.id.fps_SeekBar);
        grpSeekBar = findViewById(R.id.grp_SeekBar);
        btnApply = findViewById(R.id.button4);
        pref = new PreferencesManager(this);
        // When the saved FPS state is on, entering this screen starts the overlay service again,
        // with no fpsValue extra.
        if(pref.getFPSState()){
            startService(new Intent(this, FloatingViewServiceFPS.class));
        }
    }

    private void initObjects() {
        resSeekBar.setIndicatorTextFormat("${TICK_TEXT}");
        fpsSeekBar.setIndicatorTextFormat("${TICK_TEXT}");
        grpSeekBar.setIndicatorTextFormat("${TICK_TEXT}");
        // Each bar is restored from its saved key, or 0f when the key is absent. The keys match
        // the ones written in applyChanges.
        resValue = mMySharedPreferences.getFloat("res", 0f);
        fpsValue = mMySharedPreferences.getFloat("fps", 0f);
        grpValue = mMySharedPreferences.getFloat("grp", 0f);
        resSeekBar.setProgress(resValue);
        fpsSeekBar.setProgress(fpsValue);
        grpSeekBar.setProgress(grpValue);
    }

    private void initClicks() {
        findViewById(R.id.btnBack).setOnClickListener(this::onBackButtonClicked);
        btnApply.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyChanges();
                    }
                });
        // The listeners are registered only after initObjects has set the stored progress on each
        // bar.
        resSeekBar.setOnSeekChangeListener(new OnResSeekBarChangeListener());
        fpsSeekBar.setOnSeekChangeListener(new OnFpsSeekBarChangeListener());
        grpSeekBar.setOnSeekChangeListener(new OnGrpSeekBarChangeListener());
    }

    /**
     * The three values and the "applied" flag are saved before the service and GfxResult are
     * started, so a later back press from this screen is allowed. The same fpsValue goes both to
     * GfxResult and to FloatingViewServiceFPS.
     */
    private void applyChanges() {
        mMySharedPreferences.putFloat("res", resValue);
        mMySharedPreferences.putFloat("fps", fpsValue);
        mMySharedPreferences.putFloat("grp", grpValue);
        mMySharedPreferences.putBoolean("applied", true);
        Intent intent = new Intent(this, GfxResult.class);
        intent.putExtra("resValue", resValue);
        intent.putExtra("fpsValue", fpsValue);
        intent.putExtra("grpValue", grpValue);

        Log.d("log resValue: ", Float.toString(resValue));
        Log.d("log fpsvalue: ", Float.toString(fpsValue));
        Log.d("log grpValue: ", Float.toString(grpValue));

        startService(new Intent(this, FloatingViewServiceFPS.class).putExtra("fpsValue", fpsValue));
        startActivity(intent);
    }

    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // The flag is set only by applyChanges and is never cleared in this class. After the first
        // apply, back works on every later visit that reads the same preferences.
        if (mMySharedPreferences.getBoolean("applied", false)) {
            super.onBackPressed();
        } else {
            showToast(this.getString(R.string.not_applied));
        }
    }

    public class OnResSeekBarChangeListener implements OnSeekChangeListener {
        /**
         * The private constructor means only GFXTool code creates this listener. As a non-static
         * inner class, it writes straight into the enclosing activity's fields.
         */
        private OnResSeekBarChangeListener() {
        }

        @Override
        public void onSeeking(SeekParams seekParams) {
            // The bar's current progress is stored here for applyChanges to read later.
            resValue = seekParams.progress;
        }

        @Override
        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        }
    }

    public class OnFpsSeekBarChangeListener implements OnSeekChangeListener {
        private OnFpsSeekBarChangeListener() {
        }

        @Override
        public void onSeeking(SeekParams seekParams) {
            // The same pattern as the resolution listener, feeding fpsValue.
            fpsValue = seekParams.progress;
        }

        @Override
        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        }
    }

    public class OnGrpSeekBarChangeListener implements OnSeekChangeListener {
        private OnGrpSeekBarChangeListener() {
        }

        @Override
        public void onSeeking(SeekParams seekParams) {
            // The same pattern again, feeding grpValue.
            grpValue = seekParams.progress;
        }

        @Override
        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        }
    }
}
