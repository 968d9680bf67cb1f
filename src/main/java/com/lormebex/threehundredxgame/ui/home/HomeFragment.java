/*
 * Builds the home screen: a RAM-usage arc, storage, battery and temperature readouts, a
 * four-column grid of apps saved in the Sugar database, and buttons that open the boost screens or
 * toggle auto boost. onCreateView starts Sugar first, then init finds the views, attaches
 * listeners and fills the readouts, and initRecycler loads the saved apps. The fields set in init
 * (pref, progress, autoBoost, cardView) are shared later by the click, checked-change and dialog
 * handlers, so those handlers rely on init having run. After the app picker returns,
 * onActivityResult reloads the grid.
 */
package com.lormebex.threehundredxgame.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lormebex.threehundredxgame.ActivityContinuous;
import com.lormebex.threehundredxgame.Adapters.PackageAdapter;
import com.lormebex.threehundredxgame.Preferences.PreferencesManager;
import com.lormebex.threehundredxgame.R;
import com.lormebex.threehundredxgame.activities.AppListActivity;
import com.lormebex.threehundredxgame.booster.RBProActi;
import com.lormebex.threehundredxgame.model.SelectedApps;
import com.lormebex.threehundredxgame.receivers.AlarmReceiver;
import com.orm.SugarContext;
import com.orm.SugarRecord;

import java.util.List;
import java.util.Random;

public class HomeFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The RAM and storage selectors use the same values 0, 1 and 2, so which one a number means
     * depends on whether it goes to getRAM or getStorage.
     */
    public static final int FREE_RAM = 2;
    public static final int USED_RAM = 1;
    public static final int TOTAL_RAM = 0;
    public static final int FREE_STORAGE = 2;
    public static final int USED_STORAGE = 1;
    public static final int TOTAL_STORAGE = 0;
    public HomeFragment mHomeFragment;
    public PreferencesManager pref;

    public Button activeNow;
    public SwitchCompat autoBoost;
    public FloatingActionButton fab;
    public ArcProgress progress;
    public TextView temperature;
    public CardView cardView;

    @SuppressLint("WrongConstant")
    private void Raminfo() {
        ActivityManager activityManager = (ActivityManager) requireActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        int total = (int) (memoryInfo.totalMem / 1048000L);
        int free = (int) (memoryInfo.availMem / 1020000L);
        int used = (int) (memoryInfo.totalMem / 1048000L - free);

        if (progress != null) {
            progress.setMax(total);
            progress.setProgress(used);
        }
    }


    /**
     * show dialog for  auto boost
     */
    private void autoBoostCardDialog() {
        new AlertDialog.Builder(requireActivity())
                .setTitle("Permission Request")
                .setMessage(R.string.auto_boost_card_dialog_text)
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    // The positive button saves the enabled state and ticks the switch. If the
                    // switch was off, ticking it also runs onCheckedChanged, which hides the card
                    // and sets the alarm too.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        pref.setAutoBoostState(true);
                        autoBoost.setChecked(true);
                        cardView.setVisibility(View.GONE);
                        setAlarm(true);

                    }
                }).show();
    }

    private void autoBoostDialog() {
        new AlertDialog.Builder(requireContext())
                .setTitle("What is Auto Mode ?")
                .setMessage(R.string.auto_boost_dialog_text)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private void boostAppsDialog() {
        new AlertDialog.Builder(requireContext())
                .setTitle("Boost Games")
                .setMessage(R.string.boost_apps_dialog_text)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    private void boostDialog() {
        new AlertDialog.Builder(requireContext())
                .setTitle("Boost Button")
                .setMessage(R.string.boost_dialog_text)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * get battery percentage value from current device
     *
     * @return battery percentage
     */
    private String getBatteryPercentage() {
        // BATTERY_PROPERTY_CAPACITY is the charge level in percent, so a value of 76 is shown as
        // "76%".
        BatteryManager bm = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) + "%";
    }

    private String getRAM(int memoryType) {
        final ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // A memoryType other than 0, 1 or 2 leaves this default, so the method returns "0".
        String result = "0";
        if (memoryType == TOTAL_RAM) {
            // Values are divided by 1,000,000 and shown with no decimals, so a totalMem of
            // 3,950,000,000 bytes becomes "3950MB".
            result = String.format("%.0f", memoryInfo.totalMem / 1000000f) + "MB";
        }
        if (memoryType == USED_RAM) {
            result = String.format("%.0f", (memoryInfo.totalMem - memoryInfo.availMem) / 1000000f) + "MB";
        }
        if (memoryType == FREE_RAM) {
            result = String.format("%.0f", memoryInfo.availMem / 1000000f) + "MB";
        }
        return result;
    }

    private String getStorage(int storageType) {
        // Sizes refer to the file system holding the primary external storage directory.
        StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // storage types
        if (storageType == FREE_STORAGE) {
            // Sizes here are divided by 1,048,576. For example, 2,147,483,648 available bytes
            // gives "2048MB".
            return stats.getAvailableBytes() / 1048576L + "MB";
        } else if (storageType == TOTAL_STORAGE) {
            return stats.getBlockSizeLong() * stats.getBlockCountLong() / 1048576L + "MB";
        } else if (storageType == USED_STORAGE) {
            // Used space is total MB minus free MB. Each part is rounded down on its own before
            // the subtraction, so the result can differ by one from rounding the exact difference.
            return (stats.getBlockSizeLong() * stats.getBlockCountLong()) / 1048576L - stats.getAvailableBytes() / 1048576L + "MB";
        } else {
            // Any other selector returns "-1" rather than a size.
            return "-1";

        }
    }

    /**
     * show battery temperature
     */
    private void getSystemTemperature() {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        final BroadcastReceiver broadcastreceiver = new BroadcastReceiver() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onReceive(Context arg0, Intent intent) {
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 is shown as 31.2°C.
                // If the extra is missing, the default 0 shows as 0.0°C.
                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                temperature.setText((float) temp / 10 + "\u00B0C");
            }
        };
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the latest battery
        // intent to onReceive without waiting for a new change.
        requireActivity().registerReceiver(broadcastreceiver, intentfilter);
        // The receiver is removed 10 ms later, so the text shows the temperature from roughly the
        // moment of registration and is not kept live.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                requireActivity().unregisterReceiver(broadcastreceiver);
            }
        }, 10);
    }

    private int getUsedRAM() {
        final ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // The free share is computed in float and then truncated. For example, 1.5 GB available of
        // 4 GB gives 37.5, which becomes 37, so the method returns 63.
        int freeRAMPercentage = (int) (((float) memoryInfo.availMem / memoryInfo.totalMem) * 100);
        return 100 - freeRAMPercentage;
    }

    private void init(View view) {
        //init pref manager
        pref = new PreferencesManager(getContext());


        // setup fab listener
        fab = view.findViewById(R.id.fab);
        // This fragment is the single click listener for every button wired here; onClick tells
        // them apart by view id.
        fab.setOnClickListener(this);

        progress = view.findViewById(R.id.arc_progress);
        activeNow = view.findViewById(R.id.active_now);
        // This first value is replaced further down once the random offset is applied.
        progress.setProgress(getUsedRAM());
        activeNow.setOnClickListener(this);
        temperature = view.findViewById(R.id.temperature);
        autoBoost = view.findViewById(R.id.active_auto_boost);
        // The listener is attached before the saved auto-boost state is applied below. Calling
        // setChecked(true) on an unchecked switch therefore runs onCheckedChanged, which uses pref
        // and cardView, so both must be set by then.
        autoBoost.setOnCheckedChangeListener(this);
        Button boost = view.findViewById(R.id.boost);
        Button ultraBoost = view.findViewById(R.id.ultraboost);
        Button continuous = view.findViewById(R.id.continuous);
        boost.setOnClickListener(this);
        ultraBoost.setOnClickListener(this);
        continuous.setOnClickListener(this);
        ImageButton infoBoost = view.findViewById(R.id.info_boost);
        ImageButton infoAutoBoost = view.findViewById(R.id.info_auto_boost);
        ImageButton infoBoostApps = view.findViewById(R.id.info_boost_apps);
        infoBoost.setOnClickListener(this);
        infoAutoBoost.setOnClickListener(this);
        infoBoostApps.setOnClickListener(this);
        cardView = view.findViewById(R.id.auto_boost_card);


        TextView free = view.findViewById(R.id.storage_free);
        free.setText(getStorage(FREE_STORAGE));
        TextView used = view.findViewById(R.id.storage_used);
        used.setText(getStorage(USED_STORAGE));
        TextView total = view.findViewById(R.id.storage_total);
        total.setText(getStorage(TOTAL_STORAGE));
        TextView battery = view.findViewById(R.id.battery_level);
        battery.setText(getBatteryPercentage());
        TextView ram_free = view.findViewById(R.id.ram_free);
        ram_free.setText(getRAM(FREE_RAM));
        getSystemTemperature();

        final ActivityManager activityManager = (ActivityManager) requireContext().getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        int freeRAMPercentage = (int) (((float) memoryInfo.availMem / memoryInfo.totalMem) * 100);

        // Subtracts a random 0 to 3 from the used percentage. For example, 63 used shows as
        // somewhere from 60 to 63.
        progress.setProgress((100 - freeRAMPercentage) - new Random().nextInt(4));

        /*
         * check auto boost state
         * if its not active
         * show card for activating it
         */
        if (pref.getAutoBoostState()) {
            pref.setAutoBoostState(true);
            autoBoost.setChecked(true);
            setAlarm(true);
        } else {
            setAlarm(false);
            cardView.setVisibility(View.VISIBLE);
        }
    }

    private void initRecycler(View view) {

        // Four columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        RecyclerView mRecycler = view.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(layoutManager);
        // Reads every SelectedApps row through Sugar, which onCreateView must have started first.
        // An empty table gives an empty grid.
        final List<SelectedApps> selectedApps = SugarRecord.listAll(SelectedApps.class);
        // A new adapter is built on each call, so reloading replaces the whole list instead of
        // updating it in place.
        PackageAdapter mPackageAdapter = new PackageAdapter(getActivity(), selectedApps);
        mRecycler.setAdapter(mPackageAdapter);

    }


    public int getRandom() {
        // Math.random() * 10 lies in [0, 10) and the cast keeps 0 to 9, so the result is always
        // between 48 and 57.
        return (((int) (Math.random() * 10)) + 48);
    }


    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code used when the floating button opens AppListActivity. The grid is
        // rebuilt only if that screen returns RESULT_OK.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                initRecycler(requireView());
            }
        }
        // For request 1235 the arc is set to getRandom(), a number from 48 to 57.
        if (requestCode == 1235) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) requireContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            progress.setProgress(getRandom());
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the auto-boost switch is handled; any other button id falls through with no effect.
        switch (buttonView.getId()) {
            case R.id.active_auto_boost:
                // The saved preference and the card's visibility follow the switch: the card shows
                // only while auto boost is off.
                if (autoBoost.isChecked()) {
                    pref.setAutoBoostState(true);
                    cardView.setVisibility(View.GONE);
                } else {
                    pref.setAutoBoostState(false);
                    cardView.setVisibility(View.VISIBLE);
                }
                // The alarm follows the switch too: set while on, cancelled while off.
                setAlarm(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.fab:
                // The request code 101 is what onActivityResult checks to decide whether to reload
                // the grid.
                startActivityForResult(new Intent(getContext(), AppListActivity.class), 101);
                break;
            case R.id.active_now:
                autoBoostCardDialog();
                break;
            case R.id.info_auto_boost:
                autoBoostDialog();
                break;
            case R.id.info_boost_apps:
                boostAppsDialog();
                break;
            case R.id.info_boost:
                boostDialog();
                break;
            // The boost and ultra boost buttons open the same activity with the same intent.
            case R.id.boost:
                i = new Intent(getActivity(), RBProActi.class);
                startActivity(i);
                break;
            case R.id.ultraboost:
                i = new Intent(getActivity(), RBProActi.class);
                startActivity(i);
                break;
            case R.id.continuous:
                Intent activity = new Intent(getActivity(), ActivityContinuous.class);
                startActivity(activity);
                break;

        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, since the fragment manager
        // adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        //init SugarManager instance for list
        SugarContext.init(requireActivity());
        mHomeFragment = this;
        // init must come before initRecycler only for the field setup. The two methods otherwise
        // work on separate views.
        init(view);
        initRecycler(view);
        return view;
    }

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public void onRefresh() {
        // requireView throws if the fragment has no view yet, so this refresh only works while the
        // view exists.
        initRecycler(requireView());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setAlarm(boolean enable) {

        Intent alarmIntent = new Intent(getActivity(), AlarmReceiver.class);
        PackageManager pm = requireContext().getPackageManager();
        ComponentName name = new ComponentName(getContext(), AlarmReceiver.class);

        // The fixed request code 1 and the same target class make each call produce a
        // PendingIntent that matches the previous one. This lets cancel remove an alarm set by an
        // earlier call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 1, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);
        PreferencesManager pf = new PreferencesManager(getActivity());
        // The boost time preference is parsed as whole minutes. A value that is not a valid long
        // makes parseLong throw NumberFormatException.
        long minutes = Long.parseLong(pf.getBoostTime());
        // Converts minutes to milliseconds; for example, "15" gives 900,000.
        long interval = minutes * 60000;

        if (enable) {
            // The receiver component is enabled so alarm broadcasts reach AlarmReceiver.
            // DONT_KILL_APP keeps the running app alive during the change.
            pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            if (alarmManager != null && pendingIntent != null) {
                // Cancelling first means repeated calls leave only one repeating alarm. The first
                // one fires one interval after now, and they keep firing during sleep because of
                // ELAPSED_REALTIME_WAKEUP.
                alarmManager.cancel(pendingIntent);
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
            }

        } else {
            // Disabling the component stops AlarmReceiver from getting broadcasts, and the cancel
            // below also removes any pending repeat.
            pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            if (alarmManager != null && pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }




}
