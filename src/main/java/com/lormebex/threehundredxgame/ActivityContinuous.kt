/*
 * Runs a repeating ping loop. Each press of the button either starts a background task that runs
 * the system ping command once, or cancels that task and any queued retry. The task reports back
 * through the IfacePing callbacks, which show a spinner, then display the round-trip time in a
 * color set by threshold. After a reading or a timeout, the next run is posted two seconds later
 * through a Handler. A network error ends the loop and shows a dialog, and isPinging records which
 * action the button performs next.
 */
package com.lormebex.threehundredxgame

import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class ActivityContinuous : AppCompatActivity(), IfacePing {

    val TAG = "ActivityContinuous"
    /**
     * Holds the most recent task, which stop and onDestroy cancel through this reference; it is
     * replaced on every run.
     */
    lateinit var mDoPing: DoPing
    lateinit var mHandler: Handler
    /**
     * Each time it fires, it builds a fresh task and runs it; onResultPing posts it 2000 ms after
     * a result.
     */
    lateinit var mRunnable: Runnable
    /**
     * True from a start press until a stop press or an "error" result; it picks the button's
     * branch.
     */
    var isPinging = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_continuous)

        title = "Ping"

        // Created up front so onDestroy's cancel has an object even if ping was never started; an
        // unset lateinit would throw there.
        mDoPing = DoPing(this)
        mHandler = Handler()
        mRunnable = Runnable {
            mDoPing = DoPing(this)
            mDoPing.execute("google.com")
        }

        findViewById<Button>(R.id.b_ping).setOnClickListener {
            if (isPinging) {
                // Both steps are needed: during a ping the loop lives in the running task, and
                // between pings it lives only in the Handler queue.
                mDoPing.cancel(true)
                mHandler.removeCallbacks(mRunnable)
                findViewById<ProgressBar>(R.id.pb_loading).visibility = View.INVISIBLE
                findViewById<Button>(R.id.b_ping).text = "START PING"
                isPinging = false
            } else {
                // An AsyncTask can only be executed once
                mDoPing = DoPing(this)
                mDoPing.execute("google.com")
                findViewById<Button>(R.id.b_ping).text = "STOP PING"
                isPinging = true
            }
        }

    }

    override fun beforePing() {
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
    }

    override fun onResultPing(result: String) {
        Log.d(TAG, result)

        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.INVISIBLE

        // "rto" and "error" are the sentinels returned by doInBackground; any other value is a
        // time in milliseconds.
        if (result == "rto") {
            Toast.makeText(this, "Request time out", Toast.LENGTH_SHORT).show()
            mHandler.postDelayed(mRunnable, 2000)
        } else if (result == "error") {
            // The loop ends at a network error, so the button goes back to starting it.
            findViewById<Button>(R.id.b_ping).text = "START PING"
            isPinging = false

            val networkError = resources.getString(R.string.network_error)
            val networkErrorMsg = resources.getString(R.string.network_error_msg)

            val dialog = AlertDialog.Builder(this)
                .setTitle(networkError)
                .setMessage(networkErrorMsg)
                .create()

            dialog.show()

        } else {

            findViewById<TextView>(R.id.tv_ping).text = result

            // Below 100 is green, below 200 is yellow, otherwise red; for example "85.2" is green,
            // "150" yellow and "230" red. The number, unit label and card all take the same color.
            if (result.toDouble() < 100) {
                findViewById<TextView>(R.id.tv_ping).setTextColor(ContextCompat.getColor(this, R.color.green))
                findViewById<TextView>(R.id.tv_ms).setTextColor(ContextCompat.getColor(this, R.color.green))
                findViewById<CardView>(R.id.cv_bg).setCardBackgroundColor(ContextCompat.getColor(this, R.color.green))
            } else if(result.toDouble() < 200) {
                findViewById<TextView>(R.id.tv_ping).setTextColor(ContextCompat.getColor(this, R.color.yellow))
                findViewById<TextView>(R.id.tv_ms).setTextColor(ContextCompat.getColor(this, R.color.yellow))
                findViewById<CardView>(R.id.cv_bg).setCardBackgroundColor(ContextCompat.getColor(this, R.color.yellow))
            } else {
                findViewById<TextView>(R.id.tv_ping).setTextColor(ContextCompat.getColor(this, R.color.red))
                findViewById<TextView>(R.id.tv_ms).setTextColor(ContextCompat.getColor(this, R.color.red))
                findViewById<CardView>(R.id.cv_bg).setCardBackgroundColor(ContextCompat.getColor(this, R.color.red))
            }

            // A reading or a timeout schedules the next ping; an error ends the loop.
            mHandler.postDelayed(mRunnable, 2000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the task and drops a queued retry, so nothing starts a new ping after the activity
        // is gone.
        mDoPing.cancel(true)
        mHandler.removeCallbacks(mRunnable)
    }

    /**
     * A nested class, not inner, so it reaches the activity only through the IfacePing it was
     * given.
     */
    class DoPing(val ifacePing: IfacePing): AsyncTask<String, Void, String>() {

        val TAG = "DoPing"

        override fun onPreExecute() {
            super.onPreExecute()
            // Runs on the UI thread before the background work, so the spinner shows while ping
            // runs.
            ifacePing.beforePing()
        }

        override fun doInBackground(vararg param: String): String {

            var pingTime: String

            try {
                // "-c 1" sends a single echo request to the host in param[0].
                val process = Runtime.getRuntime().exec("ping -c 1 " + param[0])

                val reader = BufferedReader(InputStreamReader(process.inputStream))
                val buffer = CharArray(4096)
                val output = StringBuffer()
                var read: Int

                // Reads stdout in 4096-char chunks until read returns -1 at end of stream.
                while (reader.read(buffer).also { read = it } > 0) {
                    output.append(buffer, 0, read)
                }
                reader.close()
                process.destroy()

                val op = output.toString().split("\n".toRegex()).dropLastWhile{it.isEmpty()}.toTypedArray()

                op.forEach {
                    Log.d(TAG, "op = $it")
                }

                // The second output line holds the reply, e.g. "... time=12.3 ms"
                if (op.size > 1) {
                    if(op[1].contains("time=")) {
                        val timeParts = op[1].split("time=".toRegex()).dropLastWhile{it.isEmpty()}.toTypedArray()
                        pingTime = timeParts[1].substring(0, timeParts[1].indexOf(" "))
                        return pingTime
                    } else {
                        // A second line without "time=" means no reply came back, reported as a
                        // timeout.
                        return "rto"
                    }
                } else {
                    // Fewer than two output lines is treated as a network error.
                    return "error"
                }


            } catch (e: IOException) {
                e.printStackTrace()
            }

            // Reached only after an IOException, which is reported as a network error.
            return "error"
        }

        override fun onPostExecute(result: String) {
            // Runs on the UI thread, and only if the task was not cancelled.
            ifacePing.onResultPing(result)
        }

    }

}
