/*
 * Shows a one-time snapshot of device information alongside two overlay toggles. init fills each
 * text view once, from Build, /proc/cpuinfo, ActivityManager, display metrics, StatFs and
 * BatteryManager, so the numbers stay as they were when the view was created. The crosshair and
 * FPS switches are restored from PreferencesManager. Toggling a switch without the overlay
 * permission sends the user to the system settings screen, and the outcome returns through
 * onActivityResult with request code 0 or 1. Once the permission is granted, the switch state is
 * saved and the matching floating-view service is started or stopped.
 */
package com.lormebex.threehundredxgame.ui.device;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.lormebex.threehundredxgame.Preferences.PreferencesManager;
import com.lormebex.threehundredxgame.R;
import com.lormebex.threehundredxgame.Service.FloatingViewServiceCrosshair;
import com.lormebex.threehundredxgame.Service.FloatingViewServiceFPS;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DeviceFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    /**
     * Selector values for getRAM; the storage constants reuse 0 to 2 because getStorage has its
     * own switch.
     */
    public static final int TOTAL_RAM = 0;
    public static final int USED_RAM = 1;
    public static final int FREE_RAM = 2;
    public static final int TOTAL_STORAGE = 0;
    public static final int USED_STORAGE = 1;
    public static final int FREE_STORAGE = 2;
    /**
     * These are fields because the battery receiver fills them after init has returned.
     */
    public TextView battery_health, battery_temperature, battery_technology;
    /**
     * Kept as fields so the toggle handlers and onActivityResult can rewrite their checked state.
     */
    public SwitchCompat crosshair, fps;
    public PreferencesManager pref;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        init(view);
        return view;
    }

    private void init(View view){
        // Provides the saved switch states read below and written by the toggle handlers.
        pref = new PreferencesManager(getContext());
        view.findViewById(R.id.info_crosshair).setOnClickListener(this);
        crosshair = view.findViewById(R.id.active_crosshair);
        // setChecked runs before the listener is attached, so restoring the saved state does not
        // call crosshairActive.
        crosshair.setChecked(pref.getCrosshairState());
        crosshair.setOnCheckedChangeListener(this);

        view.findViewById(R.id.info_fps).setOnClickListener(this);
        // Restored the same way as crosshair, before the listener is attached.
        fps = view.findViewById(R.id.active_fps);
        fps.setChecked(pref.getFPSState());
        fps.setOnCheckedChangeListener(this);

        TextView deviceModel = view.findViewById(R.id.device_model);
        deviceModel.setText(Build.MODEL);
        TextView deviceVersion = view.findViewById(R.id.device_version);
        deviceVersion.setText(getAndroidName(Build.VERSION.SDK_INT));


        TextView CPUModel = view.findViewById(R.id.cpu_model);
        // If /proc/cpuinfo has no Hardware line, the map returns null and the label shows empty
        // text; on IOException the label keeps its layout text.
        try {
            CPUModel.setText(getCPUName().get("Hardware"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        TextView CPUCores = view.findViewById(R.id.cpu_cores);
        CPUCores.setText(getCPUCores());


        TextView GPUVersion = view.findViewById(R.id.display_version);
        GPUVersion.setText(getOpenGLVersion());

        TextView GPUResolution = view.findViewById(R.id.display_resolution);
        GPUResolution.setText(getScreenSize());

        TextView GPUDensity = view.findViewById(R.id.display_density);
        GPUDensity.setText(getDisplayDensity());


        // Each getRAM call queries ActivityManager again, so free, used and total come from three
        // separate snapshots.
        TextView RAMFree = view.findViewById(R.id.ram_free);
        RAMFree.setText(getRAM(FREE_RAM));
        TextView RAMUsed = view.findViewById(R.id.ram_usage);
        RAMUsed.setText(getRAM(USED_RAM));
        TextView RAMTotal = view.findViewById(R.id.ram_total);
        RAMTotal.setText(getRAM(TOTAL_RAM));

        // Each getStorage call builds a new StatFs, so the three values are measured separately.
        TextView StorageFree = view.findViewById(R.id.storage_free);
        StorageFree.setText(getStorage(FREE_STORAGE));
        TextView StorageUsed = view.findViewById(R.id.storage_used);
        StorageUsed.setText(getStorage(USED_STORAGE));
        TextView StorageTotal = view.findViewById(R.id.storage_total);
        StorageTotal.setText(getStorage(TOTAL_STORAGE));



        TextView batteryLevel = view.findViewById(R.id.battery_level);
        // The charge level is read synchronously; health, temperature and technology arrive later
        // through the receiver that getBatteryStats registers.
        batteryLevel.setText(getBatteryPercentage());
        battery_health = view.findViewById(R.id.battery_health);
        battery_temperature = view.findViewById(R.id.battery_temperature);
        battery_technology = view.findViewById(R.id.battery_technology);

        getBatteryStats();
    }

    /**
     * Maps SDK levels from Jelly Bean through Q to the release number users see. For example,
     * Build.VERSION_CODES.P (28) gives "9", and any level outside that list, older or newer, gives
     * "-1".
     */
    private String getAndroidName(int sdkInt){
        String name;
        switch (sdkInt){
            case Build.VERSION_CODES.JELLY_BEAN:
                name = "4.1";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                name = "4.2";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                name = "4.3";
                break;
            case Build.VERSION_CODES.KITKAT:
                name = "4.4";
                break;
            case Build.VERSION_CODES.LOLLIPOP:
                name = "5.0";
                break;
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                name = "5.1";
                break;
            case Build.VERSION_CODES.M:
                name = "6.0";
                break;
            case Build.VERSION_CODES.N:
                name = "7.0";
                break;
            case Build.VERSION_CODES.N_MR1:
                name = "7.1";
                break;
            case Build.VERSION_CODES.O:
                name = "8.0.0";
                break;
            case Build.VERSION_CODES.O_MR1:
                name = "8.1.0";
                break;
            case Build.VERSION_CODES.P:
                name = "9";
                break;
            case Build.VERSION_CODES.Q:
                name = "10";
                break;
            default:
                name = "-1";
                break;
        }
        return name;
    }

    /**
     * Parses the "key : value" lines of /proc/cpuinfo into a map. Keys are trimmed and their
     * spaces turned into underscores, so "model name" becomes model_name, which is then renamed
     * cpu_model; that key's value has runs of whitespace collapsed to one space. A later line
     * overwrites an earlier one with the same key, so per-core keys such as processor keep only
     * the last core's value.
     */
    public static Map<String, String> getCPUName() throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

       Map<String, String> s = new HashMap<>();
       String line;
       while ((line = reader.readLine()) != null) {
           // Splits on every colon and keeps only pair[1], so text after a second colon in a value
           // is not stored. A line with no colon, or one that ends right at the colon, splits into
           // one part and is skipped.
           String[] pair = line.split(":");
           if (pair.length > 1) {
                String key = pair[0].trim().replace(" ", "_");
                if (key.equals("model_name"))
                    key = "cpu_model";

                String value = pair[1].trim();
                if (key.equals("cpu_model"))
                    value = value.replaceAll("\\s+", " ");

                s.put(key, value);
           }
       }
       reader.close();
       return s;
    }

    private String getCPUCores(){
        // Returned as a decimal string so it can go straight into setText.
        int i = Runtime.getRuntime().availableProcessors();
        return i+"";
    }

    private String getOpenGLVersion(){
        ActivityManager manager = (ActivityManager) requireContext().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = manager.getDeviceConfigurationInfo();
        // getGlEsVersion gives the device's OpenGL ES version as text such as "3.2", so the label
        // reads "v3.2".
        String OpenGLVersion = "v" + info.getGlEsVersion();
        return OpenGLVersion;
    }

    /**
     * getSize reports the area available to the app in pixels, which can leave out system
     * decorations and be smaller than the physical panel. The result is formatted as width x
     * height, e.g. "1080x2160".
     */
    private String getScreenSize(){
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int display_width = size.x;
        int display_height = size.y;

        return display_width+"x"+display_height;
    }

    private String getDisplayDensity(){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // densityDpi is the logical screen density, e.g. 440 gives "440dpi".
        int density = displayMetrics.densityDpi;

        return density+"dpi";
    }

    /**
     * Divides bytes by 1,000,000 (decimal MB) and rounds with %.0f. For example, a totalMem of
     * 3,900,000,000 gives "3900MB". Used memory is totalMem minus availMem, and an unknown
     * selector returns "0".
     */
    private String getRAM(int requestType){
        String output ;
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        switch (requestType){
            case TOTAL_RAM:
                output = new StringBuilder().append(String.format("%.0f", memoryInfo.totalMem / 1000000f)).append("MB").toString();
                break;
            case FREE_RAM:
                output = new StringBuilder().append(String.format("%.0f", memoryInfo.availMem / 1000000f)).append("MB").toString();
                break;
            case USED_RAM:
                output = new StringBuilder().append(String.format("%.0f", (memoryInfo.totalMem-memoryInfo.availMem) / 1000000f)).append("MB").toString();
                break;
            default:
                output = "0";


        }
        return output;

    }

    /**
     * Measures the volume that holds the primary external storage directory and divides by
     * 1024*1024 (binary MB), unlike getRAM's decimal MB. Used storage is total MB minus available
     * MB, each truncated first. For example, 64,000,000,000 total bytes with 10,000,000,000 free
     * gives 61035 - 9536 = 51499MB. Unknown selectors return "-1".
     */
    private String getStorage(int requestType){
        String output;
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        switch (requestType){
            case TOTAL_STORAGE:
                long blockSize = statFs.getBlockSizeLong();
                // The product is computed in long, so volumes above 2 GB do not overflow.
                long totalStorage = statFs.getBlockCountLong() * blockSize;
                output = new StringBuilder().append(totalStorage / (1024 * 1024)).append("MB").toString();
                break;
            case FREE_STORAGE:
                output =  new StringBuilder().append(statFs.getAvailableBytes() / (1024 * 1024)).append("MB").toString();
                break;
            case USED_STORAGE:
                long blockSize2 = statFs.getBlockSizeLong();
                long totalStorage2 = statFs.getBlockCountLong() * blockSize2;
                output =  new StringBuilder().append(totalStorage2 / (1024 * 1024) - statFs.getAvailableBytes() / (1024 * 1024)).append("MB").toString();
                break;
            default:
                output = "-1";
        }

        return output;
    }

    private String getBatteryPercentage(){
        BatteryManager batteryManager = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a whole percentage, so 76 gives
        // "76%".
        int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        return new StringBuilder().append(batteryLevel).append("%").toString();
    }

    /**
     * Registers a receiver for ACTION_BATTERY_CHANGED. Because that broadcast is sticky,
     * registering hands the receiver the last battery state, which fills the three battery labels.
     * A posted Runnable removes the receiver 10 ms later, so battery changes after that point are
     * not shown.
     */
    private void getBatteryStats(){
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 becomes 31.5°C; a
                // missing extra defaults to 0 and shows 0.0°C.
                final float temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0F;
                battery_temperature.setText(temperature + "°C");

                // A missing extra defaults to 0, which matches no health constant, so
                // getBatteryHealth returns "-1".
                final int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                battery_health.setText(getBatteryHealth(health));

                // getStringExtra returns null when the extra is absent, which leaves the label
                // empty.
                final String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                battery_technology.setText(technology);
            }
        };
        requireActivity().registerReceiver(batteryReceiver, ifilter);

        // new Handler() binds to the calling thread's looper, here the main thread, so run()
        // executes on the UI thread after the delay.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requireActivity().unregisterReceiver(batteryReceiver);
            }
        }, 10);
    }

    /**
     * Maps the BatteryManager BATTERY_HEALTH constants to text; any other value returns "-1".
     */
    private String getBatteryHealth(int level){
        String output ;

        switch (level){
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                output = "Unknown";
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                output = "Good";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                output = "Over heated";
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                output = "Dead";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                output = "Over voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                output = "Unspecified Failure";
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                output = "Cold";
                break;
            default:
                output = "-1";
                break;
        }
        return output;

    }

    /**
     * Handles the return from the overlay-permission settings screen: request code 0 belongs to
     * the crosshair switch and 1 to the FPS switch. Each switch is set with its listener detached
     * so the update does not re-enter crosshairActive or fpsActive. On a grant the state is saved
     * and the overlay started; on a refusal the switch is unchecked, nothing is saved and a toast
     * is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // The permission is checked again here instead of relying on resultCode.
                if (Settings.canDrawOverlays(getContext())) {
                    crosshair.setOnCheckedChangeListener(null);
                    crosshair.setChecked(true);
                    crosshair.setOnCheckedChangeListener(this);
                    pref.setCrosshairState(true);
                    mOverlayCrosshair(true);
                } else {
                    crosshair.setOnCheckedChangeListener(null);
                    crosshair.setChecked(false);
                    crosshair.setOnCheckedChangeListener(this);
                    Toast.makeText(getContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                if (Settings.canDrawOverlays(getContext())) {
                    fps.setOnCheckedChangeListener(null);
                    fps.setChecked(true);
                    fps.setOnCheckedChangeListener(this);
                    pref.setFPSState(true);
                    mOverlayFPS(true);
                } else {
                    fps.setOnCheckedChangeListener(null);
                    fps.setChecked(false);
                    fps.setOnCheckedChangeListener(this);
                    Toast.makeText(getContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Called from onCheckedChanged after the switch has already flipped, so isChecked holds the
     * value the user just chose. Without the permission it only opens the settings screen with
     * request code 0 and leaves the rest to onActivityResult, and meanwhile the switch stays as
     * the user left it. With the permission it saves that value and starts or stops the crosshair
     * service to match.
     */
    private void crosshairActive() {
        boolean state;
        if (!Settings.canDrawOverlays(getContext())) {
            // The package: URI makes the settings screen open on this app's own entry.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName())), 0);
        } else if (Settings.canDrawOverlays(getContext()) && !crosshair.isChecked()) {
            state = false;
            // The listener is detached around setChecked so this call cannot re-enter
            // onCheckedChanged.
            crosshair.setOnCheckedChangeListener(null);
            crosshair.setChecked(state);
            pref.setCrosshairState(state);
            crosshair.setOnCheckedChangeListener(this);
            mOverlayCrosshair(state);
        } else if (Settings.canDrawOverlays(getContext()) && crosshair.isChecked()) {
            state = true;
            crosshair.setOnCheckedChangeListener(null);
            crosshair.setChecked(state);
            pref.setCrosshairState(state);
            crosshair.setOnCheckedChangeListener(this);
            mOverlayCrosshair(state);
        }
    }

    /**
     * Info dialog; the OK handler does nothing because the positive button dismisses the dialog on
     * its own.
     */
    private void crosshairDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle("Crosshair")
                .setMessage(R.string.crosshair_dialog_text)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * startService and stopService act on the single instance of the service class, so starting it
     * again does not create a second instance.
     */
    private void mOverlayCrosshair(boolean state) {
        if (state) {
            requireActivity().startService(new Intent(getActivity(), FloatingViewServiceCrosshair.class));
        } else {
            requireActivity().stopService(new Intent(getActivity(), FloatingViewServiceCrosshair.class));
        }
    }


    /**
     * Same flow as crosshairActive but for the FPS switch, using request code 1 so that
     * onActivityResult can tell the two permission requests apart.
     */
    private void fpsActive() {
        boolean state;
        if (!Settings.canDrawOverlays(getContext())) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName())), 1);
        } else if (Settings.canDrawOverlays(getContext()) && !fps.isChecked()) {
            state = false;
            fps.setOnCheckedChangeListener(null);
            fps.setChecked(state);
            pref.setFPSState(state);
            fps.setOnCheckedChangeListener(this);
            mOverlayFPS(state);
        } else if (Settings.canDrawOverlays(getContext()) && fps.isChecked()) {
            state = true;
            fps.setOnCheckedChangeListener(null);
            fps.setChecked(state);
            pref.setFPSState(state);
            fps.setOnCheckedChangeListener(this);
            mOverlayFPS(state);
        }
    }

    /**
     * Same as crosshairDialog but with the FPS title and text.
     */
    private void fpsDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle("FPS")
                .setMessage(R.string.fps_dialog_text)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private void mOverlayFPS(boolean state) {
        if (state) {
            requireActivity().startService(new Intent(getActivity(), FloatingViewServiceFPS.class));
        } else {
            requireActivity().stopService(new Intent(getActivity(), FloatingViewServiceFPS.class));
        }
    }

    /**
     * One click handler for the two info icons registered in init; any other id falls through the
     * switch and does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.info_crosshair:
                crosshairDialog();
                break;
            case R.id.info_fps:
                fpsDialog();
                break;
        }
    }

    /**
     * Routes both switches by view id; the handlers read the new value from each switch's
     * isChecked rather than from b.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()){
            case R.id.active_crosshair:
                crosshairActive();
                break;
            case R.id.active_fps:
                fpsActive();
                break;
        }
    }
}
