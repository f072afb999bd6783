/*
 * Drives the planner screens end to end under Robolectric as a logged-in user, and checks both
 * what the screens show and what lands in the server's plan store for userId and in the app's
 * local plan store. Private helpers work the widgets the way a user would: they pick dates, add a
 * subject through the spinner, fill a one-day plan, read list rows and scroll the calendar strip.
 * Several tests first save a plan with calendarWithAPlan, then overwrite the local copy with
 * storeSessions to stage past sessions and revision states, and then reopen a calendar.
 * calendarWithAPlan, row and pickTime are package-visible and are reused by the reminder and
 * settings tests.
 */
package com.garlavio.v2;

import static com.garlavio.v2.Ui.click;
import static com.garlavio.v2.Ui.next;
import static com.garlavio.v2.Ui.start;
import static com.garlavio.v2.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.MyPlan;
import com.garlavio.v2.model.Topic;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PlannerTest extends LoggedInTest {

    /** Picks a date in the date picker that a tap on the field opened. */
    private static void pickDate(Activity screen, int field, Calendar date) {
        click(screen, field);
        // The tap just before opens the picker, so the latest dialog is that picker and the cast
        // holds.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, like updateDate's month argument, so the value passes
        // straight through.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmed date reach the field before the caller's next step.
        Ui.idle();
    }

    /** Adds a subject through the spinner's "+ Add New Subject" and selects it. */
    private static void addSubject(AddPlanActivity screen, String subject) {
        Spinner topics = screen.findViewById(R.id.spinner_topic);
        // The count below needs an adapter, so this waits until the screen has set one.
        Ui.until(() -> topics.getAdapter() != null);
        int count = topics.getAdapter().getCount();
        // The last entry opens the new-subject dialog; with 3 entries this selects position 2.
        topics.setSelection(count - 1);
        Ui.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_topic_name)).setText(subject);
        dialog.findViewById(R.id.btn_ok).performClick();
        // Adding a subject grows the list by one, for example from 3 to 4 entries.
        Ui.until(() -> topics.getAdapter().getCount() == count + 1);
        // Position count - 1 is no longer the last entry after the growth: with count 3 it is
        // position 2 of 4, which the doc treats as the new subject, while the add entry has moved
        // to position 3.
        topics.setSelection(count - 1);
        Ui.idle();
    }

    /** Fills a plan from today to today for a competitive exam (selected at first). */
    private static AddPlanActivity planForToday(String subject, String chapter) {
        AddPlanActivity screen = start(AddPlanActivity.class, new Intent());
        addSubject(screen, subject);
        type(screen, R.id.edt_subtopic, chapter);
        // Start and end are both today, which gives a one-day study period.
        pickDate(screen, R.id.start_date_time, Calendar.getInstance());
        pickDate(screen, R.id.end_date_time, Calendar.getInstance());
        return screen;
    }

    private List<Map<String, Object>> serverPlans() {
        // Gives an empty list when the server holds nothing for userId, so callers can call size,
        // isEmpty or get without a null check.
        return server.plans.getOrDefault(userId, new ArrayList<>());
    }

    private static List<String> rows(CalendarActivityNew calendar) {
        RecyclerView list = calendar.findViewById(R.id.rv_list);
        // Lets the list lay out first; only attached children are read, so rows that would need
        // scrolling are left out.
        Ui.idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_topic_subtopic)).getText().toString());
        }
        return rows;
    }

    /** Scrolls the calendar strip to the date that lies some days from today and gives its cell. */
    private static ViewGroup dayCell(Activity calendar, int daysFromToday) {
        RecyclerView strip = calendar.findViewById(R.id.calendarView);
        // The code takes the last adapter position to be the date six months from now and steps
        // back from it.
        int today = strip.getAdapter().getItemCount() - 1;
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 6);
        // Subtracts the whole days from now to six months ahead, rounded. For example, a count of
        // 365 and 181 days ahead give 364 - 181 = 183 as today's position.
        today -= (int) Math.round((end.getTimeInMillis() - System.currentTimeMillis()) / 86400000.0);
        // A view holder exists only for a bound position, so the strip must scroll there first or
        // the lookup below returns null.
        strip.scrollToPosition(today + daysFromToday);
        Ui.idle();
        return (ViewGroup) strip.findViewHolderForAdapterPosition(today + daysFromToday).itemView;
    }

    /** Taps the date on the calendar strip that lies some days from today. */
    private static void tapDay(CalendarActivityNew calendar, int daysFromToday) {
        dayCell(calendar, daysFromToday).performClick();
        Ui.idle();
    }

    /** The number of event dots the strip shows on a date, the same after scrolling far away and back. */
    private static int dotsAfterScrollingBack(Activity calendar, int daysFromToday) {
        // The cell's fourth child is treated as the dot container, and its children are counted as
        // dots.
        int dots = ((ViewGroup) dayCell(calendar, daysFromToday).getChildAt(3)).getChildCount();
        // Scrolling 90 and then 150 days ahead and coming back checks that the count is unchanged
        // once the cell has left the view and been shown again.
        dayCell(calendar, 90);
        dayCell(calendar, 150);
        assertEquals(dots, ((ViewGroup) dayCell(calendar, daysFromToday).getChildAt(3)).getChildCount());
        return dots;
    }

    /** Stores the stored plan again as one-day sessions that many days ago, with its revisions given. */
    private static void storeSessions(String revisions, String status, int... daysAgo) {
        // The first locally stored plan is the template, so at least one plan must be stored
        // already.
        MyPlan.Data stored = MyApp.getApplication().readMyPlan().get(0);
        List<MyPlan.Data> plans = new ArrayList<>();
        for (int i = 0; i < daysAgo.length; i++) {
            // A Gson round trip gives each session its own copy, so the setters below change
            // neither the template nor the other copies.
            MyPlan.Data plan = new Gson().fromJson(new Gson().toJson(stored), MyPlan.Data.class);
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -daysAgo[i]);
            // Start and end are the same midnight, so each copy is a one-day session.
            plan.setStart_date_time(MyApp.getDate(day, "yyyy-MM-dd") + " 00:00:00");
            plan.setEnd_date_time(plan.getStart_date_time());
            plan.setRevision_type(revisions);
            plan.setRevision_status(new Gson().fromJson(status, MyPlan.RevisionStatus.class));
            // Spaces the ids 1000 apart so that the copies stay distinct; a stored id of 5 with
            // days 10 and 1 gives ids 5 and 1005.
            plan.setId(stored.getId() + i * 1000);
            plans.add(plan);
        }
        // Replaces the whole local list, so the template itself is no longer stored.
        MyApp.getApplication().writeMyPlan(plans);
    }

    /** A revision status with no entry for any revision. */
    private static final String NO_STATUS_ENTRIES = "{status: 'Not Completed', beforeStart: 'Completed', value: []}";

    /** Deleting a plan or task cancels only its own alarms: the receiver of all the others stays on. */
    private static void assertAlarmsStayOn(Context context) {
        // Only the disabled state fails, so both the default and the enabled states pass.
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, AlarmReceiver.class)));
    }

    /** All but the last of eight revisions done, the last due today. */
    private static void storeLastRevisionDueToday() {
        // The eight gaps add up to 1+1+7+1+15+1+30+1 = 57, so a session started 57 days ago has
        // its eighth revision today; seven of the eight entries are Completed.
        storeSessions("1-1-7-1-15-1-30-1", "{status: '3 Completed', beforeStart: 'Completed', value: [{status: 'Completed'}, "
                + "{status: 'Completed'}, {status: 'Completed'}, {status: 'Completed'}, {status: 'Completed'}, "
                + "{status: 'Completed'}, {status: 'Completed'}, {status: 'Not Completed'}]}", 57);
    }

    private String serverStatus() {
        // Reads the status string inside revision_status of the first plan the server holds.
        return ((JsonObject) serverPlans().get(0).get("revision_status")).get("status").getAsString();
    }

    @Test
    public void anAssistPlanShowsItsStudyDayAndRevisionDaysOnTheCalendar() {
        AddPlanActivity screen = planForToday("Physics", "Kinematics");
        ((CheckBox) screen.findViewById(R.id.check_assist)).setChecked(true);
        click(screen, R.id.btn_ok);
        // With Assist checked, saving stores the plan on the server and shows a message that
        // starts with this text.
        assertTrue(Ui.popupMessage().startsWith("Your plan has been saved successfully.\nAn amazing thing just happened!!"));
        assertEquals(1, serverPlans().size());
        Map<String, Object> plan = serverPlans().get(0);
        // Assist gives four revision gaps, and the status holds one entry per gap.
        assertEquals("1-7-15-30", plan.get("revision_type"));
        assertEquals(4, ((JsonObject) plan.get("revision_status")).getAsJsonArray("value").size());

        CalendarActivityNew calendar = start(CalendarActivityNew.class, new Intent());
        // Takes the popup the calendar shows on opening before the refresh is tapped.
        Ui.popupMessage();
        click(calendar, R.id.btn_refresh);
        // A positive id on the local copy marks that the refresh has stored the server's version.
        Ui.until(() -> MyApp.getApplication().readMyPlan().get(0).getId() > 0);
        assertEquals(List.of("Kinematics (Physics) - Not Studied"), rows(calendar));
        // Day 1 holds the first revision (gap 1), day 8 the second (1 + 7), and day 3 falls
        // between them with nothing due.
        tapDay(calendar, 1);
        assertEquals(1, rows(calendar).size());
        assertTrue(rows(calendar).get(0).startsWith("Kinematics (Physics) - "));
        tapDay(calendar, 3);
        assertEquals(0, rows(calendar).size());
        tapDay(calendar, 8);
        assertEquals(1, rows(calendar).size());
        // One plan gives one dot on day 1.
        assertEquals(1, dotsAfterScrollingBack(calendar, 1));
    }

    @Test
    public void aStrategyOrEndDateTakenBackAndAPlanTheServerRefusesAreNotKept() {
        AddPlanActivity screen = planForToday("Physics", "Kinematics");
        CheckBox assist = screen.findViewById(R.id.check_assist);
        ((CheckBox) screen.findViewById(R.id.check_add_own)).setChecked(true);
        next(screen, AddOwnActivity.class);
        // Checking Assist after that starts no further activity.
        assist.setChecked(true);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assist.setChecked(false);
        // With both strategies unchecked, saving is refused.
        click(screen, R.id.btn_ok);
        assertEquals("You missing something, please check your entries", Ui.popupMessage());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // An end date of yesterday lies before the start date of today.
        pickDate(screen, R.id.end_date_time, yesterday);
        Ui.popupMessage();
        assist.setChecked(true);
        // Assist now refuses with a toast, because the end date was taken back.
        assertEquals("Select end date", ShadowToast.getTextOfLatestToast());

        pickDate(screen, R.id.end_date_time, Calendar.getInstance());
        assist.setChecked(true);
        // An expired token makes the server refuse the save, and the assertions below expect
        // neither store to keep the plan.
        MyApp.setSharedPrefString("authToken", "expired");
        click(screen, R.id.btn_ok);
        assertEquals("Your session has expired, please login again.", Ui.popupMessage());
        assertTrue(serverPlans().isEmpty());
        assertTrue(MyApp.getApplication().readMyPlan().isEmpty());
    }

    /** Saves a plan with Assist me and opens the calendar with it loaded from the server. */
    static CalendarActivityNew calendarWithAPlan() {
        // Repeats the setup of the first test without its checks, so that other tests start from
        // one loaded plan.
        AddPlanActivity screen = planForToday("Physics", "Kinematics");
        ((CheckBox) screen.findViewById(R.id.check_assist)).setChecked(true);
        click(screen, R.id.btn_ok);
        Ui.popupMessage();
        CalendarActivityNew calendar = start(CalendarActivityNew.class, new Intent());
        Ui.popupMessage();
        click(calendar, R.id.btn_refresh);
        Ui.until(() -> MyApp.getApplication().readMyPlan().get(0).getId() > 0);
        return calendar;
    }

    static View row(CalendarActivityNew calendar, int id) {
        RecyclerView list = calendar.findViewById(R.id.rv_list);
        Ui.idle();
        // Gives the view with that id in the first row only.
        return list.getChildAt(0).findViewById(id);
    }

    @Test
    public void anEmptySubjectOrChapterIsRefused() {
        AddPlanActivity screen = start(AddPlanActivity.class, new Intent());
        CheckBox assist = screen.findViewById(R.id.check_assist);
        // Without a subject, checking Assist shows a toast and the box unchecks itself; the same
        // happens after a subject is added while the chapter is empty.
        assist.setChecked(true);
        assertEquals("Select Subject", ShadowToast.getTextOfLatestToast());
        assertFalse(assist.isChecked());
        addSubject(screen, "Physics");
        assist.setChecked(true);
        assertEquals("Enter subtopic", ShadowToast.getTextOfLatestToast());
        assertFalse(assist.isChecked());
    }

    @Test
    public void ownRevisionDaysGiveThoseRevisionDates() {
        AddPlanActivity screen = planForToday("Maths", "Algebra");
        ((CheckBox) screen.findViewById(R.id.check_add_own)).setChecked(true);
        AddOwnActivity own = next(screen, AddOwnActivity.class);
        click(own, R.id.btn_revisions);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the third entry of the choices list, which in this test opens the pattern dialog.
        choices.getListView().performItemClick(null, 2, 2);
        Ui.idle();
        Dialog pattern = ShadowDialog.getLatestDialog();
        ((EditText) pattern.findViewById(R.id.edit_pattern)).setText("1-7-15");
        pattern.findViewById(R.id.btn_add).performClick();
        Ui.idle();
        Calendar day = Calendar.getInstance();
        int[] revisions = {R.id.txt_rev1_date, R.id.txt_rev2_date, R.id.txt_rev3_date};
        int[] gaps = {1, 7, 15};
        // The gaps add up, so the expected dates are today plus 1, plus 8 and plus 23 days.
        for (int i = 0; i < 3; i++) {
            day.add(Calendar.DAY_OF_MONTH, gaps[i]);
            assertEquals(MyApp.getDate(day, "dd/MM/yyyy"), ((TextView) own.findViewById(revisions[i])).getText().toString());
        }
        // Only three gaps were entered, so the fourth revision row is hidden.
        assertEquals(View.GONE, own.findViewById(R.id.ll_revision_4).getVisibility());
        click(own, R.id.button_ok);
        // Hands the own screen's result to the plan screen by hand, since Robolectric does not
        // deliver it on its own.
        shadowOf(screen).receiveResult(new Intent(screen, AddOwnActivity.class), shadowOf(own).getResultCode(), shadowOf(own).getResultIntent());
        click(screen, R.id.btn_ok);
        Ui.popupMessage();
        // The pattern entered on the own screen is saved as the revision type, with the Own
        // strategy.
        assertEquals("1-7-15", serverPlans().get(0).get("revision_type"));
        assertEquals("Own", serverPlans().get(0).get("strategy_type"));
    }

    @Test
    public void markingTodaysStudyDoneUpdatesTheServerAndTheList() {
        CalendarActivityNew calendar = calendarWithAPlan();
        // Taps the title before using the row's done control.
        row(calendar, R.id.txt_topic_subtopic).performClick();
        row(calendar, R.id.txt_done).performClick();
        // Marking today's study done turns beforeStart to Completed on the server, and the row
        // label turns to Studied.
        Ui.until(() -> ((JsonObject) serverPlans().get(0).get("revision_status")).get("beforeStart").getAsString().equals("Completed"));
        Ui.until(() -> rows(calendar).equals(List.of("Kinematics (Physics) - Studied")));
    }

    @Test
    public void refreshLoadsThePlansBackFromTheServer() {
        CalendarActivityNew calendar = calendarWithAPlan();
        // Empties the local store so that only the refresh can fill the list again.
        MyApp.getApplication().writeMyPlan(new ArrayList<>());
        CalendarActivityNew reopened = start(CalendarActivityNew.class, new Intent());
        assertEquals(0, rows(reopened).size());
        click(reopened, R.id.btn_refresh);
        Ui.until(() -> rows(reopened).size() == 1);
        assertEquals(1, MyApp.getApplication().readMyPlan().size());
    }

    @Test
    public void deletingAPlanRemovesItThereAndHere() {
        CalendarActivityNew calendar = calendarWithAPlan();
        // Deleting asks for confirmation, and Ui.confirm answers it.
        row(calendar, R.id.btn_delete).performClick();
        Ui.confirm();
        Ui.until(() -> serverPlans().isEmpty() && MyApp.getApplication().readMyPlan().isEmpty());
        assertEquals(0, rows(calendar).size());
        assertAlarmsStayOn(calendar);
    }

    @Test
    public void plansWhoseRevisionStatusCantBeReadNeitherCrashNorStay() {
        calendarWithAPlan();
        // Two one-day sessions, 10 days and 1 day ago, each with an empty revision status list.
        storeSessions("1-7-15-30", NO_STATUS_ENTRIES, 10, 1);
        CalendarActivityNew calendar = start(CalendarActivityNew.class, new Intent());
        // Opening the calendar is expected to clear the server's plans and leave exactly one local
        // plan, without a crash.
        Ui.until(() -> serverPlans().isEmpty() && MyApp.getApplication().readMyPlan().size() == 1);
        tapDay(calendar, 0);
        assertEquals(0, rows(calendar).size());
    }

    @Test
    public void markingTheLastOfEightRevisionsDoneCompletesThePlan() {
        calendarWithAPlan();
        storeLastRevisionDueToday();
        CalendarActivityNew calendar = start(CalendarActivityNew.class, new Intent());
        // The first row is the revision due today, the eighth and last.
        row(calendar, R.id.txt_done).performClick();
        // Completing the last revision turns the whole plan's status to Completed on the server.
        Ui.until(() -> serverStatus().equals("Completed"));
    }

    @Test
    public void aNoteShowsOnTheNotesScreenAndMarksItsRow() {
        CalendarActivityNew calendar = calendarWithAPlan();
        row(calendar, R.id.txt_topic_subtopic).performClick();
        row(calendar, R.id.txt_notes).performClick();
        NotesActivity notes = next(calendar, NotesActivity.class);
        click(notes, R.id.btn_edit);
        WriteNotesActivity write = next(notes, WriteNotesActivity.class);
        type(write, R.id.txt_note, "Revise the formulas");
        click(write, R.id.btn_save);
        // Delivers the write screen's result to the notes screen by hand.
        shadowOf(notes).receiveResult(new Intent(notes, WriteNotesActivity.class), shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        assertEquals("Revise the formulas", ((TextView) notes.findViewById(R.id.txt_note)).getText().toString());
        // A newly started notes screen shows the note too, so the note is stored and not only
        // displayed.
        assertEquals("Revise the formulas", ((TextView) start(NotesActivity.class, new Intent()).findViewById(R.id.txt_note)).getText().toString());

        // Returns OK with no data to the calendar, which then marks the row of the plan that has a
        // note.
        shadowOf(calendar).receiveResult(new Intent(calendar, NotesActivity.class), Activity.RESULT_OK, null);
        // Waits until the row background turns to the colour the test expects for a plan with a
        // note.
        Ui.until(() -> ((ColorDrawable) row(calendar, R.id.rl_top_bg).getBackground()).getColor() == Color.parseColor("#fedd69"));
    }

    @Test
    public void aSecondPlanNeedsTheSubscription() {
        calendarWithAPlan();
        AddPlanActivity screen = planForToday("Chemistry", "Atoms");
        ((CheckBox) screen.findViewById(R.id.check_assist)).setChecked(true);
        click(screen, R.id.btn_ok);
        // Saving a second plan asks for confirmation, and confirming leads to the subscription
        // screen; the server still holds only the first plan.
        Ui.confirm();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, serverPlans().size());
    }

    /** Sets the time in the time picker that a tap on the field opened. */
    static void pickTime(View field, int hour, int minute) {
        field.performClick();
        // The tap has just opened the time picker, so it is the latest dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    @Test
    public void dailyTasksAreAddedEditedAndDeletedWithANotificationTime() {
        DailyTaskActivity tasks = start(DailyTaskActivity.class, new Intent());
        click(tasks, R.id.txt_add_task);
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.edt_topic)).setText("Read the newspaper");
        pickTime(add.findViewById(R.id.txt_notif_time), 7, 30);
        assertEquals("07:30 AM", ((TextView) add.findViewById(R.id.txt_notif_time)).getText().toString());
        // the task is added in the afternoon: its clock reads 14:xx
        TimeZone zone = TimeZone.getDefault();
        // Sets the zone offset to 14 minus the current UTC hour, so the local clock reads 14:xx;
        // at 09:00 UTC this gives "GMT+05:00", and at 20:00 UTC "GMT-06:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        add.findViewById(R.id.btn_ok).performClick();
        // Restores the zone right after the tap, so the later steps run in the original zone.
        TimeZone.setDefault(zone);
        assertEquals("Your task has been saved successfully", Ui.popupMessage());
        JsonObject status = (JsonObject) serverPlans().get(0).get("revision_status");
        assertEquals("07:30 AM", status.get("notificationTime").getAsString());
        // In a "yyyy-MM-dd HH:mm:ss" value, characters 10 to 13 are the space, the two hour digits
        // and the colon, so " 14:" means the task was stamped at 14 o'clock.
        assertEquals(" 14:", serverPlans().get(0).get("start_date_time").toString().substring(10, 14));

        // the task gets its server id when the calendar reloads the plans
        CalendarActivityNew calendar = start(CalendarActivityNew.class, new Intent());
        click(calendar, R.id.btn_refresh);
        Ui.until(() -> MyApp.getApplication().readMyPlan().get(0).getId() > 0);

        DailyTaskActivity again = start(DailyTaskActivity.class, new Intent());
        RecyclerView list = again.findViewById(R.id.rv_tasks);
        // A fresh task screen shows the saved notification time.
        assertEquals("07:30 AM", ((TextView) list.getChildAt(0).findViewById(R.id.txt_time)).getText().toString());
        // renaming alone keeps the task's time
        list.getChildAt(0).findViewById(R.id.btn_edit).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.edt_topic)).setText("Read the papers");
        // Saving a changed name without opening the time picker still keeps 07:30 AM on the
        // server.
        rename.findViewById(R.id.btn_ok).performClick();
        Ui.popupMessage();
        assertEquals("07:30 AM", ((JsonObject) serverPlans().get(0).get("revision_status")).get("notificationTime").getAsString());
        list.getChildAt(0).findViewById(R.id.btn_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.edt_topic)).setText("Read the news");
        // 20:15 shows as "08:15 PM" in the 12-hour form the server stores.
        pickTime(edit.findViewById(R.id.txt_notif_time), 20, 15);
        edit.findViewById(R.id.btn_ok).performClick();
        assertEquals("Your task has been updated successfully", Ui.popupMessage());
        assertEquals("Read the news", serverPlans().get(0).get("sub_topic_name"));
        assertEquals("08:15 PM", ((JsonObject) serverPlans().get(0).get("revision_status")).get("notificationTime").getAsString());

        // A fresh screen lists the renamed task before it is deleted.
        DailyTaskActivity last = start(DailyTaskActivity.class, new Intent());
        RecyclerView rows = last.findViewById(R.id.rv_tasks);
        rows.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        Ui.until(() -> serverPlans().isEmpty());
        // After the delete, the list's adapter holds no rows.
        assertEquals(0, rows.getAdapter().getItemCount());
        assertAlarmsStayOn(rows.getContext());
    }

    /** A completed Biology plan (id 1) and an open Maths plan (id 2). */
    private static List<MyPlan.Data> twoPlans() {
        // Both plans have two revision entries to match '1-7'; the Biology plan's entries are all
        // Completed and the Maths plan's are all Not Completed.
        String plans = "{data: ["
                + "{id: 1, topic_id: 1, sub_topic_name: 'Zoology', strategy_type: 'Assist', revision_type: '1-7', start_date_time: '2026-01-05 01:00:00', end_date_time: '2026-01-06 09:00:00',"
                + " revision_status: {status: 'Completed', beforeStart: 'Completed', value: [{milli: 1, status: 'Completed'}, {milli: 2, status: 'Completed'}]}, topic: {id: 1, topic: 'Biology'}},"
                + "{id: 2, topic_id: 2, sub_topic_name: 'Algebra', strategy_type: 'Assist', revision_type: '1-7', start_date_time: '2026-03-01 01:00:00', end_date_time: '2026-03-02 09:00:00',"
                + " revision_status: {status: 'Not Completed', beforeStart: 'Not Completed', value: [{milli: 1, status: 'Not Completed'}, {milli: 2, status: 'Not Completed'}]}, topic: {id: 2, topic: 'Maths'}}]}";
        // Takes the list out of the data wrapper.
        return new Gson().fromJson(plans, MyPlan.class).getData();
    }

    @Test
    public void theTrackingChartListsThePlansAndFiltersAndSortsThem() {
        MyApp.getApplication().writeMyPlan(twoPlans());
        MyApp.getApplication().writeTopics(new Gson().fromJson("{data: [{id: 1, topic: 'Biology'}, {id: 2, topic: 'Maths'}]}", Topic.class).getData());
        TrackingChartActivity chart = start(TrackingChartActivity.class, new Intent());
        RecyclerView list = chart.findViewById(R.id.rv_data);
        // At first the rows follow the stored order.
        assertEquals(List.of("Zoology", "Algebra"), subtopics(list));
        ((Spinner) chart.findViewById(R.id.spinner_sorting)).setSelection(1);
        assertEquals(List.of("Algebra", "Zoology"), subtopics(list));
        ((Spinner) chart.findViewById(R.id.spinner_show)).setSelection(2);
        assertEquals(List.of("Zoology"), subtopics(list));
        ((Spinner) chart.findViewById(R.id.spinner_show)).setSelection(4);
        assertEquals(List.of("Algebra"), subtopics(list));
        ((Spinner) chart.findViewById(R.id.spinner_topics)).setSelection(1);
        assertEquals(List.of("Zoology"), subtopics(list));
    }

    private static List<String> subtopics(RecyclerView list) {
        // Lets the list lay out before its attached rows are read.
        Ui.idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_subtopic)).getText().toString());
        }
        return names;
    }

    @Test
    public void theOlderCalendarListsThePlans() {
        calendarWithAPlan();
        // The older calendar screen reads the same locally stored plan.
        CalendarActivity older = start(CalendarActivity.class, new Intent());
        RecyclerView list = older.findViewById(R.id.rv_list);
        Ui.idle();
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.txt_topic_subtopic)).getText().toString()
                .startsWith("Kinematics (Physics)"));
        assertEquals(1, dotsAfterScrollingBack(older, 1));

        // Stages the last of eight revisions as due today, this time for the older screen.
        storeLastRevisionDueToday();
        CalendarActivity due = start(CalendarActivity.class, new Intent());
        RecyclerView dueList = due.findViewById(R.id.rv_list);
        Ui.idle();
        dueList.getChildAt(0).findViewById(R.id.txt_done).performClick();
        Ui.until(() -> serverStatus().equals("Completed"));

        // A session with no status entries: opening the older screen is expected to empty both the
        // server and the local store.
        storeSessions("1-7-15-30", NO_STATUS_ENTRIES, 10);
        start(CalendarActivity.class, new Intent());
        Ui.until(() -> serverPlans().isEmpty() && MyApp.getApplication().readMyPlan().isEmpty());
    }

    @Test
    public void theHubsNotesListShowsThePlansWithANoteAndOpensTheirDetails() {
        List<MyPlan.Data> plans = twoPlans();
        // A third plan with no note and few fields, which the notes list should leave out.
        plans.add(new Gson().fromJson("{id: 3, sub_topic_name: 'Optics', start_date_time: '2026-04-01 01:00:00', topic: {id: 3, topic: 'Physics'}}", MyPlan.Data.class));
        MyApp.getApplication().writeMyPlan(plans);
        // Notes are keyed by plan id: 1 is Zoology and 2 is Algebra.
        MyApp.getApplication().writeNotes(Map.of(1, "Cell parts", 2, "Quadratic roots"));
        HomeActivityNew home = start(HomeActivityNew.class, new Intent());
        click(home, R.id.btn_my_notes);
        MyNotesActivity notes = next(home, MyNotesActivity.class);
        RecyclerView list = notes.findViewById(R.id.rv_notes);
        Ui.idle();
        // Only the two plans with a note get a row, in stored order.
        assertEquals(2, list.getChildCount());
        assertEquals("Zoology (Biology)", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Quadratic roots", ((TextView) list.getChildAt(1).findViewById(R.id.txt_note)).getText().toString());

        // Tapping the Algebra row opens its details.
        list.getChildAt(1).performClick();
        MyNotesDetailsActivity details = next(notes, MyNotesDetailsActivity.class);
        assertEquals("Algebra (Maths)", ((TextView) details.findViewById(R.id.txt_title)).getText().toString());
        // The revision text includes a date computed from the Algebra plan's days.
        assertTrue(((TextView) details.findViewById(R.id.txt_revisions)).getText().toString().contains("03/03/2026"));
    }
}
