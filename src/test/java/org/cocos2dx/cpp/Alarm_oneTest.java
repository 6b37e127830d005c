/*
 * Robolectric tests that drive Alarm_one through the test application's shadowed alarm and
 * notification services. Each test schedules alarms with SetAlarm and lets the shadow alarm
 * manager fire the pending broadcast. It then checks the scheduled alarms, the notification posted
 * with id 1234 and the latest toast. AppActivity's lifecycle, moved by an activity controller,
 * decides whether a fired alarm posts a notification.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

import kr.lorlevia.sugarpop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Alarm_oneTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadows of the system services, so scheduled alarms and posted notifications can be read
     * back without a device.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Schedules a 60-second alarm, fires whichever alarm is next, and runs queued main-looper work
     * so the broadcast is handled before the caller asserts.
     */
    private void fireAlarm(String message) {
        new Alarm_one().SetAlarm(app, 60, message);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setAlarmSchedulesOneWakeUpAlarmForAlarmOneAndReplacesThePendingOne() {
        long before = System.currentTimeMillis();
        new Alarm_one().SetAlarm(app, 60, "first");
        new Alarm_one().SetAlarm(app, 3600, "second");
        long after = System.currentTimeMillis();

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is in seconds: 3600 becomes 3,600,000 ms after the clock readings taken around
        // the calls, and the earlier 60-second alarm is replaced rather than kept.
        assertTrue(alarm.getTriggerAtMs() >= before + 3600_000L && alarm.getTriggerAtMs() <= after + 3600_000L);
        ShadowPendingIntent operation = shadowOf(alarm.operation);
        assertTrue(operation.isBroadcast());
        assertEquals(Alarm_one.class.getName(), operation.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void firedAlarmNotifiesOnlyWhileAppActivityIsPaused() {
        // setup() resumes the activity, so isInFront is 1 and this first alarm must post nothing.
        ActivityController<AppActivity> activity = Robolectric.buildActivity(AppActivity.class).setup();
        fireAlarm("resumed");
        assertEquals(0, notifications.size());

        // Pausing sets isInFront to 0, which lets the next alarm notify.
        activity.pause();
        fireAlarm("Come back!");
        Notification shown = notifications.getNotification(1234);
        assertEquals(R.drawable.icon, shown.icon);
        assertEquals("Sugar Pop", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back!", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        ShadowPendingIntent tap = shadowOf(shown.contentIntent);
        assertTrue(tap.isActivity());
        assertEquals(AppActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());
        assertEquals("Come back!", ShadowToast.getTextOfLatestToast());

        Locale locale = Locale.getDefault();
        // The default locale is restored in finally, so a failed call cannot leak the Korean
        // locale into other tests.
        Locale.setDefault(Locale.KOREA);
        try {
            fireAlarm("again");
        } finally {
            Locale.setDefault(locale);
        }
        // Still one notification, because the repeat reuses id 1234 and replaces the earlier one,
        // now with the Korean title.
        assertEquals(1, notifications.size());
        assertEquals("슈가팝", notifications.getNotification(1234).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void cancelAlarmRemovesThePendingAlarmAndTheShownNotification() {
        fireAlarm("shown");
        // An alarm is left pending so that CancelAlarm is checked against both a scheduled alarm
        // and a shown notification.
        new Alarm_one().SetAlarm(app, 60, "pending");
        assertEquals(1, notifications.size());
        assertEquals(1, alarms.getScheduledAlarms().size());

        new Alarm_one().CancelAlarm(app);

        assertEquals(0, alarms.getScheduledAlarms().size());
        assertNull(notifications.getNotification(1234));
    }
}
