/*
 * Schedules or removes a daily wake-up broadcast for automatic flow-rate adjustment. When the
 * service is created, it reads the "isAutoAdjust" flag from the private "log" preferences. If the
 * flag is set, it registers a repeating RTC_WAKEUP alarm at 12:20 that sends
 * PageSetting.action_every_day; otherwise it cancels that alarm. Destroying the service cancels it
 * too.
 */
package com.dradelin.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.dradelin.conveyhelper.PageSetting;

import java.util.Calendar;

public class TimingAutoAdjustFlowrateService extends Service {

    private SharedPreferences preferences = null;
    private AlarmManager alarmManager;
    /**
     * Read once in onCreate, so later preference changes apply only when the service is created
     * again.
     */
    private boolean autoAdjust;

    /**
     * All scheduling happens in onCreate, so calling this while the service already runs does not
     * reread the flag.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, TimingAutoAdjustFlowrateService.class));
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TimingAutoAdjustFlowrateService.class.getSimpleName(), "------TimingAutoAdjustFlowrateService start");
        if (preferences == null) {
            preferences = getApplicationContext().getSharedPreferences("log", Context.MODE_PRIVATE);
        }
        autoAdjust = preferences.getBoolean("isAutoAdjust", false);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (autoAdjust) {

            if (alarmManager == null) {
                alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            }
            // Schedule the daily adjustment at 12:20
            Calendar calendar = Calendar.getInstance();
            // Keeps today's date and overwrites only the clock fields, so the first trigger is
            // today at 12:20:00.000.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.set(Calendar.MINUTE, 20);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Intent intent = new Intent();
            intent.setAction(PageSetting.action_every_day);
            // The action and request code match cancelAlarm's, so both build equal PendingIntents.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, PageSetting.ALARM_REQUEST_CODE, intent, 0);
            // The interval 24*60*60*1000L is 86,400,000 ms, which is one day.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 24 * 60 * 60 * 1000L, pendingIntent);
            Log.e("Setting", "----------------" + calendar.get(Calendar.HOUR_OF_DAY));
            Log.e("Setting", "----------------" + calendar.get(Calendar.MINUTE));
        } else {
            cancelAlarm();
        }
    }

    /**
     * AlarmManager cancels by matching an equal PendingIntent, so this rebuilds one with the same
     * action and request code used when scheduling.
     */
    private void cancelAlarm() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        }
        Intent intent = new Intent();
        intent.setAction(PageSetting.action_every_day);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, PageSetting.ALARM_REQUEST_CODE, intent, 0);
        alarmManager.cancel(pendingIntent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; it runs only through startService.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TimingAutoAdjustFlowrateService.class.getSimpleName(), "------TimingAutoAdjustFlowrateService stop");
        // Stopping the service removes the daily alarm whatever the flag says.
        cancelAlarm();
    }
}
