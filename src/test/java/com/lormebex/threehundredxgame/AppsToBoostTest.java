/*
 * Robolectric tests of the boost picker, of the main grid of selected apps and of
 * AnimatedActivity, with Sugar ORM records as the store. AppListActivity lists AllApps rows, and
 * its add button moves the ticked rows into SelectedApps; a long click on the last grid entry
 * moves that entry back. AnimatedActivity is driven by advancing the main looper clock ten
 * seconds, after which it has either launched the package or returned RESULT_OK.
 */
package com.lormebex.threehundredxgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormebex.threehundredxgame.activities.AnimatedActivity;
import com.lormebex.threehundredxgame.activities.AppListActivity;
import com.lormebex.threehundredxgame.activities.MainActivity;
import com.lormebex.threehundredxgame.model.AllApps;
import com.lormebex.threehundredxgame.model.SelectedApps;
import com.orm.SugarContext;
import com.orm.SugarRecord;
import com.rey.material.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsToBoostTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // SugarContext.init must run before any save or listAll call in the tests below.
        SugarContext.init(context);
    }

    private static String nameAt(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.appName)).getText().toString();
    }

    private static CheckBox boxAt(RecyclerView list, int position) {
        return list.getChildAt(position).findViewById(R.id.checkbox);
    }

    @Test
    public void pickerSortsAndMovesTickedAppsIntoSelectedApps() {
        // Chess and Blocks share an icon text, so unticking Blocks must drop its own icon.
        new AllApps("Chess", "com.example.chess", "03-01-2020", TestApps.iconBase64()).save();
        // The dates run opposite to the names, so sorting by name puts Arcade first, while the
        // spinner's second choice puts Blocks first.
        new AllApps("Arcade", "com.example.arcade", "02-01-2020", TestApps.iconBase64().trim()).save();
        new AllApps("Blocks", "com.example.blocks", "01-01-2020", TestApps.iconBase64()).save();
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        // Idling lets the activity load and bind its list before any row is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.install_apps_list);
        assertEquals("Arcade", nameAt(list, 0));
        assertEquals("Chess", nameAt(list, 2));
        // Ticks Chess and then Arcade; these ticks must survive the re-sort below.
        boxAt(list, 2).setChecked(true);
        boxAt(list, 0).setChecked(true);

        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // After the re-sort, Blocks leads unticked while Arcade and Chess keep their ticks,
        // because AppsAdapter takes each box's state from the activity's idList and not from the
        // recycled row.
        assertEquals("Blocks", nameAt(list, 0));
        assertEquals("Chess", nameAt(list, 2));
        assertFalse(boxAt(list, 0).isChecked());
        assertTrue(boxAt(list, 1).isChecked());
        assertTrue(boxAt(list, 2).isChecked());

        // Ticking and then unticking Blocks leaves only Arcade and Chess picked.
        boxAt(list, 0).setChecked(true);
        boxAt(list, 0).setChecked(false);
        activity.findViewById(R.id.add_app).performClick();

        // The add button finishes the activity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        List<SelectedApps> selected = SugarRecord.listAll(SelectedApps.class, "name ASC");
        assertEquals(2, selected.size());
        assertEquals("Arcade", selected.get(0).getName());
        // Each moved row keeps its own icon text: trimmed for Arcade and untrimmed for Chess.
        assertEquals(TestApps.iconBase64().trim(), selected.get(0).getImage());
        assertEquals("com.example.chess", selected.get(1).getPackagename());
        assertEquals(TestApps.iconBase64(), selected.get(1).getImage());
        List<AllApps> left = SugarRecord.listAll(AllApps.class);
        // Moved rows leave AllApps, so only Blocks remains there.
        assertEquals(1, left.size());
        assertEquals("Blocks", left.get(0).getName());
    }

    @Test
    public void upActsAsBack() {
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        // A menu item with android.R.id.home is what the toolbar's up arrow delivers.
        MenuItem home = new RoboMenuItem(android.R.id.home);
        activity.onOptionsItemSelected(home);
        assertTrue(activity.isFinishing());
    }

    /**
     * Saves two SelectedApps rows and opens MainActivity; the array hands the activity back to the
     * caller along with the grid that is returned.
     */
    private RecyclerView gridWithTwoApps(MainActivity[] holder) {
        new SelectedApps("Alpha", "com.example.alpha", "01-01-2024", TestApps.iconBase64(), 0).save();
        new SelectedApps("Beta", "com.example.beta", "01-02-2024", TestApps.iconBase64(), 0).save();
        holder[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return holder[0].findViewById(R.id.recycler);
    }

    @Test
    public void tappingAGridAppOpensAnimatedActivityWithIconAndPackage() {
        MainActivity[] main = new MainActivity[1];
        RecyclerView grid = gridWithTwoApps(main);
        // Tapping the second cell starts AnimatedActivity with that app's package under PACKAGE
        // and an icon under IMAGE.
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(AnimatedActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.example.beta", intent.getStringExtra("PACKAGE"));
        assertNotNull(intent.getStringExtra("IMAGE"));
    }

    @Test
    public void onlyTheLastGridAppCanBeRemoved() {
        MainActivity[] main = new MainActivity[1];
        RecyclerView grid = gridWithTwoApps(main);
        // A long click on a cell other than the last is consumed but only shows a toast: nothing
        // is removed and no activity starts.
        assertTrue(grid.getChildAt(0).performLongClick());
        assertEquals("Apps can only be removed from end", ShadowToast.getTextOfLatestToast());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertNull(shadowOf(main[0]).getNextStartedActivity());

        // A long click on the last cell deletes its SelectedApps row and puts it back as an
        // AllApps row with the same package.
        grid.getChildAt(1).performLongClick();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(1, SugarRecord.count(SelectedApps.class));
        List<AllApps> back = SugarRecord.listAll(AllApps.class);
        assertEquals("com.example.beta", back.get(0).getPackagename());
    }

    @Test
    public void animatedActivityLaunchesThePackageAtTheEndOfItsChain() {
        TestApps.install(context, "com.example.alpha", "Alpha", 0);
        // IMAGE here is a drawable name, ic_ram, which the activity resolves to R.drawable.ic_ram
        // for the logo.
        Intent intent = new Intent(context, AnimatedActivity.class)
                .putExtra("PACKAGE", "com.example.alpha").putExtra("IMAGE", "ic_ram");
        AnimatedActivity activity = Robolectric.buildActivity(AnimatedActivity.class, intent).setup().get();
        assertEquals(R.drawable.ic_ram,
                shadowOf(((ImageView) activity.findViewById(R.id.animated_logo)).getDrawable()).getCreatedFromResId());

        // Ten seconds of looper time takes the animation chain to its end, so the launch intent
        // and the finish can be checked afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.alpha", launched.getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void animatedActivityWithAPackageThatCannotLaunchReturnsOk() {
        // com.example.gone is never registered, so the package manager has no launch intent for
        // it.
        Intent intent = new Intent(context, AnimatedActivity.class).putExtra("PACKAGE", "com.example.gone");
        ActivityController<AnimatedActivity> controller = Robolectric.buildActivity(AnimatedActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AnimatedActivity activity = controller.get();
        // With nothing to launch, no activity starts and the result is still RESULT_OK.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void animatedActivityWithoutPackageReturnsOk() {
        ActivityController<AnimatedActivity> controller = Robolectric.buildActivity(AnimatedActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AnimatedActivity activity = controller.get();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Without a PACKAGE extra, the result intent carries result set to OK and the activity
        // finishes.
        assertEquals("OK", shadowOf(activity).getResultIntent().getStringExtra("result"));
        assertTrue(activity.isFinishing());
    }
}
