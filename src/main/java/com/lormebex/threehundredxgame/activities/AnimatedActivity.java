/*
 * Shows an app's icon with a bounce animation and waits through five timed stages driven by
 * Handler messages. It then asks the system to kill the background processes of running tasks and
 * services, and opens the package named in the Intent. The stages form a chain: C, B and A each
 * count a field from 5 to 100, and End and Endbb each count from 0 to 50. At its limit, each stage
 * clears its own messages and sends the first message to the next stage. Without a PACKAGE extra,
 * the activity returns RESULT_OK to its caller instead of launching anything, and leaving the
 * foreground cancels every pending stage.
 */
package com.lormebex.threehundredxgame.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.lormebex.threehundredxgame.R;

import java.util.List;

public class AnimatedActivity extends AppCompatActivity {
    public ImageView imageView;
    public String image;
    public String packagename;
    public ActivityManager manager;
    /**
     * These plain Handlers bind to the main thread's Looper. probarC through probarEndbb replace
     * them with the stage subclasses before any message is sent.
     */
    public Handler handlerEnd = new Handler();
    public Handler handlerEndbb = new Handler();
    public Handler handlera = new Handler();
    public Handler handlerb = new Handler();
    public Handler handlerc = new Handler();
    public int probarStatusA = 5;
    public int probarStatusB = 5;
    public int probarStatusC = 5;
    public int probarStatusEnd = 0;
    public int probarStatusEndbb = 0;

    private void killBackgroundApps() {
        manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Both lists are capped at 70 entries, and a package found in both lists is asked to be
        // killed twice.
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(70);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(70);


        for (ActivityManager.RunningTaskInfo task : taskInfo) {
            manager.killBackgroundProcesses(task.baseActivity.getPackageName());
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            manager.killBackgroundProcesses(service.service.getPackageName());
        }
    }

    private void launchPackage() {
        if (getIntent().getStringExtra("PACKAGE") != null) {
            packagename = getIntent().getStringExtra("PACKAGE");
        }
        // finish() does not end this method, so the launch further down still runs after the task
        // is removed.
        if (getIntent().getStringExtra("PACKAGE") != null) {
            finishAndRemoveTask();
            finish();
        } else {
            returnActivity();
        }
        if (getIntent().getStringExtra("PACKAGE") != null) {
            try {
                // getLaunchIntentForPackage returns null for a package that has no launcher
                // activity or is not installed, which is reported like a missing activity.
                Intent launch = getPackageManager().getLaunchIntentForPackage(packagename);
                if (launch == null) {
                    throw new ActivityNotFoundException("No launcher activity for " + packagename);
                }
                startActivity(launch);
            } catch (ActivityNotFoundException anfe) {
                // A failed launch sends back RESULT_OK, the same as having no package.
                returnActivity();
                Log.e("ContentValues", anfe.getMessage());
            }
        }

    }

    private void probarA() {
        handlera = new AProgressHandler();
    }

    private void probarB() {
        handlerb = new BProgressHandler();
    }

    private void probarC() {
        handlerc = new CProgressHandler();
    }

    private void probarEnd() {
        handlerEnd = new EndProgressHandler();
    }

    private void probarEndbb() {
        handlerEndbb = new EndbbProgressHandler();
    }


    public Bitmap StringToBitMap(String bitmap) {
        try {
            byte[] encodeByte = Base64.decode(bitmap, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animated);
        imageView = findViewById(R.id.animated_logo);

        Toast.makeText(this, "Boosting...", Toast.LENGTH_SHORT).show();

        if (getIntent().getStringExtra("IMAGE") != null) {
            image = getIntent().getStringExtra("IMAGE");
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_bounce);
            // "ic_ram" selects the built-in drawable instead of Base64 data. Any other value is
            // decoded, and a decoding failure leaves the view blank.
            if (image.equals("ic_ram")) {
                imageView.setImageResource(R.drawable.ic_ram);
            } else {
                Bitmap bitmap = StringToBitMap(image);
                imageView.setImageBitmap(bitmap);
            }
            imageView.setAnimation(animation);
        }

        // All five handlers must be replaced before the first message goes out, because each stage
        // sends to the next stage through its field. A handler that is still plain would ignore
        // the message and stop the chain.
        probarC();
        probarB();
        probarA();
        probarEnd();
        probarEndbb();
        // C takes 95 steps 10 ms apart, B 95 steps at 20 ms, A 95 steps at 10 ms, End 50 steps at
        // 10 ms and Endbb 50 steps at 40 ms. The launch therefore comes after roughly 0.94 + 1.88
        // + 0.94 + 0.49 + 1.96 ≈ 6.2 seconds.
        handlerc.sendEmptyMessage(0);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the pending messages halts the chain at whatever stage it has reached. finish()
        // then closes the screen, so the countdown is never resumed.
        handlerc.removeCallbacksAndMessages(null);
        handlerb.removeCallbacksAndMessages(null);
        handlera.removeCallbacksAndMessages(null);
        handlerEnd.removeCallbacksAndMessages(null);
        handlerEndbb.removeCallbacksAndMessages(null);
        finish();
    }


    /**
     * A caller that started this activity for a result gets RESULT_OK with "result" set to "OK".
     */
    public void returnActivity(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", "OK");
        setResult(RESULT_OK, returnIntent);
        finish();
    }
    public class CProgressHandler extends Handler {
        public void handleMessage(Message msg) {
            // At 99 a delayed message is posted and the count becomes 100, so the check below
            // removes that message at once and hands off to B. The stage therefore handles counts
            // 5 through 99, and B, A, End and Endbb follow the same pattern with their own limits.
            if (probarStatusC < 100) {
                handlerc.sendEmptyMessageDelayed(0, 10);
                probarStatusC = probarStatusC + 1;
            }
            if (probarStatusC == 100) {
                handlerc.removeCallbacksAndMessages(null);
                handlerb.sendEmptyMessage(0);
            }
        }
    }

    public class BProgressHandler extends Handler {
        public void handleMessage(Message msg) {
            if (probarStatusB < 100) {
                handlerb.sendEmptyMessageDelayed(0, 20);
                probarStatusB = probarStatusB + 1;
            }
            if (probarStatusB == 100) {
                handlerb.removeCallbacksAndMessages(null);
                handlera.sendEmptyMessage(0);
            }
        }
    }
    public class AProgressHandler extends Handler {
        public void handleMessage(Message msg) {
            if (probarStatusA < 100) {
                handlera.sendEmptyMessageDelayed(0, 10);
                probarStatusA = probarStatusA + 1;
            }
            if (probarStatusA == 100) {
                handlera.removeCallbacksAndMessages(null);
                handlerEnd.sendEmptyMessage(0);
            }
        }
    }

    public class EndProgressHandler extends Handler {
        public void handleMessage(Message msg) {
            if (probarStatusEnd < 50) {
                handlerEnd.sendEmptyMessageDelayed(0, 10);
                probarStatusEnd = probarStatusEnd + 1;
            }
            if (probarStatusEnd == 50) {
                handlerEnd.removeCallbacksAndMessages(null);
                handlerEndbb.sendEmptyMessage(0);
            }
        }
    }
    public class EndbbProgressHandler extends Handler {
        @SuppressLint("SetTextI18n")
        @RequiresApi(api = Build.VERSION_CODES.Q)
        public void handleMessage(Message msg) {
            if (probarStatusEndbb < 50) {
                handlerEndbb.sendEmptyMessageDelayed(0, 40);
                probarStatusEndbb = probarStatusEndbb + 1;
            }
            // After the last stage, the kill requests and the launch run on the main thread in
            // that order, so the target app starts after the other processes were asked to stop.
            if (probarStatusEndbb == 50) {
                handlerEndbb.removeCallbacksAndMessages(null);
                killBackgroundApps();
                launchPackage();
            }
        }
    }
}
