/*
 * Runs one ping per button press, with no repeat. A press starts a background task that runs the
 * system ping command once and reports through the IfacePing callbacks. The callbacks show a
 * spinner during the run, then show the time in a color set by threshold, a toast on timeout, or a
 * dialog on a network error.
 */
package com.lormebex.threehundredxgame

import android.os.AsyncTask
import android.os.Bundle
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

class ActivityDefault : AppCompatActivity(), IfacePing {

    val TAG = "MainActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)

        title = "Default Ping"

        findViewById<Button>(R.id.b_ping).setOnClickListener {
            // The spinner's visibility serves as the busy flag. It becomes visible in
            // onPreExecute, which execute runs right away on the UI thread, and hidden in
            // onResultPing, so presses during a ping are ignored.
            if (findViewById<ProgressBar>(R.id.pb_loading).visibility == View.INVISIBLE) {
                // A new task for each press, because an AsyncTask instance can run only once.
                val doPing = DoPing(this)
                doPing.execute("google.com")
            }
        }

    }

    override fun beforePing() {
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
    }

    override fun onResultPing(result: String) {
        Log.d(TAG, result)

        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.INVISIBLE

        // "rto" and "error" are sentinels from doInBackground; anything else is a time in
        // milliseconds.
        if (result == "rto") {
            Toast.makeText(this, "Request time out", Toast.LENGTH_SHORT).show()
        } else if (result == "error") {

            val networkError = resources.getString(R.string.network_error)
            val networkErrorMsg = resources.getString(R.string.network_error_msg)

            val dialog = AlertDialog.Builder(this)
                .setTitle(networkError)
                .setMessage(networkErrorMsg)
                .create()

            dialog.show()

        } else {

            findViewById<TextView>(R.id.tv_ping).text = result

            // Thresholds are 100 and 200 ms; for example "42.7" is green, "120" yellow and "350"
            // red, applied to the number, unit label and card together.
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

        }
    }

    /**
     * Runs ping on a worker thread and hands the parsed result to the IfacePing it holds.
     */
    class DoPing(val ifacePing: IfacePing): AsyncTask<String, Void, String>() {

        val TAG = "DoPing"

        override fun onPreExecute() {
            super.onPreExecute()
            // Runs on the UI thread before doInBackground, which lets it touch views.
            ifacePing.beforePing()
        }

        override fun doInBackground(vararg param: String): String {

            var pingTime: String

            try {
                // "-c 1" sends one echo request to the host in param[0].
                val process = Runtime.getRuntime().exec("ping -c 1 " + param[0])

                val reader = BufferedReader(InputStreamReader(process.inputStream))
                val buffer = CharArray(4096)
                val output = StringBuffer()
                var read: Int

                // Collects all of stdout in 4096-char chunks until read returns -1.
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
                        // A reply line without "time=" counts as a timeout.
                        return "rto"
                    }
                } else {
                    // Fewer than two lines of output is treated as a network error.
                    return "error"
                }


            } catch (e: IOException) {
                e.printStackTrace()
            }

            // Only after an IOException, which is reported as a network error.
            return "error"
        }

        override fun onPostExecute(result: String) {
            // Runs on the UI thread once doInBackground returns.
            ifacePing.onResultPing(result)
        }

    }

}
