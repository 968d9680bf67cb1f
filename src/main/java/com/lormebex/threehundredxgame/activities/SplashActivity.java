/*
 * Entry screen that shows a first-launch consent card, or on later launches forwards to
 * MainActivity after a 10 ms delay. On first launch, accepting the terms (ticked checkbox, or the
 * Agree button of the fallback dialog) starts the GetPackages background task, clears the
 * first-launch flag and hides the card. GetPackages walks the launcher activities of non-system
 * apps and kills each package's background processes. It also stores each package not already in
 * the Sugar table as an AllApps row holding its name, install date and a Base64 PNG of its icon.
 * When the scan ends, onPostExecute opens MainActivity and finishes this screen.
 */
package com.lormebex.threehundredxgame.activities;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.lormebex.threehundredxgame.Preferences.PreferencesManager;
import com.lormebex.threehundredxgame.R;
import com.lormebex.threehundredxgame.customfonts.Button_Roboto_Medium;
import com.lormebex.threehundredxgame.model.AllApps;
import com.orm.SugarContext;
import com.orm.SugarRecord;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * One click listener serves both the policy link and the agree button, dispatched by view id in
 * onClick.
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Read on every launch to choose between the consent card and the direct jump to MainActivity,
     * and written once consent is given.
     */
    public PreferencesManager pref;
    /**
     * card and chk are looked up only on first launch; the agree click that reads them can only
     * arrive then, because its listener is attached in that same branch.
     */
    public CardView card;
    public ProgressBar simpleProgressBar;
    public TextView text;
    public CheckBox chk;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Sugar must be initialised before any record is read or saved, which GetPackages does on
        // its worker thread.
        SugarContext.init(this);

        WindowManager.LayoutParams layout = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        simpleProgressBar = findViewById(R.id.progressBar);
        text = findViewById(R.id.progressBarText);
        pref = new PreferencesManager(this);
        TextView link = findViewById(R.id.link);
        link.setOnClickListener(this);

        ImageView logo = findViewById(R.id.splash_logo);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.animation_bounce);
        logo.setAnimation(anim);

        if (pref.isFirstTimeLaunch()) {
            card = findViewById(R.id.privacy);
            card.setVisibility(View.VISIBLE);
            chk = findViewById(R.id.checkbox);
            Button_Roboto_Medium agree = findViewById(R.id.agree);
            agree.setOnClickListener(this);
        } else {
            // The Handler is bound to the main thread's looper, so the Runnable runs on the UI
            // thread about 10 ms later, after onCreate has returned.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 10);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so only the Yes button finishes the activity; the No button
        // has no listener and just dismisses the dialog.
        new AlertDialog.Builder(SplashActivity.this)
                .setTitle("Exit")
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.link:
                // If no installed app can handle this ACTION_VIEW URI, startActivity throws
                // ActivityNotFoundException.
                Intent goToWebsite = new Intent(Intent.ACTION_VIEW);
                goToWebsite.setData(Uri.parse("https://blog.example/2023/05/300x-game-booster-pro-privacy-policy.html"));
                startActivity(goToWebsite);
                break;
            case R.id.agree:
                // Both the ticked-checkbox path and the dialog's Agree button run the same steps:
                // start the scan, clear the first-launch flag, hide the card and show the waiting
                // text. The flag is written at once, so a later launch goes straight to
                // MainActivity even if this scan did not finish.
                if(chk.isChecked())
                {
                    new GetPackages().execute();
                    pref.setFirstTimeLaunch(false);
                    card.setVisibility(View.GONE);
                    simpleProgressBar.setVisibility(View.INVISIBLE);
                    text.setVisibility(View.VISIBLE);
                }
                else
                {
                    new AlertDialog.Builder(this)
                            .setTitle("Terms of use")
                            .setMessage(R.string.policy)
                            .setPositiveButton("Agree", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    new GetPackages().execute();
                                    pref.setFirstTimeLaunch(false);
                                    card.setVisibility(View.GONE);
                                    simpleProgressBar.setVisibility(View.INVISIBLE);
                                    text.setVisibility(View.VISIBLE);
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .show();
                }
        }
    }

    /**
     * Runs the installed-app scan off the UI thread, then opens MainActivity from onPostExecute,
     * which runs back on the UI thread. The constructor is private, but the outer class can still
     * call it.
     */
    public class GetPackages extends AsyncTask<String, Void, Void>
    {
        private GetPackages() {
        }

        @Override
        public Void doInBackground(String... voids) {
            GetAllInstalledApkInfo();
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            startActivity();
        }
    }

    /**
     * A no-argument overload, separate from the framework's startActivity(Intent); the calls
     * inside are qualified so they reach the framework method and finish.
     */
    public void startActivity()
    {
        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        SplashActivity.this.startActivity(mainIntent);
        SplashActivity.this.finish();
    }

    /**
     * Tests the FLAG_SYSTEM bit: with the bit set the AND is non-zero, the app counts as system
     * and the scan skips it.
     */
    public boolean isSystemPackage(ResolveInfo resolveInfo) {
        return ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Runs on the worker thread. The MAIN/LAUNCHER query returns one entry per launcher activity,
     * so a package with two launcher activities is visited twice; the lookup by package name
     * before saving keeps it to one row.
     */
    public void GetAllInstalledApkInfo() {
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> allApps = getPackageManager().queryIntentActivities(intent, 0);
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ResolveInfo resolveInfo : allApps) {

            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if ( !isSystemPackage(resolveInfo)) {
                try {
                    ApplicationInfo appInfo =
                            pm.getApplicationInfo(activityInfo.applicationInfo.packageName, 0);
                    if (appInfo != null) {
                        String appName = (String) pm.getApplicationLabel(appInfo);
                        Drawable appIcon = getPackageManager().getApplicationIcon(activityInfo.applicationInfo.packageName);
                        String packageName = activityInfo.applicationInfo.packageName;
                        long firstInstallTime = getPackageManager().getPackageInfo(activityInfo.applicationInfo.packageName, 0).firstInstallTime;
                        // firstInstallTime is milliseconds since the epoch; it is stored as
                        // month-day-year text, not as a number.
                        String date = android.text.format.DateFormat.format("MM-dd-yyyy", new java.util.Date(firstInstallTime)).toString();
                        Bitmap icon = getBitmapFromDrawable(appIcon);
                        // Every non-system launcher package has its background processes killed
                        // during the scan, whether or not it is already stored.
                        manager.killBackgroundProcesses(packageName);
                        String convertedString = BitMapToString(icon);

                        // Existing rows are never updated, so name, date and icon stay as they
                        // were when the package was first stored.
                        List<AllApps> apps = SugarRecord.find(AllApps.class, "packagename = ?", packageName);

                        if(apps.size() == 0)
                        {
                            AllApps apps_pojo = new AllApps(appName, packageName, date, convertedString);
                            apps_pojo.save();
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();

                }
            }
        }
    }

    @NonNull
    public static Bitmap getBitmapFromDrawable(@NonNull Drawable drawable) {
        // The bitmap takes the drawable's intrinsic size; createBitmap rejects a width or height
        // of zero or less, so the drawable must report positive sizes.
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        // A drawable's bounds start out empty, so without setBounds it would draw nothing into the
        // bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new  ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100,baos);
        byte [] arr=baos.toByteArray();
        // Base64.DEFAULT wraps lines, so the stored string contains newlines; it decodes back with
        // Base64.decode.
        String result= Base64.encodeToString(arr, Base64.DEFAULT);
        return result;
    }
}
