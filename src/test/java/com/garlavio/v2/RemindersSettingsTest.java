/*
 * Checks reminders, alarm-fired notifications and the settings screens under Robolectric as a
 * logged-in user, reading the alarm and notification managers' shadows together with the server's
 * and the shared preferences' state. The reminder tests build on PlannerTest's helpers to get a
 * loaded plan, then open its reminder screen and pick a date and time. The notification tests call
 * AlarmReceiver.onReceive directly with the extras an alarm carries, then read or send the posted
 * notification's actions. The settings tests change a control, then reopen a screen or read the
 * stored preference to see that the value was kept.
 */
package com.garlavio.v2;

import static com.garlavio.v2.Ui.click;
import static com.garlavio.v2.Ui.next;
import static com.garlavio.v2.Ui.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.application.MyApp;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemindersSettingsTest extends LoggedInTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowAlarmManager alarms() {
        // Wraps the application's alarm manager in its shadow, which lists the scheduled alarms.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Map<String, Object> serverPlan() {
        // Uses get rather than getOrDefault, so the test fails if the server holds no plans for
        // userId.
        return server.plans.get(userId).get(0);
    }

    /** Opens the reminders of the calendar's plan and adds one at the given time. */
    private static AddReminderActivity addReminder(Calendar when) {
        // Uses the calendar row's reminder control to open the reminder screen for the plan just
        // saved.
        CalendarActivityNew calendar = PlannerTest.calendarWithAPlan();
        PlannerTest.row(calendar, R.id.txt_topic_subtopic).performClick();
        PlannerTest.row(calendar, R.id.add_reminder).performClick();
        AddReminderActivity reminders = next(calendar, AddReminderActivity.class);
        pick(reminders, when);
        return reminders;
    }

    private static void pick(AddReminderActivity reminders, Calendar when) {
        // The tap opens a date picker; confirming it opens a time picker, so the two dialogs are
        // handled in that order.
        click(reminders, R.id.txt_add_reminders);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Calendar at(int daysAhead, int hour, int minute) {
        // Seconds and milliseconds are zeroed so that trigger times can be compared in whole
        // seconds; at(1, 10, 30) gives tomorrow at 10:30:00.000.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, daysAhead);
        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, minute);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return when;
    }

    @Test
    public void aReminderIsSavedOnTheServerAndItsAlarmScheduledAndDeletingRemovesOnlyItsAlarm() {
        Calendar when = at(1, 10, 30);
        AddReminderActivity reminders = addReminder(when);
        RecyclerView list = reminders.findViewById(R.id.rv_reminders);
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The list row and the server both show the reminder in this "dd MMM, hh:mm a" form.
        String label = MyApp.getDate(when, "dd MMM, hh:mm a");
        assertEquals(label, ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        JsonObject reminder = ((JsonObject) serverPlan().get("revision_status")).getAsJsonArray("reminders").get(0).getAsJsonObject();
        assertEquals(label, reminder.get("time").getAsString());

        // peekNextScheduledAlarm gives the earliest alarm, which here is the only one.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // Compares in whole seconds so that milliseconds do not matter.
        assertEquals(when.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        // The alarm's pending intent targets AlarmReceiver and carries the plan's title in its
        // message.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertTrue(fired.getStringExtra("message").contains("Kinematics (Physics)"));

        // A second reminder three days ahead at 18:45, which is later than the first.
        pick(reminders, at(3, 18, 45));
        Ui.until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, alarms().getScheduledAlarms().size());
        // Row 1 is the second reminder; tapping it and confirming deletes it.
        list.getChildAt(1).performClick();
        Ui.confirm();
        Ui.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, ((JsonObject) serverPlan().get("revision_status")).getAsJsonArray("reminders").size());
        assertEquals(1, alarms().getScheduledAlarms().size());
        // The alarm left is the first reminder's, so the delete cancelled only the second.
        assertEquals(when.getTimeInMillis() / 1000, alarms().peekNextScheduledAlarm().getTriggerAtMs() / 1000);
    }

    @Test
    public void withNotificationsOffNoAlarmIsScheduled() {
        SettingsGeneralActivity general = start(SettingsGeneralActivity.class, new Intent());
        ((Switch) general.findViewById(R.id.switch_notification)).setChecked(false);
        AddReminderActivity reminders = addReminder(at(1, 10, 30));
        RecyclerView list = reminders.findViewById(R.id.rv_reminders);
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The reminder is still listed, but no alarm was scheduled.
        assertNull(alarms().getNextScheduledAlarm());
    }

    /** Fires the alarm of a reminder the way the alarm manager would. */
    private static void fire(int notifId) {
        // Calls the receiver as the alarm manager would; planId 7 is not among the stored plans.
        new AlarmReceiver().onReceive(app(), new Intent(app(), AlarmReceiver.class)
                .putExtra("message", "Good day!").putExtra("notifId", notifId).putExtra("planId", 7));
        Ui.idle();
    }

    private static Notification.Action[] actions(int notifId) {
        // The actions of the notification posted under that id.
        return shadowOf(notifications()).getNotification(notifId).actions;
    }

    @Test
    public void aFiredAlarmPostsTheNotificationWithItsActionsAndOpensTheAlarmScreen() throws Exception {
        fire(42);
        Notification.Action[] actions = actions(42);
        // The first action is the done action and the second is Snooze.
        assertEquals("I'll do it!", actions[0].title.toString());
        assertEquals("Snooze", actions[1].title.toString());
        // Firing the alarm also starts the alarm screen.
        Intent alarmScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmShowActivity.class.getName(), alarmScreen.getComponent().getClassName());
        AlarmShowActivity screen = start(AlarmShowActivity.class, alarmScreen);
        click(screen, R.id.btn_run);
        assertEquals(CalendarActivityNew.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Sending the first action removes the notification.
        actions[0].actionIntent.send();
        Ui.idle();
        assertNull(shadowOf(notifications()).getNotification(42));
    }

    @Test
    public void snoozePostsTheReminderAgainAfterTheSnoozeLengthFromTheGeneralSettings() throws Exception {
        PlannerTest.calendarWithAPlan();
        // Passes the stored plan's real id in the alarm intent.
        int planId = MyApp.getApplication().readMyPlan().get(0).getId();
        SettingsGeneralActivity general = start(SettingsGeneralActivity.class, new Intent());
        ((Spinner) general.findViewById(R.id.spinner_snooze)).setSelection(0);
        Ui.idle();
        // Snooze choice 0 stores a length of 5 minutes.
        assertEquals(5, MyApp.getSharedPrefInteger("snoozeLength"));

        new AlarmReceiver().onReceive(app(), new Intent(app(), AlarmReceiver.class)
                .putExtra("message", "Good day!").putExtra("notifId", 43).putExtra("planId", planId));
        Ui.idle();
        actions(43)[1].actionIntent.send();
        Ui.idle();
        // Snooze removes the notification at once.
        assertNull(shadowOf(notifications()).getNotification(43));
        // the alarm manager holds the snoozed reminder, so it comes back even if the app's process ends
        ShadowAlarmManager.ScheduledAlarm snoozed = alarms().getScheduledAlarms().stream().filter(alarm -> shadowOf(alarm.operation)
                .getSavedIntent().getComponent().getClassName().equals(NotificationReceiverSnooze.class.getName())).findFirst().get();
        // Expects 5 minutes, 300 seconds, from now, within 5 seconds.
        assertEquals(5 * 60, (snoozed.getTriggerAtMs() - System.currentTimeMillis()) / 1000.0, 5);
        // Firing the snoozed alarm posts the reminder again under the same id 43.
        snoozed.operation.send();
        Ui.idle();
        assertTrue(shadowOf(notifications()).getNotification(43).extras.getString(Notification.EXTRA_TEXT).startsWith("It's Revision Time now!"));
    }

    @Test
    public void theThemeScreenShowsTheSavedTheme() {
        ChangeThemeActivity theme = start(ChangeThemeActivity.class, new Intent());
        ((CheckBox) theme.findViewById(R.id.check_dark)).setChecked(true);
        ChangeThemeActivity again = start(ChangeThemeActivity.class, new Intent());
        assertTrue(((CheckBox) again.findViewById(R.id.check_dark)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.check_app)).isChecked());
        assertEquals(3, MyApp.getSharedPrefInteger("theme"));
    }

    @Test
    public void theDateFormatSettingChangesTheCalendarsDates() {
        SettingsGeneralActivity general = start(SettingsGeneralActivity.class, new Intent());
        ((Spinner) general.findViewById(R.id.spinner_date_format)).setSelection(2);
        Ui.idle();
        assertEquals("yyyy-MM-dd", MyApp.getSharedPrefString("dateFormat"));
        CalendarActivityNew calendar = PlannerTest.calendarWithAPlan();
        PlannerTest.row(calendar, R.id.txt_topic_subtopic).performClick();
        assertTrue(((TextView) PlannerTest.row(calendar, R.id.txt_dates)).getText().toString()
                .contains("Start Date : " + MyApp.getDate(Calendar.getInstance(), "yyyy-MM-dd")));
    }

    @Test
    public void soundVibrationAndDoNotDisturbAreKept() {
        SettingsSoundsVibrationActivity sounds = start(SettingsSoundsVibrationActivity.class, new Intent());
        ((Switch) sounds.findViewById(R.id.switch_sound)).setChecked(false);
        ((Switch) sounds.findViewById(R.id.switch_vibration)).setChecked(false);
        ((Switch) sounds.findViewById(R.id.switch_dnd)).setChecked(true);
        // The tap opens the from picker, and confirming it opens the to picker.
        click(sounds, R.id.txt_dnd_time);
        TimePickerDialog from = (TimePickerDialog) ShadowDialog.getLatestDialog();
        from.updateTime(21, 30);
        from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        TimePickerDialog to = (TimePickerDialog) ShadowDialog.getLatestDialog();
        to.updateTime(6, 45);
        to.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();

        SettingsSoundsVibrationActivity again = start(SettingsSoundsVibrationActivity.class, new Intent());
        assertFalse(((Switch) again.findViewById(R.id.switch_sound)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch_vibration)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switch_dnd)).isChecked());
        // The reopened screen shows both times in 12-hour form, joined by "to".
        assertEquals("9:30 PM to 6:45 AM", ((TextView) again.findViewById(R.id.txt_dnd_time)).getText().toString());
    }

    @Test
    public void thePickedNotificationToneSoundsTheReminders() {
        SettingsSoundsVibrationActivity sounds = start(SettingsSoundsVibrationActivity.class, new Intent());
        click(sounds, R.id.txt_notification_sound);
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Registers the tone's media info so that Robolectric's media player accepts the URI: a
        // duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Returns the picked tone to the settings screen as the ringtone picker's result.
        shadowOf(sounds).receiveResult(shadowOf(sounds).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        fire(44);
        // The notification channel is named after the id, so id 44 gives "channel44", and it
        // carries the picked tone as its sound.
        assertEquals(tone, notifications().getNotificationChannel("channel44").getSound());
    }

    @Test
    public void deletingMyDataEmptiesThePlansHereAndOnTheServer() {
        PlannerTest.calendarWithAPlan();
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        click(settings, R.id.btn_delete_data);
        // Confirming the delete empties the plans and topics both locally and on the server for
        // userId.
        Ui.confirm();
        assertEquals("Your data has been deleted successfully.", Ui.popupMessage());
        assertTrue(MyApp.getApplication().readMyPlan().isEmpty());
        assertTrue(MyApp.getApplication().readTopics().isEmpty());
        assertTrue(server.plans.get(userId).isEmpty());
        assertTrue(server.topics.get(userId).isEmpty());
    }

    @Test
    public void restoreResetsTheSettings() {
        // Sets a non-default value for each setting before the restore.
        MyApp.setSharedPrefString("dateFormat", "yyyy-MM-dd");
        MyApp.setSharedPrefInteger("snoozeLength", 60);
        MyApp.setStatus("sound", false);
        MyApp.setStatus("notification", false);
        SettingsRestoreActivity restore = start(SettingsRestoreActivity.class, new Intent());
        click(restore, R.id.txt_restore_default);
        // After the confirm, each setting is back at its default: "dd/MM/yyyy", 15 minutes, and
        // sound and notifications on.
        Ui.confirm();
        assertEquals("dd/MM/yyyy", MyApp.getSharedPrefString("dateFormat"));
        assertEquals(15, MyApp.getSharedPrefInteger("snoozeLength"));
        assertTrue(MyApp.getStatusDefaultTrue("sound"));
        assertTrue(MyApp.getStatusDefaultTrue("notification"));
    }
}
