/*
 * Robolectric tests of the AddGame screen and of GamesAdapter. setUp registers three packages
 * through TestApps: a game with an installer package name, a plain user app and a system app. The
 * tests idle the main looper, read the shown names off the RecyclerView, and tap rows, the search
 * box and the tab buttons. They then check the list, the toggle icon and the rows in
 * GameDatabaseHelper.
 */
package com.lormebex.threehundredxgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormebex.threehundredxgame.Adapters.GamesAdapter;
import com.lormebex.threehundredxgame.activities.AddGame;
import com.lormebex.threehundredxgame.database.GameDatabaseHelper;
import com.lormebex.threehundredxgame.model.GameInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddGamesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestApps.install(context, "com.example.racer", "Zeta Racer", 0);
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        context.getPackageManager().setInstallerPackageName("com.example.racer", "com.android.vending");
        // Marks the racer package as a game, so it is the one row expected under the game tab.
        pm.getInternalMutablePackageInfo("com.example.racer").applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
        TestApps.install(context, "com.example.notes", "alpha notes", 0);
        // FLAG_SYSTEM makes this the app the list is expected to leave out.
        TestApps.install(context, "com.example.system", "System Thing", ApplicationInfo.FLAG_SYSTEM);
    }

    private static List<String> names(RecyclerView list) throws Exception {
        // Idling first lets pending posts and layout run, so the children read below match the
        // adapter's current data; only rows that have been laid out are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.appName)).getText().toString());
        }
        return names;
    }

    private static RecyclerView loadedList(AddGame activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.appListView);
        // Polls until an adapter is attached; until then the list has no rows to read.
        TestApps.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void listsAppsAndGamesAndFiltersByName() throws Exception {
        AddGame activity = Robolectric.buildActivity(AddGame.class).setup().get();
        RecyclerView list = loadedList(activity);
        List<String> all = names(list);
        // Lower-case alpha sorts before upper-case Zeta, which holds only if the order ignores
        // case.
        assertTrue(all.indexOf("alpha notes") < all.indexOf("Zeta Racer"));
        assertFalse(all.contains("System Thing"));

        EditText search = activity.findViewById(R.id.editTextBox);
        // The padding spaces and the lower case show that the search text is trimmed and matched
        // without regard to case.
        search.setText("  zeta ");
        assertEquals(List.of("Zeta Racer"), names(list));
        // The delete button clears the search and brings back the full list.
        activity.findViewById(R.id.delete).performClick();
        assertEquals(all, names(list));

        // The game tab swaps in a new adapter, so the test waits for the reference to change
        // rather than for it to be non-null.
        RecyclerView.Adapter before = list.getAdapter();
        activity.findViewById(R.id.rb_game).performClick();
        TestApps.waitFor(() -> list.getAdapter() != before);
        assertEquals(List.of("Zeta Racer"), names(list));
    }

    @Test
    public void searchBeforeTheLoadAndATabReloadLeaveTheShownListAlone() throws Exception {
        List<Runnable> loads = new ArrayList<>();
        // Loads are captured instead of run, so the test decides when each AsyncTask body
        // executes.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        AddGame activity = Robolectric.buildActivity(AddGame.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextBox)).setText("zeta");
        // The first load finishes only after the search text has been typed, and the shown list
        // still contains alpha notes, so that earlier text does not filter it.
        loads.get(0).run();
        RecyclerView list = activity.findViewById(R.id.appListView);
        assertTrue(names(list).contains("alpha notes"));
        int shown = list.getAdapter().getItemCount();

        activity.findViewById(R.id.rb_game).performClick();
        // Runs the load queued by the game-tab click only after the click has returned, so the tab
        // switch and its load are checked as separate steps.
        loads.get(1).run();
        assertEquals(shown, list.getAdapter().getItemCount());
        assertEquals(List.of("Zeta Racer"), names(list));
    }

    @Test
    public void tappingARowAddsThenRemovesTheGame() throws Exception {
        AddGame activity = Robolectric.buildActivity(AddGame.class).setup().get();
        RecyclerView list = loadedList(activity);
        int row = names(list).indexOf("Zeta Racer");
        ImageView toggle = list.getChildAt(row).findViewById(R.id.switch2);
        // The drawable's resource id tells selected from unselected; the row starts unselected
        // because the database is empty.
        assertEquals(R.drawable.icon_unselecteddd, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        GameDatabaseHelper db = new GameDatabaseHelper(context);

        // One row click inserts the package into the database and switches the icon.
        list.getChildAt(row).performClick();
        assertTrue(db.isPackageAvailable("com.example.racer"));
        assertEquals(R.drawable.icon_selected, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // A fresh AddGame instance shows the stored choice, so the selected state comes from the
        // database and not from the first activity.
        AddGame reopened = Robolectric.buildActivity(AddGame.class).setup().get();
        RecyclerView again = loadedList(reopened);
        ImageView shown = again.getChildAt(names(again).indexOf("Zeta Racer")).findViewById(R.id.switch2);
        assertEquals(R.drawable.icon_selected, shadowOf(shown.getDrawable()).getCreatedFromResId());

        // A second click on the same row removes the package and restores the unselected icon.
        list.getChildAt(row).performClick();
        assertFalse(db.isPackageAvailable("com.example.racer"));
        assertEquals(R.drawable.icon_unselecteddd, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void gamesGridShowsGamesAndReportsTheTappedPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<GameInfo> games = new ArrayList<>();
        // One game has a PNG data URI with its line breaks stripped and the other has an empty
        // icon string, so the grid is shown binding both forms.
        games.add(new GameInfo("Chess", "com.example.chess", "data:image/png;base64," + TestApps.iconBase64().replace("\n", "")));
        games.add(new GameInfo("Racer", "com.example.racer", ""));
        // A one-element array lets the lambda record the tapped position.
        int[] tapped = {-1};
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new LinearLayoutManager(activity));
        grid.setAdapter(new GamesAdapter(games, activity, position -> tapped[0] = position));
        activity.setContentView(grid);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Racer", ((TextView) grid.getChildAt(1).findViewById(R.id.appName)).getText().toString());
        grid.getChildAt(1).performClick();
        // The callback receives the adapter position, which is 1 for the second row.
        assertEquals(1, tapped[0]);
    }
}
