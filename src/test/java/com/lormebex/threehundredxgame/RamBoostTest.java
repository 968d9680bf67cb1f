/*
 * Covers the RAM boost flow: RBProActi's timed stages leading to AfterRBPro, quitting RBProActi
 * from its back dialog, AfterRBPro's return to MainActivity, Booster's back guard, and
 * AlarmReceiver's launch of RBProActi. Stage texts are read after moving the main looper clock by
 * fixed amounts, so they depend on the delays the activity posts. The final hand-off runs on
 * another thread and needs a real-time wait.
 */
package com.lormebex.threehundredxgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lormebex.threehundredxgame.activities.Booster;
import com.lormebex.threehundredxgame.activities.MainActivity;
import com.lormebex.threehundredxgame.booster.AfterRBPro;
import com.lormebex.threehundredxgame.booster.RBProActi;
import com.lormebex.threehundredxgame.receivers.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RamBoostTest {

    @Test
    public void boostRunsItsStagesThenOpensAfterRBPro() throws Exception {
        RBProActi activity = Robolectric.buildActivity(RBProActi.class).setup().get();
        TextView process = activity.findViewById(R.id.tx_rb_pro);
        assertEquals(activity.getString(R.string.tx_obtaining), process.getText().toString());
        // The clock moves cumulatively. At 1000 ms the apps are closing, at 3000 ms memory is
        // refreshing, and by 8000 ms the boost is done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(activity.getString(R.string.closing_apps_and), process.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(activity.getString(R.string.refreshing_mem), process.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(activity.getString(R.string.successfully_done), process.getText().toString());

        // A timer thread opens AfterRBPro, then finishes this screen.
        TestApps.waitFor(activity::isFinishing);
        assertEquals(AfterRBPro.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quittingFromTheBackDialogStopsTheBoost() {
        RBProActi activity = Robolectric.buildActivity(RBProActi.class).setup().get();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button quits the boost.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The progress counter is recorded at the moment of quitting. Ten more seconds of looper
        // time must leave it unchanged and the end counter at 0.
        int progress = activity.probarStatusC;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(progress, activity.probarStatusC);
        assertEquals(0, activity.probarStatusEndbb);
    }

    @Test
    public void afterRBProShowsFreeRamAndGoesBackToMain() {
        AfterRBPro activity = Robolectric.buildActivity(AfterRBPro.class).setup().get();
        String junk = TestApps.text(activity, R.id.tx_junk_afterrbpro);
        // The junk line ends with the free-RAM-now text, whatever figure precedes it.
        assertTrue(junk, junk.endsWith(activity.getString(R.string.tx_ram_free_now)));
        activity.findViewById(R.id.btn_back_afterrbpro).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        AfterRBPro again = Robolectric.buildActivity(AfterRBPro.class).setup().get();
        // The hardware back key, sent through onKeyDown, must lead to MainActivity just as the
        // button does.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boosterRefusesBackUntilItsStepsAreDone() throws Exception {
        Booster activity = Robolectric.buildActivity(Booster.class).setup().get();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.config_wait), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        View done = activity.findViewById(R.id.done);
        // Booster's steps need both looper time and real time, so each poll also advances the
        // clock by one second.
        TestApps.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return done.getVisibility() == View.VISIBLE;
        });
        // Once done shows, the third step's text is in place and the animation is hidden, and back
        // is then allowed to finish the screen.
        assertEquals(activity.getString(R.string.boost_rs3), TestApps.text(activity, R.id.tvProcess3));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.gifView).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alarmOpensTheBoostInANewTask() {
        Context context = RuntimeEnvironment.getApplication();
        // An empty intent is enough. Starting an activity from a receiver's context needs
        // FLAG_ACTIVITY_NEW_TASK, which the last assertion checks.
        new AlarmReceiver().onReceive(context, new Intent());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RBProActi.class.getName(), started.getComponent().getClassName());
        assertEquals(context.getPackageName(), started.getComponent().getPackageName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
