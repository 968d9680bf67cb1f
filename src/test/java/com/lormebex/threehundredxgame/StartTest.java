/*
 * Follows the launch path through SplashActivity: the privacy panel and consent on first run, the
 * scan of installed apps into the AllApps table, and the hand-off to MainActivity with its two
 * tabs. The first-launch flag kept by PreferencesManager makes a later SplashActivity hide the
 * panel and open MainActivity after a short delay. Each test's second build therefore depends on
 * the consent given earlier in that test.
 */
package com.lormebex.threehundredxgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.lormebex.threehundredxgame.Preferences.PreferencesManager;
import com.lormebex.threehundredxgame.activities.MainActivity;
import com.lormebex.threehundredxgame.activities.SplashActivity;
import com.lormebex.threehundredxgame.model.AllApps;
import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchScansAppsThenLaterLaunchGoesStraightToMain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo resolved = context.getPackageManager().resolveActivity(launcher, 0);
        // The launcher intent must resolve to SplashActivity, so the manifest's entry point is
        // covered.
        assertEquals(SplashActivity.class.getName(), resolved.activityInfo.name);

        // Two launchable fake apps are installed. A flags value of 0 means neither is a system
        // app.
        TestApps.install(context, "com.example.alpha", "Alpha", 0);
        TestApps.install(context, "com.example.beta", "Beta", 0);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.privacy).getVisibility());
        ((CheckBox) splash.findViewById(R.id.checkbox)).setChecked(true);
        splash.findViewById(R.id.agree).performClick();

        // The scan and the start of MainActivity are not driven by the looper alone, so this polls
        // until the start is recorded.
        TestApps.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(2, mainActivity.tabLayout.getTabCount());
        assertEquals("Home", mainActivity.tabLayout.getTabAt(0).getText());
        assertEquals("Device", mainActivity.tabLayout.getTabAt(1).getText());
        // The rows are sorted by name, so alpha comes first. Each row keeps its package, its label
        // and a stored icon.
        List<AllApps> apps = SugarRecord.listAll(AllApps.class, "name ASC");
        assertEquals(2, apps.size());
        assertEquals("com.example.alpha", apps.get(0).getPackagename());
        assertEquals("Beta", apps.get(1).getName());
        assertNotNull(apps.get(1).getImage());

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.privacy).getVisibility());
        // Twenty milliseconds of looper time is enough for the delayed start when the app is not
        // on its first launch.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void untickedAgreeAsksAgainAndTheLinkAndBackWork() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The link opens an ACTION_VIEW intent.
        splash.findViewById(R.id.link).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(splash).getNextStartedActivity().getAction());

        // Agree with the box unticked shows a terms dialog. Its positive button has the same
        // effect as ticking the box, and it also clears the first-launch flag.
        splash.findViewById(R.id.agree).performClick();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApps.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new PreferencesManager(splash).isFirstTimeLaunch());

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back shows an exit dialog, and its positive button finishes the screen.
        again.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }
}
