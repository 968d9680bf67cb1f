/*
 * Result screen shown after a boost. On creation it reads the currently available memory from
 * ActivityManager and shows it in gigabytes with two decimals, followed by a suffix string. Both
 * the back view and the hardware back key return to MainActivity, clearing the activities above
 * it, and finish this screen.
 */
package com.lormebex.threehundredxgame.booster;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lormebex.threehundredxgame.R;
import com.lormebex.threehundredxgame.activities.MainActivity;

import java.text.DecimalFormat;

public class AfterRBPro extends AppCompatActivity {
    public LinearLayout BtnBack;
    public TextView TxMore;
    public TextView junk;
    public String noteTS;

    /**
     * The views must be looked up before showFreeMemory, which writes into junk.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.resultpowerfullram);
        this.TxMore = this.findViewById(R.id.tx_more_afterrbpro);
        this.junk = this.findViewById(R.id.tx_junk_afterrbpro);
        this.BtnBack = this.findViewById(R.id.btn_back_afterrbpro);
        this.BtnBack.setOnClickListener(new BackClickListener());
        this.showFreeMemory();
        this.TxMore.setText(this.getString(R.string.tx_more_to_do));
    }

    private void backToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward and removes the activities above it,
        // so back from there does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            // There is no break or return, so the event still reaches super after backToMain has
            // finished this activity.
            case KeyEvent.KEYCODE_BACK:
                this.backToMain();
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public class BackClickListener implements View.OnClickListener {
        public BackClickListener() {
        }

        public void onClick(View v) {
            AfterRBPro.this.backToMain();
        }
    }

    /**
     * availMem is the memory available on the system at this moment, so the figure changes each
     * time the screen opens.
     */
    private void showFreeMemory() {
        ActivityManager manager = (ActivityManager)this.getBaseContext().getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(minfo);
        this.noteTS = Formatter.formatFileSize(this.getBaseContext(), minfo.availMem);
        // Bytes to MB here and MB to GB below, so 2,147,483,648 bytes shows as "2.00" followed by
        // the suffix string.
        double convert = minfo.availMem / 1048576.0;
        // The suffix string becomes part of the DecimalFormat pattern and prints after the number,
        // as long as it holds no pattern characters.
        DecimalFormat df = new DecimalFormat("0.00" + this.getString(R.string.tx_ram_free_now));
        // junk is null only if the layout lacks that id; in that case nothing is shown.
        if (this.junk != null) {
            this.junk.setText(df.format(convert / 1024.0));
        }

    }
}
