/*
 * Checks MainActivity's home tab: readouts built from faked memory and battery data, the grid of
 * saved apps, the auto-boost switch with its alarm and receiver, and the buttons that open other
 * screens. setUp seeds the Sugar database and the system services before each test, so every
 * activity built by openHome reads the same numbers. Saved SelectedApps rows feed the grid. The
 * switch, its preference, the card below it, the receiver state and the alarm are expected to
 * change together.
 */
package com.lormebex.threehundredxgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.lormebex.threehundredxgame.Preferences.PreferencesManager;
import com.lormebex.threehundredxgame.activities.AppListActivity;
import com.lormebex.threehundredxgame.activities.MainActivity;
import com.lormebex.threehundredxgame.booster.RBProActi;
import com.lormebex.threehundredxgame.model.SelectedApps;
import com.lormebex.threehundredxgame.receivers.AlarmReceiver;
import com.lormebex.threehundredxgame.ui.device.DeviceFragment;
import com.orm.SugarContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Sugar is initialised before any SelectedApps row is saved or read.
        SugarContext.init(context);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Total is 4,000,000,000 bytes and free is 1,000,000,000, which must show as 1000MB. Used
        // is three quarters of the total, 75%, and the arc check accepts 72 to 75.
        memory.totalMem = 4_000_000_000L;
        memory.availMem = 1_000_000_000L;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // A sticky broadcast stays available to later registrations. Its temperature is in tenths
        // of a degree, so 312 must read as 31.2°C.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
    }

    private MainActivity openHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted work so the fragment and its adapter are filled before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void homeShowsReadoutsAndSavedAppsAndSwitchesToDevice() {
        new SelectedApps("Alpha", "com.example.alpha", "01-01-2024", TestApps.iconBase64(), 0).save();
        new SelectedApps("Beta", "com.example.beta", "01-02-2024", TestApps.iconBase64(), 0).save();
        MainActivity activity = openHome();

        RecyclerView grid = activity.findViewById(R.id.recycler);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Beta, saved second with the later date, must be the second child.
        assertEquals("Beta", ((TextView) grid.getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertEquals("1000MB", TestApps.text(activity, R.id.ram_free));
        assertEquals("31.2\u00B0C", TestApps.text(activity, R.id.temperature));
        assertTrue(TestApps.text(activity, R.id.storage_total).endsWith("MB"));
        assertTrue(TestApps.text(activity, R.id.battery_level).endsWith("%"));
        int used = ((ArcProgress) activity.findViewById(R.id.arc_progress)).getProgress();
        assertTrue(used >= 72 && used <= 75);

        // Selecting tab index 1 swaps the container to DeviceFragment, and idling lets that
        // transaction commit.
        activity.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DeviceFragment);
    }

    @Test
    public void autoBoostSwitchAndCardFollowEachOther() {
        MainActivity activity = openHome();
        SwitchCompat autoBoost = activity.findViewById(R.id.active_auto_boost);
        View card = activity.findViewById(R.id.auto_boost_card);
        PreferencesManager pref = new PreferencesManager(context);
        // Auto-boost starts on with the card hidden. The card shows only while the switch is off.
        assertTrue(autoBoost.isChecked());
        assertEquals(View.GONE, card.getVisibility());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Switching off sets the preference to false, shows the card, disables AlarmReceiver and
        // leaves no alarm scheduled.
        autoBoost.setChecked(false);
        assertFalse(pref.getAutoBoostState());
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Switching on re-enables the receiver and schedules one repeating alarm every 5 × 60000 =
        // 300000 ms, which is five minutes.
        autoBoost.setChecked(true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(5 * 60000, alarms.getScheduledAlarms().get(0).getIntervalMs());
        // Switched off again so the dialog path below can be seen turning it back on.
        autoBoost.setChecked(false);

        // The active-now button asks through a dialog. Its positive button must set the preference
        // and the switch on and hide the card again.
        activity.findViewById(R.id.active_now).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pref.getAutoBoostState());
        assertTrue(autoBoost.isChecked());
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void buttonsOpenTheirScreensAndThePickerReloadsTheGrid() {
        MainActivity activity = openHome();
        // Both boost and ultraboost lead to RBProActi.
        activity.findViewById(R.id.boost).performClick();
        assertEquals(RBProActi.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ultraboost).performClick();
        assertEquals(RBProActi.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.continuous).performClick();
        assertEquals(ActivityContinuous.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.info_boost).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.boost_dialog_text), message.getText().toString());

        // The fab opens AppListActivity. Gamma is saved before the result comes back, and it is
        // the only row in this test.
        activity.findViewById(R.id.fab).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), picker.getComponent().getClassName());
        new SelectedApps("Gamma", "com.example.gamma", "01-03-2024", TestApps.iconBase64(), 0).save();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // A count of one shows that the grid was reloaded from the table after RESULT_OK.
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
