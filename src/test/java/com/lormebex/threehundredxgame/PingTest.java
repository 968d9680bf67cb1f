package com.lormebex.threehundredxgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PingTest {
    /**
     * Pings that the screens start are held here instead of run, so no test reaches the network.
     */
    private final List<Runnable> queued = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
    }

    @Test
    public void doPingTimesLocalhostAndReportsFailuresAsErrors() {
        ActivityDefault activity = Robolectric.buildActivity(ActivityDefault.class).setup().get();
        String time = new ActivityDefault.DoPing(activity).doInBackground("localhost");
        assertTrue(time, Double.parseDouble(time) >= 0);
        assertEquals("error", new ActivityContinuous.DoPing(activity).doInBackground("invalid..host"));
        // A NUL character makes the process fail to start with an IOException.
        assertEquals("error", new ActivityDefault.DoPing(activity).doInBackground("local\u0000host"));
        assertEquals("error", new ActivityContinuous.DoPing(activity).doInBackground("local\u0000host"));
    }

    private void checkResults(AppCompatActivity activity) {
        IfacePing screen = (IfacePing) activity;
        TextView ping = activity.findViewById(R.id.tv_ping);
        CardView card = activity.findViewById(R.id.cv_bg);
        int[][] bands = {{50, R.color.green}, {150, R.color.yellow}, {250, R.color.red}};
        for (int[] band : bands) {
            screen.onResultPing(String.valueOf(band[0]));
            int color = activity.getColor(band[1]);
            assertEquals(String.valueOf(band[0]), ping.getText().toString());
            assertEquals(color, ping.getCurrentTextColor());
            assertEquals(color, ((TextView) activity.findViewById(R.id.tv_ms)).getCurrentTextColor());
            assertEquals(color, card.getCardBackgroundColor().getDefaultColor());
        }
        screen.onResultPing("rto");
        assertEquals("Request time out", ShadowToast.getTextOfLatestToast());
        screen.onResultPing("error");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.network_error_msg), message.getText().toString());
    }

    @Test
    public void bothScreensColourTheReadingAndReportFailures() {
        checkResults(Robolectric.buildActivity(ActivityDefault.class).setup().get());
        checkResults(Robolectric.buildActivity(ActivityContinuous.class).setup().get());
    }

    @Test
    public void defaultPingIgnoresAPressWhileOneRuns() {
        ActivityDefault activity = Robolectric.buildActivity(ActivityDefault.class).setup().get();
        Button button = activity.findViewById(R.id.b_ping);
        button.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_loading).getVisibility());
        button.performClick();
        assertEquals(1, queued.size());
    }

    @Test
    public void continuousPingRepeatsUntilStopped() {
        ActivityContinuous activity = Robolectric.buildActivity(ActivityContinuous.class).setup().get();
        Button button = activity.findViewById(R.id.b_ping);
        button.performClick();
        assertEquals("STOP PING", button.getText().toString());
        assertEquals(1, queued.size());

        activity.onResultPing("20");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, queued.size());

        activity.onResultPing("20");
        button.performClick();
        assertEquals("START PING", button.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pb_loading).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, queued.size());
    }
}
