/*
 * Animated boost sequence driven by five Handlers chained on the main thread: HandlerC fills its
 * bar and then starts HandlerB, which starts HandlerA, which starts EndHandler, which starts
 * EndbbHandler. Each handler re-posts itself with a delay and bumps its own counter field until
 * that counter reaches its limit. It then stops, updates the views and sends the first message to
 * the next handler. The last step kills the background processes of running tasks and services,
 * then schedules a Timer that opens AfterRBPro one second later. onStop and the quit button of the
 * back dialog cancel all pending messages and finish the activity.
 */
package com.lormebex.threehundredxgame.booster;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;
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

public class RBProActi extends AppCompatActivity {
    /**
     * Upper bound on how many running tasks and services killBackgroundApps asks for.
     */
    public static final int MAX_ENTRIES = 70;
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
     * The one-shot timer that openResult schedules; onStop cancels it.
     */
    public Timer resultTimer;
    @SuppressLint({"HandlerLeak"})
    public Handler handlerEnd = new Handler();
    public Handler handlerEndbb = new Handler();
    public Handler handlera = new Handler();
    public Handler handlerb = new Handler();
    public Handler handlerc = new Handler();
    /**
     * Bars start at 5, so each of A, B and C takes 95 steps to reach 100.
     */
    public int probarStatusA = 5;
    public int probarStatusB = 5;
    public int probarStatusC = 5;
    /**
     * The two end stages have no bar; their counters only time a fixed 50 steps.
     */
    public int probarStatusEnd = 0;
    public int probarStatusEndbb = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ramboosterpro);
        // Keeps the screen on for the whole run, which lasts several seconds.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.probarWaveBS = this.findViewById(R.id.probar_wave_rb);
        this.probarWaveBS.setIndeterminateDrawable(new DoubleBounce());
        this.probarA = this.findViewById(R.id.probar_rb_aa);
        this.probarB = this.findViewById(R.id.probar_rb_bb);
        this.probarC = this.findViewById(R.id.probar_rb_cc);
        this.txRbAA = this.findViewById(R.id.tx_rb_aa);
        this.txRbBB = this.findViewById(R.id.tx_rb_bb);
        this.txRbCC = this.findViewById(R.id.tx_rb_cc);
        this.imgRBa = this.findViewById(R.id.img_rb_a);
        this.imgRBb = this.findViewById(R.id.img_rb_b);
        this.imgRBc = this.findViewById(R.id.img_rb_cc);
        this.txtprocess = this.findViewById(R.id.tx_rb_pro);
        // The handlers are created here on the main thread, so every step runs there and the
        // shared counters are touched by one thread only.
        this.probarC();
        this.probarB();
        this.probarA();
        this.probarEnd();
        this.probarEndbb();
        // The chain starts with C, not A: C hands off to B, B to A, A to EndHandler, and
        // EndHandler to EndbbHandler.
        this.handlerc.sendEmptyMessage(0);
        this.txtprocess.setText(this.getString(R.string.tx_obtaining));
        this.Lyrocket = this.findViewById(R.id.ly_rb_aa);
        this.Lyrocket.bringToFront();
        this.RockAnim = AnimationUtils.loadAnimation(this, R.anim.rb_anim);
        // This local manager shadows the field, which killBackgroundApps sets itself.
        ActivityManager manager = (ActivityManager)this.getBaseContext().getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(minfo);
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
        this.handlerEnd = new EndHandler();
    }

    private void probarEndbb() {
        this.handlerEndbb = new EndbbHandler();
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void killBackgroundApps() {
        // Each task's base-activity package and each service's package is passed to
        // killBackgroundProcesses once per entry, so a package listed several times is requested
        // several times.
        this.manager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = this.manager.getRunningTasks(MAX_ENTRIES);
        List<ActivityManager.RunningServiceInfo> services = this.manager.getRunningServices(MAX_ENTRIES);

        for (ActivityManager.RunningTaskInfo runningTaskInfo : tasks) {
            this.manager.killBackgroundProcesses(runningTaskInfo.baseActivity.getPackageName());
        }

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            this.manager.killBackgroundProcesses(runningServiceInfo.service.getPackageName());
        }

    }

    private void openResult() {
        // The task runs on the Timer's own thread about 1000 ms after the last step. The cancel
        // inside run ends that thread after this single use, and keeping the Timer in a field lets
        // onStop cancel it first.
        resultTimer = new Timer();
        resultTimer.schedule(new TimerTask() {
            public void run() {
                Intent intent = new Intent(RBProActi.this, AfterRBPro.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                RBProActi.this.startActivity(intent);
                RBProActi.this.finish();
                resultTimer.cancel();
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
     * resumes from the middle. A timer already scheduled by openResult is cancelled too, so
     * AfterRBPro does not open after the user has left.
     */
    public void onStop() {
        super.onStop();
        this.handlerc.removeCallbacksAndMessages(null);
        this.handlerb.removeCallbacksAndMessages(null);
        this.handlera.removeCallbacksAndMessages(null);
        this.handlerEnd.removeCallbacksAndMessages(null);
        this.handlerEndbb.removeCallbacksAndMessages(null);
        if (this.resultTimer != null) {
            this.resultTimer.cancel();
        }
        this.finish();
    }

    public class HandlerA extends Handler {
        HandlerA() {
        }

        public void handleMessage(Message msg) {
            // Posting before the increment means the step that reaches 100 has already queued one
            // more message; the removal below clears it. Starting from 5, 95 steps at 10 ms take
            // roughly 0.95 s.
            if (RBProActi.this.probarStatusA < 100) {
                RBProActi.this.handlera.sendEmptyMessageDelayed(0, 10L);
                ++RBProActi.this.probarStatusA;
                RBProActi.this.probarA.setProgress(RBProActi.this.probarStatusA);
            }

            if (RBProActi.this.probarStatusA == 100) {
                RBProActi.this.handlera.removeCallbacksAndMessages(null);
                RBProActi.this.txRbAA.setVisibility(View.INVISIBLE);
                // The A bar is the third and last bar, so filling it hands over to the first end
                // stage.
                RBProActi.this.handlerEnd.sendEmptyMessage(0);
            }

        }
    }

    public class HandlerB extends Handler {
        HandlerB() {
        }

        public void handleMessage(Message msg) {
            if (RBProActi.this.probarStatusB < 100) {
                // B runs at 20 ms per step, so its 95 steps take roughly 1.9 s, twice as long as A
                // or C.
                RBProActi.this.handlerb.sendEmptyMessageDelayed(0, 20L);
                ++RBProActi.this.probarStatusB;
                RBProActi.this.probarB.setProgress(RBProActi.this.probarStatusB);
            }

            if (RBProActi.this.probarStatusB == 100) {
                RBProActi.this.handlerb.removeCallbacksAndMessages(null);
                RBProActi.this.txRbBB.setVisibility(View.INVISIBLE);
                RBProActi.this.txtprocess.setText(RBProActi.this.getString(R.string.refreshing_mem));
                RBProActi.this.handlera.sendEmptyMessage(0);
            }

        }
    }

    public class HandlerC extends Handler {
        HandlerC() {
        }

        public void handleMessage(Message msg) {
            // First bar of the chain, with the same pattern as HandlerA: 95 steps at 10 ms.
            if (RBProActi.this.probarStatusC < 100) {
                RBProActi.this.handlerc.sendEmptyMessageDelayed(0, 10L);
                ++RBProActi.this.probarStatusC;
                RBProActi.this.probarC.setProgress(RBProActi.this.probarStatusC);
            }

            if (RBProActi.this.probarStatusC == 100) {
                RBProActi.this.handlerc.removeCallbacksAndMessages(null);
                RBProActi.this.txRbCC.setVisibility(View.INVISIBLE);
                RBProActi.this.txtprocess.setText(RBProActi.this.getString(R.string.closing_apps_and));
                RBProActi.this.handlerb.sendEmptyMessage(0);
            }

        }
    }

    public class EndHandler extends Handler {
        EndHandler() {
        }

        public void handleMessage(Message msg) {
            // Counter only: 50 steps at 10 ms give about 0.5 s before the images change and the
            // rocket animation starts.
            if (RBProActi.this.probarStatusEnd < 50) {
                RBProActi.this.handlerEnd.sendEmptyMessageDelayed(0, 10L);
                ++RBProActi.this.probarStatusEnd;
            }

            if (RBProActi.this.probarStatusEnd == 50) {
                RBProActi.this.handlerEnd.removeCallbacksAndMessages(null);
                RBProActi.this.imgRBc.setVisibility(View.GONE);
                RBProActi.this.imgRBa.setVisibility(View.GONE);
                RBProActi.this.imgRBb.setImageResource(R.drawable.ic_mix_je);
                RBProActi.this.Lyrocket.startAnimation(RBProActi.this.RockAnim);
                RBProActi.this.handlerEndbb.sendEmptyMessage(0);
            }

        }
    }

    public class EndbbHandler extends Handler {
        EndbbHandler() {
        }

        @RequiresApi(api = Build.VERSION_CODES.Q)
        public void handleMessage(Message msg) {
            // 50 steps at 40 ms give about 2 s of rocket animation before it is cleared.
            if (RBProActi.this.probarStatusEndbb < 50) {
                RBProActi.this.handlerEndbb.sendEmptyMessageDelayed(0, 40L);
                ++RBProActi.this.probarStatusEndbb;
            }

            if (RBProActi.this.probarStatusEndbb == 50) {
                RBProActi.this.handlerEndbb.removeCallbacksAndMessages(null);
                RBProActi.this.Lyrocket.clearAnimation();
                RBProActi.this.Lyrocket.setVisibility(View.INVISIBLE);
                RBProActi.this.txtprocess.setText(RBProActi.this.getString(R.string.successfully_done));
                // Processes are killed only here, after all visible steps, and then the result
                // screen is scheduled.
                RBProActi.this.killBackgroundApps();
                RBProActi.this.openResult();
            }

        }
    }

    /**
     * The negative button, "quit", cancels every pending step and closes the screen. The positive button does nothing, so the dialog closes and the pending
     * messages continue.
     */
    public class DialogClickListener implements DialogInterface.OnClickListener {
        DialogClickListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            switch(which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    RBProActi.this.handlerc.removeCallbacksAndMessages(null);
                    RBProActi.this.handlerb.removeCallbacksAndMessages(null);
                    RBProActi.this.handlera.removeCallbacksAndMessages(null);
                    RBProActi.this.handlerEnd.removeCallbacksAndMessages(null);
                    RBProActi.this.handlerEndbb.removeCallbacksAndMessages(null);
                    RBProActi.this.finish();
                default:
            }
        }
    }
}
