/*
 * Robolectric tests for the course catalogue screens, run against the server that LoggedInTest
 * starts and logs into before each test. Most tests open AllCoursesActivity through catalogue(),
 * which waits for its English video list to fill. They then reach a tab's fragment view through
 * tab(), click course cards, and check which activity each card starts and which video list it
 * leaves in SingleInstance. Flags set through MyApp.setStatus, such as isSubscribed and eng_done_,
 * change what the screens show, so a test sets them before starting the screen it checks. findList
 * and findText walk view trees depth first to reach the filter popup and its labels.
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends LoggedInTest {

    /** The catalogue with the Firebase videos delivered. */
    private static AllCoursesActivity catalogue(boolean myCourses) {
        // The isMyCourses extra chooses the tab the activity opens on; with true the test expects
        // currentTabPosition to be 1.
        AllCoursesActivity catalogue = start(AllCoursesActivity.class, new Intent().putExtra("isMyCourses", myCourses));
        // engList fills asynchronously from the delivered videos. Returning before it is non-empty
        // would let card clicks read empty lists.
        Ui.until(() -> !catalogue.engList.isEmpty());
        return catalogue;
    }

    private static View tab(AllCoursesActivity catalogue, int position) {
        // Position 0 selects the all-courses fragment and any other value selects the my-courses
        // fragment. getView() is null if that fragment has no view yet.
        return (position == 0 ? catalogue.allCoursesFragment : catalogue.myCoursesFragment).getView();
    }

    private static int lockOf(View tab, int id) {
        ImageView lock = tab.findViewById(id);
        // Returns 0 when the ImageView has no drawable, so a lock that was never set compares
        // equal to 0. Otherwise it returns the resource id the drawable was created from, for
        // example R.drawable.unlock.
        return lock.getDrawable() == null ? 0 : shadowOf(lock.getDrawable()).getCreatedFromResId();
    }

    /**
     * The eleven course cards, shared by the visibility loops for both tabs.
     */
    private static final int[] CARDS = {R.id.card_neuro, R.id.card_interview, R.id.card_time_management, R.id.card_calendar,
            R.id.card_english, R.id.card_maths, R.id.card_memory, R.id.card_video_editing, R.id.card_secrets_to_study,
            R.id.card_stock_market, R.id.card_yoga};

    @Test
    public void allCoursesShowsEveryCardWithItsLockAndMyCoursesOnlyTheFreeOne() {
        View all = tab(catalogue(false), 0);
        for (int card : CARDS) assertTrue(all.findViewById(card).isShown());
        // Without any purchase flag, calendar and neuro already show the unlock drawable, while
        // English and memory have no drawable at all.
        assertEquals(R.drawable.unlock, lockOf(all, R.id.img_lock_calendar));
        assertEquals(R.drawable.unlock, lockOf(all, R.id.img_lock_neuro));
        assertEquals(0, lockOf(all, R.id.img_lock_english));
        assertEquals(0, lockOf(all, R.id.img_lock_memory));

        // Setting eng_done_ and then starting a fresh catalogue gives English the unlock drawable,
        // so the lock state is read when the screen starts.
        MyApp.setStatus("eng_done_", true);
        all = tab(catalogue(false), 0);
        assertEquals(R.drawable.unlock, lockOf(all, R.id.img_lock_english));

        // With the flag cleared again no course is bought, so the my-courses tab must show only
        // the calendar card.
        MyApp.setStatus("eng_done_", false);
        AllCoursesActivity mine = catalogue(true);
        assertEquals(1, mine.currentTabPosition);
        View my = tab(mine, 1);
        for (int card : CARDS) {
            // For each card the expected visibility is true only when the card is card_calendar,
            // so any other visible card fails.
            assertEquals(card == R.id.card_calendar, my.findViewById(card).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void theFilterNarrowsTheCardsToTheSubscriptionOnes() {
        AllCoursesActivity catalogue = catalogue(false);
        click(catalogue, R.id.btn_filter);
        // The filter popup sits in its own window rather than in the activity's views. The test
        // therefore reads WindowManagerGlobal's private mViews list and takes the last, most
        // recently added window.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView menu = findList(windows.get(windows.size() - 1));
        assertEquals("Included in subscription", ((TextView) findText(menu.getChildAt(1))).getText().toString());
        // Clicks row 1, the Included in subscription entry, then idles so the fragment applies the
        // filter before visibilities are read.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        Ui.idle();
        View all = tab(catalogue, 0);
        // Neuro and time management stay visible while English and stock market become GONE, so
        // the filter keeps the subscription courses and hides the paid ones.
        assertEquals(View.VISIBLE, all.findViewById(R.id.card_neuro).getVisibility());
        assertEquals(View.VISIBLE, all.findViewById(R.id.card_time_management).getVisibility());
        assertEquals(View.GONE, all.findViewById(R.id.card_english).getVisibility());
        assertEquals(View.GONE, all.findViewById(R.id.card_stock_market).getVisibility());
    }

    /**
     * Depth-first search that returns the first ListView in view or its descendants, or null when
     * there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /**
     * The same walk for the first TextView. The loop condition ends at once when view is not a
     * ViewGroup, so leaves return null.
     */
    private static View findText(View view) {
        if (view instanceof TextView) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View text = findText(((ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    @Test
    public void everyPaidCourseCardOpensItsScreenWithItsVideos() {
        AllCoursesActivity catalogue = catalogue(false);
        View all = tab(catalogue, 0);
        // Each row holds the card id, the activity it must start, the category expected in the
        // first video's about text, and the number of videos the click must place in
        // SingleInstance.
        Object[][] courses = {
                {R.id.card_english, EnglishCourseActivity.class, "ENGLISH", 5},
                {R.id.card_calendar, CalendarCourseActivity.class, "CALENDAR", 4},
                {R.id.card_maths, VadicMathActivity.class, "VEDIC_MATHS", 25},
                {R.id.card_memory, MemoryMasteryActivity.class, "MEMORY", 5},
                {R.id.card_video_editing, VideoEditingCourseActivity.class, "VIDEO_EDITING", 4},
                {R.id.card_secrets_to_study, SecretsToStudyActivity.class, "SECRETS_TO_STUDY", 4},
                {R.id.card_stock_market, BatchesStockActivity.class, "STOCK_MARKET", 5},
                {R.id.card_yoga, YogaMasteryActivity.class, "YOGA_MASTERY", 3}};
        for (Object[] course : courses) {
            all.findViewById((Integer) course[0]).performClick();
            Intent intent = shadowOf(catalogue).getNextStartedActivity();
            assertEquals(((Class<?>) course[1]).getName(), intent.getComponent().getClassName());
            // The card click must store that course's list in SingleInstance before the activity
            // starts.
            assertEquals(course[3], SingleInstance.getInstance().getCurrentVideoList().size());
            // Derives the category from the about text. For an about text like "Part 1 of Video
            // Editing: Cuts", the piece after " of " is "Video Editing: Cuts", the piece before
            // ":" is "Video Editing", and upper-casing it with spaces turned into underscores
            // gives VIDEO_EDITING.
            assertEquals(course[2], SingleInstance.getInstance().getCurrentVideoList().get(0).getAbout().split(" of ")[1]
                    .split(":")[0].toUpperCase().replace(' ', '_'));
        }
        // The stored map from readVideoSagarSir holds the same four secrets-to-study videos that
        // the card supplied.
        assertEquals(4, MyApp.getApplication().readVideoSagarSir().get("SECRETS_TO_STUDY").size());
    }

    @Test
    public void subscriptionCoursesSendAnUnsubscribedUserToSubscribe() {
        AllCoursesActivity catalogue = catalogue(false);
        // Time management and neuro are subscription courses. An unsubscribed user gets the ISA
        // Alert! dialog instead of the course screen.
        for (int card : new int[]{R.id.card_time_management, R.id.card_neuro}) {
            tab(catalogue, 0).findViewById(card).performClick();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("ISA Alert!", shadowOf(alert).getTitle().toString());
            // Pressing the positive button must start SubscriptionActivity. Idling lets the click
            // handler run before the next started intent is read.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Ui.idle();
            assertEquals(SubscriptionActivity.class.getName(),
                    shadowOf(catalogue).getNextStartedActivity().getComponent().getClassName());
        }

        // Starts TimeManagementActivity directly with the catalogue's list and clicks the second
        // row, which must also send the user to subscribe.
        SingleInstance.getInstance().setCurrentVideoList(catalogue.timeManagementList);
        TimeManagementActivity course = start(TimeManagementActivity.class, new Intent());
        RecyclerView videos = course.findViewById(R.id.rv_english);
        videos.getChildAt(1).performClick();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFreeVideoPlaysTheStreamBuiltForItsId() {
        AllCoursesActivity catalogue = catalogue(false);
        tab(catalogue, 0).findViewById(R.id.card_english).performClick();
        EnglishCourseActivity course = next(catalogue, EnglishCourseActivity.class);
        RecyclerView videos = course.findViewById(R.id.rv_english);
        assertEquals(5, videos.getAdapter().getItemCount());
        // The first video's id is read before the click because the player URL must contain it.
        String id = SingleInstance.getInstance().getCurrentVideoList().get(0).getId();
        videos.getChildAt(0).performClick();
        ExoPlayerActivity player = next(course, ExoPlayerActivity.class);
        // The stream URL is the server base URL followed by /video/<id>/hls/master.m3u8.
        assertEquals(server.baseUrl() + "/video/" + id + "/hls/master.m3u8", player.getIntent().getStringExtra("url"));
    }

    @Test
    public void theCalendarCourseSendsAUserWithoutAStoredAccountToLogin() {
        // Deleting the stored user file leaves the calendar course with no account, so it must
        // show the toast and start LoginActivity.
        new File(MyApp.getApplication().getFilesDir(), "user").delete();
        CalendarCourseActivity course = start(CalendarCourseActivity.class, new Intent());
        assertEquals("Session expired...", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewatchingAnEarlierCalendarVideoKeepsTheProgressReached() {
        // With the subscription set, the calendar videos open the player. After positions 2, 3 and
        // 2, calendarPos ends at 4, so the later click on 2 does not lower the value reached by 3.
        MyApp.setStatus("isSubscribed", true);
        AllCoursesActivity catalogue = catalogue(false);
        tab(catalogue, 0).findViewById(R.id.card_calendar).performClick();
        CalendarCourseActivity course = next(catalogue, CalendarCourseActivity.class);
        RecyclerView videos = course.findViewById(R.id.rv_english);
        for (int position : new int[]{2, 3, 2}) {
            Ui.item(videos, position).performClick();
            next(course, ExoPlayerActivity.class);
        }
        assertEquals(4, MyApp.getSharedPrefInteger("calendarPos"));
    }

    @Test
    public void aSubscriberOpensTheExpertCoursesFromMyCoursesAndTheExpertsList() {
        // Both flags are set before MyCoursesActivity starts, so its English and neuro cards open
        // their courses.
        MyApp.setStatus("isSubscribed", true);
        MyApp.setStatus("eng_done_", true);
        MyCoursesActivity mine = start(MyCoursesActivity.class, new Intent());
        click(mine, R.id.card_english);
        next(mine, EnglishCourseActivity.class);
        assertEquals(5, SingleInstance.getInstance().getCurrentVideoList().size());
        click(mine, R.id.card_neuro);
        // Neuro opens SagarSirCourses with type neuro and five videos. The career-skills entry of
        // the experts list opens the same activity with type career and four videos.
        assertEquals("neuro", next(mine, SagarSirCourses.class).getIntent().getStringExtra("type"));
        assertEquals(5, SingleInstance.getInstance().getCurrentVideoList().size());

        SagarSirCoursesListActivity expert = start(SagarSirCoursesListActivity.class, new Intent());
        click(expert, R.id.txt_career_skills);
        assertEquals("career", next(expert, SagarSirCourses.class).getIntent().getStringExtra("type"));
        assertEquals(4, SingleInstance.getInstance().getCurrentVideoList().size());
    }

    @Test
    public void infoButtonsShowTheCourseTextsFromTheServer() {
        EnglishCourseActivity course = start(EnglishCourseActivity.class, new Intent());
        // The test waits until the courseButtons file exists, so the dialogs are not opened before
        // the server texts are stored.
        Ui.until(() -> new File(course.getFilesDir(), "courseButtons").exists());
        click(course, R.id.about_course);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About Course", shadowOf(about).getTitle().toString());
        assertTrue(shadowOf(about).getMessage().toString().startsWith("The English Mastery course"));
        click(course, R.id.btn_about_teacher);
        // The teacher button shows the server's teacher text exactly as received.
        assertEquals("Your teacher: Ms. Priya Nair, English teacher.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anExpiredSessionShowsTheServersMessage() {
        // A token the server does not accept makes it answer with its session-expired message,
        // which the screen shows in a popup.
        MyApp.setSharedPrefString("authToken", "stale");
        start(EnglishCourseActivity.class, new Intent());
        assertEquals("Your session has expired, please login again.", Ui.popupMessage());
    }

    @Test
    public void proceedingOpensCheckoutAndOnlyAPaymentSubscribes() {
        SubscriptionActivity subscription = start(SubscriptionActivity.class, new Intent());
        click(subscription, R.id.btn_proceed);
        // Checkout starts after an asynchronous step, so the test polls with
        // peekNextStartedActivity, which leaves the intent in place for the next line to take.
        Ui.until(() -> shadowOf(subscription).peekNextStartedActivity() != null);
        assertEquals("com.razorpay.CheckoutActivity", shadowOf(subscription).getNextStartedActivity().getComponent().getClassName());
        // Opening checkout alone must neither set isSubscribed nor record a subscriber on the
        // server.
        assertFalse(MyApp.getStatus("isSubscribed"));
        assertTrue(server.subscribedUsers.isEmpty());

        // Calls the payment callback directly with a test payment id. Only after it do the flag
        // and the single server record appear.
        subscription.onPaymentSuccess("pay_test_1");
        assertTrue(Ui.popupMessage().startsWith("Your subscription has been done successfully."));
        assertTrue(MyApp.getStatus("isSubscribed"));
        assertEquals(1, server.subscribedUsers.size());
    }

    @Test
    public void olderCatalogueScreensWorkWhenStarted() {
        // CoursesListActivity leads to the experts list, whose launch labels fill asynchronously.
        // The test waits on one label, then checks another.
        CoursesListActivity courses = start(CoursesListActivity.class, new Intent());
        click(courses, R.id.txt_sagar_sir_course);
        SagarSirCoursesListActivity expert = next(courses, SagarSirCoursesListActivity.class);
        Ui.until(() -> "Launched".equals(((TextView) expert.findViewById(R.id.txt_launch_career)).getText().toString()));
        assertEquals("Launched", ((TextView) expert.findViewById(R.id.txt_impress_launch)).getText().toString());

        // No subscription flag is set in this test, so MyCoursesActivity reports that there is no
        // active subscription.
        start(MyCoursesActivity.class, new Intent());
        assertTrue(Ui.popupMessage().startsWith("You do not have any of the active subscription"));
    }
}
