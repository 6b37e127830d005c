/*
 * Schedules a one-shot wake-up alarm that shows a saved message as a toast and a local
 * notification when the game is not in front. SetAlarm stores the text under Alarm1_msg in the
 * sugarpop_notification preferences and schedules a broadcast back to this receiver. onReceive
 * reads that text back. CancelAlarm rebuilds the same broadcast to drop the pending alarm, and
 * also clears notification 1234.
 */
package org.cocos2dx.cpp;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kr.lorlevia.sugarpop.R;

public class Alarm_one extends BroadcastReceiver {

    /**
     * Returns true at the first running process whose name equals packageName exactly; an empty
     * list yields false.
     */
    public static boolean isRunningProcess(Context context, String packageName){

        boolean isRunning = false;
        ActivityManager actMng = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = actMng.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo rap : list){
            Log.d("processName", rap.processName);
            if(rap.processName.equals(packageName)){
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public void SetAlarm(Context context, int num, String str_msg){
        Log.d("Alarm_one", "SetAlarm");
        Log.d("Alarm_one", "SetAlarm");
        Log.d("Alarm_one", "SetAlarm");
        Log.d("Alarm_one", "SetAlarm");
        Log.d("Alarm_one", "SetAlarm");
        Log.d("Alarm_one", "SetAlarm");
        Log.d("Alarm_one", String.valueOf(num));

        SharedPreferences       m_prefs = context.getSharedPreferences("sugarpop_notification", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = m_prefs.edit();
        editor.putString("Alarm1_msg", str_msg);
        // commit writes synchronously, so the message is stored before the alarm can fire and
        // onReceive reads it.
        editor.commit();

        AlarmManager    am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent          i = new Intent(context, Alarm_one.class);

        i.putExtra("SERVICE", "SUGARPOP");

        Calendar calendar = Calendar.getInstance();
        // Request code 0 and the Alarm_one target make this the PendingIntent CancelAlarm matches,
        // so a new call replaces any earlier alarm.
        PendingIntent p = PendingIntent.getBroadcast(context, 0, i, 0);

        // num is the delay in seconds
        long time = calendar.getTimeInMillis() + (num * 1000);
        // num * 1000 is int arithmetic, so num must stay below 2147484 to avoid overflow; num = 60
        // fires at now + 60000 ms, waking the device if asleep.
        am.set(AlarmManager.RTC_WAKEUP, time, p);
    }

    public void CancelAlarm(Context context){

        Log.d("Alarm_one", "CancelAlarm");
        Intent  intent = new Intent(context, Alarm_one.class);
        intent.putExtra("SERVICE", "SUGARPOP");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);

        NotificationManager notifier = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1234 is the id onReceive posts under, so an already shown notification is removed too.
        notifier.cancel(1234);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Alarm_one", "onReceive");
        Log.d("Alarm_one", "onReceive");
        Log.d("Alarm_one", "onReceive");
        Log.d("Alarm_one", "onReceive");
        Log.d("Alarm_one", "onReceive");
        Log.d("Alarm_one", "onReceive");
        Log.d("Alarm_one", "onReceive");
        PowerManager    pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        // The partial wake lock keeps the CPU on while the notification is built, and is released
        // after the branch.
        wl.acquire();

        boolean isRunning = isRunningProcess(context, "kr.lorlevia.sugarpop");

        // Notify only when the game is not running in the foreground
        if((!isRunning) || (AppActivity.isInFront != 1)){
            Notification  notify;
            String str_title = "Sugar Pop";

            // Lowercasing the country code means a Korean locale gets the Korean title, while
            // every other locale keeps Sugar Pop.
            String country_str = Locale.getDefault().getCountry();
            country_str = country_str.toLowerCase();
            if(country_str.equals("kr")){
                str_title = "슈가팝";
            }
            SharedPreferences       m_prefs = context.getSharedPreferences("sugarpop_notification", Context.MODE_PRIVATE);
            // Empty text if SetAlarm never stored a message.
            String str_msg = m_prefs.getString("Alarm1_msg", "");
            Toast.makeText(context, str_msg, Toast.LENGTH_LONG).show();

            NotificationManager notifier = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifier.cancel(1234);

            notify = new Notification(R.drawable.icon, str_title, System.currentTimeMillis());

            Intent i = new Intent(context, AppActivity.class);
            i.putExtra("SERVICE", "SUGARPOP");
            // Tapping opens AppActivity; FLAG_UPDATE_CURRENT refreshes the extras of a matching
            // PendingIntent.
            PendingIntent pender = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

            notify.setLatestEventInfo(context, str_title, str_msg, pender);
            notify.defaults |= Notification.DEFAULT_SOUND;
            notify.defaults |= Notification.DEFAULT_VIBRATE;
            notify.flags |= Notification.FLAG_AUTO_CANCEL;

            notifier.notify(1234, notify);
        }

        wl.release();

        // Complement of the notify condition: when the game is running and in front, only a log
        // line is written.
        if(isRunning && (AppActivity.isInFront == 1)) {
            Log.d("PopUp", "PopUp");
        }
    }

    protected void onCreate() {
        Log.d("Alarm_one", "onCreate");
    }


}
