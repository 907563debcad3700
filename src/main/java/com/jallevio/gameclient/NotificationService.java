/*
 * Schedules local notifications from a text file in app-private storage. onStartCommand clears
 * anything still pending, reads the file line by line and hands each trimmed line to schedule.
 * schedule parses "seconds|text" and posts a delayed runnable on the service's Handler. When that
 * runnable fires, postNotification shows the text under an id from a counter that starts at 1.
 * onDestroy clears the same Handler, so a notification is shown only if its delay ends while the
 * service is alive.
 */
package com.jallevio.gameclient;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Posts the game's local notifications from NotificationCfg.txt, which GameClient rewrites while
 * the service is stopped. Each non-empty line is "<seconds>|<text>": the text is posted that many
 * seconds after the service starts. Pending notifications are dropped when the service stops.
 */
public class NotificationService extends Service
{
    static final String CONFIG_FILE = "NotificationCfg.txt";

    private Handler m_handler = new Handler();
    private int m_nextId = 1;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Clearing first makes a repeated start replace the earlier schedule instead of adding to
        // it; the id counter is not reset, so later ids keep rising.
        m_handler.removeCallbacksAndMessages(null);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput(CONFIG_FILE)));
            String line;
            while ((line = reader.readLine()) != null) {
                schedule(line.trim());
            }
            reader.close();
        } catch (FileNotFoundException e) {
            // No file, no notifications
        } catch (IOException e) {
            e.printStackTrace();
        }
        // START_NOT_STICKY means a killed process does not recreate the service, so pending
        // notifications are lost until the next explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        m_handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void schedule(String line)
    {
        int index = line.indexOf('|');
        // An index of 0 (nothing before the bar) or -1 (no bar at all) skips the line, so "|text"
        // and blank lines are ignored.
        if (index <= 0) {
            return;
        }
        try {
            long seconds = Long.parseLong(line.substring(0, index).trim());
            final String text = line.substring(index + 1);
            // Ids follow file order, so "1|a" then "2|b" get ids 1 and 2; a line whose number
            // fails to parse takes no id, because parseLong throws before this line.
            final int id = m_nextId++;
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postNotification(id, text);
                }
            }, seconds * 1000);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void postNotification(int id, String text)
    {
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }
}
