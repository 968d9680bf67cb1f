package com.lormebex.threehundredxgame.booster;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.lormebex.threehundredxgame.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Animated "boost" screen. Five handler chains run in order C, B, A, End, Endbb, each started by
 * the one before it. The last step kills background processes and opens AfterRBPro.
 */
public class RBProActi extends AppCompatActivity {
    public static final int maxNuma = 70;
    public LinearLayout Lyrocket;
    public ImageView imgRBa;
    public ImageView imgRBb;
    public ImageView imgRBc;
    public TextView txRbAA;
    public TextView txRbBB;
    public TextView txRbCC;
    public TextView txtprocess;
    public Animation RockAnim;
    public ProgressBar probarA;
    public ProgressBar probarB;
    public ProgressBar probarC;
    public ProgressBar probarWaveBS;
    public ActivityManager manager;
    public String noteTS;
    /**
     * The one-shot timer that ActivitStore schedules; onStop cancels it.
     */
    public Timer tbb;
    /**
     * These fields are replaced by the custom handlers in onCreate. The plain Handlers only keep
     * the fields non-null before that happens.
     */
    @SuppressLint({"HandlerLeak"})
    public Handler handlerEnd = new Handler();
    public Handler handlerEndbb = new Handler();
    public Handler handlera = new Handler();
    public Handler handlerb = new Handler();
    public Handler handlerc = new Handler();
    /**
     * A, B and C start at 5, so each bar climbs 95 steps to 100. End and Endbb each count 0 to 50.
     */
    public int probarStatusA = 5;
    public int probarStatusB = 5;
    public int probarStatusC = 5;
    public int probarStatusEnd = 0;
    public int probarStatusEndbb = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ramboosterpro);
        this.getWindow().addFlags(128);
        this.probarWaveBS = (ProgressBar)this.findViewById(R.id.probar_wave_rb);
        DoubleBounce wave_a = new DoubleBounce();
        this.probarWaveBS.setIndeterminateDrawable(wave_a);
        this.probarA = (ProgressBar)this.findViewById(R.id.probar_rb_aa);
        this.probarB = (ProgressBar)this.findViewById(R.id.probar_rb_bb);
        this.probarC = (ProgressBar)this.findViewById(R.id.probar_rb_cc);
        this.txRbAA = (TextView)this.findViewById(R.id.tx_rb_aa);
        this.txRbBB = (TextView)this.findViewById(R.id.tx_rb_bb);
        this.txRbCC = (TextView)this.findViewById(R.id.tx_rb_cc);
        this.imgRBa = (ImageView)this.findViewById(R.id.img_rb_a);
        this.imgRBb = (ImageView)this.findViewById(R.id.img_rb_b);
        this.imgRBc = (ImageView)this.findViewById(R.id.img_rb_cc);
        this.txtprocess = (TextView)this.findViewById(R.id.tx_rb_pro);
        // All handlers must exist before the first message is sent. Each chain sends to the next
        // handler field when it finishes.
        this.probarC();
        this.probarB();
        this.probarA();
        this.probarEnd();
        this.probarEndbb();
        // Starts the chain. C takes 95 × 10 ms, B 95 × 20 ms, A 95 × 10 ms, End 50 × 10 ms and
        // Endbb 50 × 40 ms, about 7.3 s in total, ignoring frame delays.
        this.handlerc.sendEmptyMessage(0);
        this.txtprocess.setText(this.getString(R.string.tx_obtaining));
        this.Lyrocket = (LinearLayout)this.findViewById(R.id.ly_rb_aa);
        this.Lyrocket.bringToFront();
        this.RockAnim = AnimationUtils.loadAnimation(this, R.anim.rb_anim);
        // noteTS is filled here but not read anywhere in this class.
        ActivityManager manger = (ActivityManager)this.getBaseContext().getSystemService("activity");
        ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
        manger.getMemoryInfo(minfo);
        this.noteTS = Formatter.formatFileSize(this.getBaseContext(), minfo.availMem);
    }

    private void probarA() {
        this.handlera = new HandlerA();
    }

    private void probarB() {
        this.handlerb = new HandlerB();
    }

    private void probarC() {
        this.handlerc = new HandlerC();
    }

    private void probarEnd() {
        @SuppressLint("HandlerLeak") EndHandler handlerEnd = new EndHandler();
        this.handlerEnd = handlerEnd;
    }

    private void probarEndbb() {
        @SuppressLint("HandlerLeak") EndbbHandler handlerEndbb = new EndbbHandler();
        this.handlerEndbb = handlerEndbb;
    }

    @RequiresApi(api = 29)
    private void SAve() {
        // Up to 70 running tasks and 70 running services are read, and each one's package gets
        // killBackgroundProcesses. The same package can be passed more than once.
        this.manager = (ActivityManager)this.getSystemService("activity");
        List<ActivityManager.RunningTaskInfo> services = this.manager.getRunningTasks(70);
        List<ActivityManager.RunningServiceInfo> services2 = this.manager.getRunningServices(70);

        for (ActivityManager.RunningTaskInfo runningTaskInfo : services) {
            this.manager.killBackgroundProcesses(runningTaskInfo.baseActivity.getPackageName());
        }

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services2) {
            this.manager.killBackgroundProcesses(runningServiceInfo.service.getPackageName());
        }

    }

    @SuppressLint({"WrongConstant"})
    private void ActivitStore() {
        // One-shot timer that opens AfterRBPro after 1 s. run() executes on the timer thread, not
        // the UI thread, and cancels the timer after a single use.
        tbb = new Timer();
        tbb.schedule(new TimerTask() {
            @SuppressLint({"WrongConstant"})
            public void run() {
                Intent intent = new Intent(RBProActi.this, AfterRBPro.class);
                intent.addFlags(335544320);
                RBProActi.this.startActivity(intent);
                RBProActi.this.finish();
                tbb.cancel();
            }
        }, 1000);
    }

    @SuppressLint("HandlerLeak")
    public void onBackPressed() {
        DialogInterface.OnClickListener dialogClickListener = new DialogClickListener();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getString(R.string.are_you)).setPositiveButton(this.getString(R.string.continue_a), dialogClickListener).setNegativeButton(this.getString(R.string.quit_a), dialogClickListener).show();
    }

    /**
     * Leaving the screen cancels every pending step and finishes the activity, so the boost never
     * resumes from the middle. A timer already scheduled by ActivitStore is cancelled too, so
     * AfterRBPro does not open after the user has left.
     */
    public void onStop() {
        super.onStop();
        this.handlerc.removeCallbacksAndMessages((Object)null);
        this.handlerb.removeCallbacksAndMessages((Object)null);
        this.handlera.removeCallbacksAndMessages((Object)null);
        this.handlerEnd.removeCallbacksAndMessages((Object)null);
        this.handlerEndbb.removeCallbacksAndMessages((Object)null);
        if (this.tbb != null) {
            this.tbb.cancel();
        }
        this.finish();
    }

    /**
     * Each message advances bar A by 1 and schedules the next one 10 ms later. At 100 it stops and
     * hands off to EndHandler.
     */
    public class HandlerA extends Handler {
        HandlerA() {
        }

        public void handleMessage(Message msg) {
            // The check runs after the increment, so reaching 100 triggers the hand-off in the
            // same message. Once the value is past 100, nothing happens.
            if (RBProActi.this.probarStatusA < 100) {
                RBProActi.this.handlera.sendEmptyMessageDelayed(0, 10L);
                ++RBProActi.this.probarStatusA;
                RBProActi.this.probarA.setProgress(RBProActi.this.probarStatusA);
            }

            if (RBProActi.this.probarStatusA == 100) {
                RBProActi.this.handlera.removeCallbacksAndMessages((Object)null);
                RBProActi.this.txRbAA.setVisibility(4);
                RBProActi.this.handlerEnd.sendEmptyMessage(0);
            }

        }
    }

    /**
     * Bar B steps every 20 ms, twice as slow as A and C. At 100 it updates the status text and
     * starts A.
     */
    public class HandlerB extends Handler {
        HandlerB() {
        }

        public void handleMessage(Message msg) {
            if (RBProActi.this.probarStatusB < 100) {
                RBProActi.this.handlerb.sendEmptyMessageDelayed(0, 20L);
                ++RBProActi.this.probarStatusB;
                RBProActi.this.probarB.setProgress(RBProActi.this.probarStatusB);
            }

            if (RBProActi.this.probarStatusB == 100) {
                RBProActi.this.handlerb.removeCallbacksAndMessages((Object)null);
                RBProActi.this.txRbBB.setVisibility(4);
                RBProActi.this.txtprocess.setText(RBProActi.this.getString(R.string.refreshing_mem));
                RBProActi.this.handlera.sendEmptyMessage(0);
            }

        }
    }

    /**
     * First stage. Bar C steps every 10 ms, and at 100 it starts B.
     */
    public class HandlerC extends Handler {
        HandlerC() {
        }

        public void handleMessage(Message msg) {
            if (RBProActi.this.probarStatusC < 100) {
                RBProActi.this.handlerc.sendEmptyMessageDelayed(0, 10L);
                ++RBProActi.this.probarStatusC;
                RBProActi.this.probarC.setProgress(RBProActi.this.probarStatusC);
            }

            if (RBProActi.this.probarStatusC == 100) {
                RBProActi.this.handlerc.removeCallbacksAndMessages((Object)null);
                RBProActi.this.txRbCC.setVisibility(4);
                RBProActi.this.txtprocess.setText(RBProActi.this.getString(R.string.closing_apps_and));
                RBProActi.this.handlerb.sendEmptyMessage(0);
            }

        }
    }

    /**
     * Waits 50 × 10 ms with no bar, then swaps the images, starts the rocket animation and starts
     * EndbbHandler.
     */
    public class EndHandler extends Handler {
        EndHandler() {
        }

        public void handleMessage(Message msg) {
            if (RBProActi.this.probarStatusEnd < 50) {
                RBProActi.this.handlerEnd.sendEmptyMessageDelayed(0, 10L);
                ++RBProActi.this.probarStatusEnd;
            }

            if (RBProActi.this.probarStatusEnd == 50) {
                RBProActi.this.handlerEnd.removeCallbacksAndMessages((Object)null);
                RBProActi.this.imgRBc.setVisibility(8);
                RBProActi.this.imgRBa.setVisibility(8);
                RBProActi.this.imgRBb.setImageResource(R.drawable.ic_mix_je);
                RBProActi.this.Lyrocket.startAnimation(RBProActi.this.RockAnim);
                RBProActi.this.handlerEndbb.sendEmptyMessage(0);
            }

        }
    }

    /**
     * Waits 50 × 40 ms while the rocket animates, then shows the done text, kills processes and
     * schedules AfterRBPro.
     */
    public class EndbbHandler extends Handler {
        EndbbHandler() {
        }

        @SuppressLint({"SetTextI18n", "WrongConstant"})
        @RequiresApi(
                api = 29
        )
        public void handleMessage(Message msg) {
            if (RBProActi.this.probarStatusEndbb < 50) {
                RBProActi.this.handlerEndbb.sendEmptyMessageDelayed(0, 40L);
                ++RBProActi.this.probarStatusEndbb;
            }

            if (RBProActi.this.probarStatusEndbb == 50) {
                RBProActi.this.handlerEndbb.removeCallbacksAndMessages((Object)null);
                RBProActi.this.Lyrocket.clearAnimation();
                RBProActi.this.Lyrocket.setVisibility(4);
                StringBuilder doneText = (new StringBuilder()).append("");
                RBProActi.this.txtprocess.setText(doneText.append(RBProActi.this.getString(R.string.successfully_done)).toString());
                // Processes are killed only after the whole animation has run. Cancelling earlier
                // via the dialog or onStop skips this step.
                RBProActi.this.SAve();
                RBProActi.this.ActivitStore();
            }

        }
    }

    /**
     * -2 is DialogInterface.BUTTON_NEGATIVE, the "quit" button. It cancels every pending step and
     * closes the screen. The positive button does nothing, so the dialog closes and the pending
     * messages continue.
     */
    public class DialogClickListener implements DialogInterface.OnClickListener {
        DialogClickListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            switch(which) {
                case -2:
                    RBProActi.this.handlerc.removeCallbacksAndMessages((Object)null);
                    RBProActi.this.handlerb.removeCallbacksAndMessages((Object)null);
                    RBProActi.this.handlera.removeCallbacksAndMessages((Object)null);
                    RBProActi.this.handlerEnd.removeCallbacksAndMessages((Object)null);
                    RBProActi.this.handlerEndbb.removeCallbacksAndMessages((Object)null);
                    RBProActi.this.finish();
                default:
            }
        }
    }
}
