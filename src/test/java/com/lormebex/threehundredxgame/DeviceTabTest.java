/*
 * Robolectric tests of the Device tab in MainActivity and of the two overlay services it starts.
 * openDevice selects the second tab and idles the looper, so DeviceFragment is attached before any
 * view is looked up. The readout test sends a sticky battery broadcast and checks the text shown.
 * The switch tests set the overlay permission through ShadowSettings and flip a switch. They then
 * check the started or stopped service, the PreferencesManager state and, for the crosshair, the
 * window the service adds.
 */
package com.lormebex.threehundredxgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.appcompat.widget.SwitchCompat;

import com.lormebex.threehundredxgame.Preferences.PreferencesManager;
import com.lormebex.threehundredxgame.Service.FloatingViewServiceCrosshair;
import com.lormebex.threehundredxgame.Service.FloatingViewServiceFPS;
import com.lormebex.threehundredxgame.activities.MainActivity;
import com.lormebex.threehundredxgame.model.isOn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private MainActivity openDevice() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 1 is Device; selecting it makes MainActivity commit a new DeviceFragment into the
        // container, and idling lets that commit run.
        activity.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void deviceTabShowsTheReadouts() {
        // The broadcast is sent before the tab opens, so the sticky battery intent already exists
        // when the fragment is shown.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_HEALTH, 2)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        MainActivity activity = openDevice();
        // Health code 2 is BatteryManager.BATTERY_HEALTH_GOOD, which is shown as Good.
        assertEquals("Good", TestApps.text(activity, R.id.battery_health));
        // The temperature extra is in tenths of a degree, so 312 is shown as 31.2°C.
        assertEquals("31.2\u00B0C", TestApps.text(activity, R.id.battery_temperature));
        assertEquals("Li-ion", TestApps.text(activity, R.id.battery_technology));
        assertEquals(Build.MODEL, TestApps.text(activity, R.id.device_model));
        assertEquals("-1", TestApps.text(activity, R.id.device_version));
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), TestApps.text(activity, R.id.cpu_cores));
        // Values that depend on the emulated device are checked by format only: digits x digits,
        // or a dpi, v, MB or % affix.
        assertTrue(TestApps.text(activity, R.id.display_resolution).matches("\\d+x\\d+"));
        assertTrue(TestApps.text(activity, R.id.display_density).endsWith("dpi"));
        assertTrue(TestApps.text(activity, R.id.display_version).startsWith("v"));
        assertTrue(TestApps.text(activity, R.id.ram_total).endsWith("MB"));
        assertTrue(TestApps.text(activity, R.id.storage_free).endsWith("MB"));
        assertTrue(TestApps.text(activity, R.id.battery_level).endsWith("%"));
    }

    @Test
    public void crosshairSwitchStartsAndStopsTheOverlayService() {
        // With overlay permission granted, the switch starts the service directly instead of
        // asking first.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = openDevice();
        SwitchCompat crosshair = activity.findViewById(R.id.active_crosshair);
        PreferencesManager pref = new PreferencesManager(app);

        crosshair.setChecked(true);
        assertEquals(FloatingViewServiceCrosshair.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(pref.getCrosshairState());

        // Robolectric records the start intent without running the service, so the service is
        // built here to check the window it adds.
        ServiceController<FloatingViewServiceCrosshair> service =
                Robolectric.buildService(FloatingViewServiceCrosshair.class).create();
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windowManager.getViews().contains(service.get().mCrosshair));
        // The view's layout params are the ones passed to addView: an overlay window that lets
        // touches through.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.get().mCrosshair.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        // Destroying the service removes its view from the window manager.
        service.destroy();
        assertFalse(windowManager.getViews().contains(service.get().mCrosshair));

        // Unchecking the switch stops the service and clears the stored crosshair state.
        crosshair.setChecked(false);
        assertEquals(FloatingViewServiceCrosshair.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(pref.getCrosshairState());
    }

    @Test
    public void crosshairWithoutPermissionAsksAndReportsARefusal() {
        // Without overlay permission, checking the switch opens the manage-overlay settings screen
        // and starts no service.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = openDevice();
        SwitchCompat crosshair = activity.findViewById(R.id.active_crosshair);
        crosshair.setChecked(true);
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertNull(shadowOf(app).getNextStartedService());

        // A cancelled result from the settings screen, with the permission still refused, shows
        // Permission Denied, unchecks the switch and leaves the stored state false.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertFalse(crosshair.isChecked());
        assertFalse(new PreferencesManager(app).getCrosshairState());
    }

    @Test
    public void fpsSwitchStartsTheFpsService() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = openDevice();
        ((SwitchCompat) activity.findViewById(R.id.active_fps)).setChecked(true);
        assertEquals(FloatingViewServiceFPS.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(new PreferencesManager(app).getFPSState());
        // A new MainActivity reads the stored FPS state back into its switch.
        MainActivity reopened = openDevice();
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.active_fps)).isChecked());

        // The FPS count asks for every frame: frames then come only as the clock advances.
        ShadowChoreographer.setPaused(true);
        // Creating the FPS service sets the static isOn.isOn flag; the service is then destroyed
        // so it does not outlive the test.
        ServiceController<FloatingViewServiceFPS> service = Robolectric.buildService(FloatingViewServiceFPS.class).create();
        assertTrue(isOn.isOn);
        service.destroy();
    }
}
