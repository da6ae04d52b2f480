/*
 * Asks the user for consent in a dialog, then either sends the log or closes. Confirming calls
 * sendLog, which reads every kept log item and passes buildLogText's report to a send chooser.
 * Declining or dismissing the dialog just finishes. The activity never sets a content view, so the
 * dialog is its only UI, and each path out of it ends the activity.
 */
package com.beldetro.android.caa.ui.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.beldetro.android.caa.BuildConfig;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.utils.LogItem;
import com.beldetro.android.caa.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Sends the app's log: asks first, then hands the kept log lines (with the device's details) to an
 * app the user picks to send them (e-mail and the like). Ends when that is done or declined.
 */
public class LogCollectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancel and the Back-dismiss listener both call finish, so the activity does not linger
        // once the dialog is gone.
        new AlertDialog.Builder(this)
                .setMessage(R.string.logcollector_main_dialog_text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendLog();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    private void sendLog() {
        // Asks for items of every level; an empty list is treated as a failure to read the log.
        List<LogItem> items = Logger.getLogItems(LogItem.LogLevel.ALL, null);
        if (items.isEmpty()) {
            Toast.makeText(this, R.string.logcollector_failed_to_get_log_message, Toast.LENGTH_LONG).show();
        } else {
            // The report travels as plain text in the intent extras rather than as an attachment.
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.logcollector_message_subject));
            send.putExtra(Intent.EXTRA_TEXT, buildLogText(items));
            // createChooser makes the system show the app picker each time rather than using a
            // default handler.
            startActivity(Intent.createChooser(send, getString(R.string.logcollector_chooser_title)));
        }
        // Runs in both branches: the chooser is started as its own activity, so finishing this one
        // right after does not cancel it.
        finish();
    }

    /**
     * Builds a header from the device-info format string (app version, manufacturer, model and
     * Android release), then a blank line, then one line per item in list order.
     */
    String buildLogText(List<LogItem> items) {
        StringBuilder text = new StringBuilder(getString(R.string.logcollector_device_info_fmt,
                BuildConfig.VERSION_NAME, Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE));
        text.append("\n\n");
        // Locale.US keeps the digits in a fixed form whatever the device locale; the pattern has
        // month, day and time to milliseconds but no year.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
        for (LogItem item : items) {
            // Each line reads "<date> <letter>/<tag>: <entry>", where the letter is the first
            // character of the severity constant's name, so a constant named WARN gives "W/tag:
            // text".
            text.append(format.format(item.date)).append(' ').append(item.severity.name().charAt(0))
                    .append('/').append(item.tag).append(": ").append(item.entry).append('\n');
        }
        return text.toString();
    }
}
