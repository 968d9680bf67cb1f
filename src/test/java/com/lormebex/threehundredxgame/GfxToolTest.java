/*
 * Drives the GFX tool and its result screen under Robolectric. The first test sets three seek bars
 * and presses apply, then expects an FPS service start, a GfxResult start and saved preferences. A
 * second GFXTool built afterwards must show the same values, so the preferences written by the
 * first apply are what link the two halves of that test. The second test waits in real time for
 * GfxResult to reveal its launcher before it checks the return to MainActivity.
 */
package com.lormebex.threehundredxgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lormebex.threehundredxgame.Service.FloatingViewServiceFPS;
import com.lormebex.threehundredxgame.activities.GFXTool;
import com.lormebex.threehundredxgame.activities.GfxResult;
import com.lormebex.threehundredxgame.activities.MainActivity;
import com.lormebex.threehundredxgame.utils.MySharedPreferences;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GfxToolTest {

    /**
     * The return type fixes the cast, so an id whose view is not an IndicatorSeekBar fails here
     * with a ClassCastException.
     */
    private static IndicatorSeekBar bar(GFXTool activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void applySavesTheBarsStartsFpsAndOpensTheResult() {
        GFXTool activity = Robolectric.buildActivity(GFXTool.class).setup().get();
        // Before any apply, back only shows the not-applied toast and leaves the screen open.
        // After an apply the same call finishes it.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.not_applied), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        bar(activity, R.id.res_SeekBar).setProgress(60);
        bar(activity, R.id.fps_SeekBar).setProgress(90);
        bar(activity, R.id.grp_SeekBar).setProgress(10);
        activity.findViewById(R.id.button4).performClick();
        // Pops the service intent that the click started. The FPS extra must carry the fps bar's
        // 90 as a float.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(FloatingViewServiceFPS.class.getName(), service.getComponent().getClassName());
        assertEquals(90f, service.getFloatExtra("fpsValue", 0f), 0f);
        assertEquals(GfxResult.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A fresh activity must read the saved values back, so 60, 90 and 10 reappear without
        // touching the bars.
        GFXTool next = Robolectric.buildActivity(GFXTool.class).setup().get();
        assertEquals(60, bar(next, R.id.res_SeekBar).getProgress());
        assertEquals(90, bar(next, R.id.fps_SeekBar).getProgress());
        assertEquals(10, bar(next, R.id.grp_SeekBar).getProgress());

        // Only the FPS bar moves: the other two keep their restored values.
        bar(next, R.id.fps_SeekBar).setProgress(30);
        next.findViewById(R.id.button4).performClick();
        // Read through the app's own preference wrapper. The values 60 and 10 come from the
        // restored bars, and 30 from the one bar that was moved.
        MySharedPreferences prefs = new MySharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals(60f, prefs.getFloat("res", 0f), 0f);
        assertEquals(30f, prefs.getFloat("fps", 0f), 0f);
        assertEquals(10f, prefs.getFloat("grp", 0f), 0f);
        Intent result = shadowOf(next).getNextStartedActivity();
        assertEquals(60f, result.getFloatExtra("resValue", 0f), 0f);
        assertEquals(30f, result.getFloatExtra("fpsValue", 0f), 0f);
        assertEquals(10f, result.getFloatExtra("grpValue", 0f), 0f);
    }

    @Test
    public void resultRefusesBackUntilCompletedThenReturnsToMain() throws Exception {
        GfxResult activity = Robolectric.buildActivity(GfxResult.class).setup().get();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.config_wait), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        View launcher = activity.findViewById(R.id.launcher);
        // Advancing the looper alone does not finish GfxResult's work, so waitFor sleeps and polls
        // for up to eight seconds.
        TestApps.waitFor(() -> launcher.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.completed_iv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gifView).getVisibility());
        // The launcher opens MainActivity and closes the result screen in the same click.
        launcher.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
