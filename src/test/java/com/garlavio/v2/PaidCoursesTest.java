/*
 * Robolectric tests for the paid course screens, run logged in against the server from
 * LoggedInTest. Before each test the catalogue is started and waited on until the stored expert
 * videos and stock batches exist. open() depends on this, because it copies a course's list from
 * that store into SingleInstance before starting the screen. The COURSES table drives the loops:
 * video() finds an item in the rv_english list, or a view pager page on screens without that list,
 * and checkout() takes a course up to the Razorpay checkout. Payment callbacks are then called
 * directly, and the results are checked in MyApp status flags and the server's transactions.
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
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.VideoWrapper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.razorpay.PaymentResultListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaidCoursesTest extends LoggedInTest {

    /** Each paid course: its screen, its videos' category, its purchase status and its first locked video or page. */
    private static final Object[][] COURSES = {
            {EnglishCourseActivity.class, "ENGLISH", "eng_done_", 2},
            {VideoEditingCourseActivity.class, "VIDEO_EDITING", "video_buy", 2},
            {SecretsToStudyActivity.class, "SECRETS_TO_STUDY", "secretsToStudy_buy", 1},
            {YogaMasteryActivity.class, "YOGA_MASTERY", "yoga_buy", 1},
            {StockMarketCourseActivity.class, "STOCK_MARKET", "stock_buy", 1},
            {MemoryMasteryActivity.class, "MEMORY", "brain_done_", 1},
            {VadicMathActivity.class, "VEDIC_MATHS", "vadic_done", 1}};

    @Before
    public void loadTheCatalogue() {
        // Starting the catalogue loads the stored video and batch maps. Without this wait, open()
        // could read a null list for a category.
        start(AllCoursesActivity.class, new Intent());
        Ui.until(() -> MyApp.getApplication().readVideoSagarSir().size() > 0 && MyApp.getApplication().readBatchesStock().size() > 0);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Object[] course) {
        // course[1] is the category key into the stored map. Every course screen is started with
        // batchNumber 2.
        List<VideoWrapper> videos = MyApp.getApplication().readVideoSagarSir().get((String) course[1]);
        SingleInstance.getInstance().setCurrentVideoList(videos);
        return start((Class<Activity>) course[0], new Intent().putExtra("batchNumber", "2"));
    }

    /** The video row, or the carousel page, at that position. */
    private static View video(Activity screen, int position) {
        // Screens that have rv_english return an item of that list. On other screens findViewById
        // returns null, and the code falls back to the pager.
        RecyclerView list = screen.findViewById(R.id.rv_english);
        if (list != null) return Ui.item(list, position);
        int pager = R.id.view_pager;
        // Builds the tag that FragmentPagerAdapter gives its pages, android:switcher:<pager
        // id>:<position>, to find the page fragment. The lookup fails if that page was never
        // created.
        return ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager + ":" + position).getView();
    }

    private static int sheetState(Activity screen, int sheet) {
        // Returns the BottomSheetBehavior state of that sheet view, for example STATE_EXPANDED
        // once a locked item has opened it.
        return BottomSheetBehavior.from(screen.findViewById(sheet)).getState();
    }

    @Test
    public void eachCourseListsItsVideosPlaysAFreeOneAndRefusesALockedOne() {
        for (Object[] course : COURSES) {
            Activity screen = open(course);
            List<VideoWrapper> videos = SingleInstance.getInstance().getCurrentVideoList();
            RecyclerView list = screen.findViewById(R.id.rv_english);
            // Only list screens can compare the item count with the video list; pager screens skip
            // this check.
            if (list != null) assertEquals(videos.size(), list.getAdapter().getItemCount());

            video(screen, 0).performClick();
            ExoPlayerActivity player = next(screen, ExoPlayerActivity.class);
            // Item 0 is free and starts the player with a URL that contains its video id.
            assertTrue(player.getIntent().getStringExtra("url").contains("/video/" + videos.get(0).getId() + "/"));

            // course[3] is the first locked item. It must start no activity; instead the subscribe
            // sheet (list screens) or the what-i-get sheet (pager screens) expands, which is
            // polled until it happens.
            video(screen, (Integer) course[3]).performClick();
            Ui.idle();
            assertNull(shadowOf(screen).getNextStartedActivity());
            int sheet = list != null ? R.id.bottom_sheet_subscribe : R.id.bottom_sheet_what_i_get;
            Ui.until(() -> sheetState(screen, sheet) == BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /** Opens the course, buys it and waits for Razorpay's checkout to open. */
    private static Activity checkout(Object[] course) {
        Activity screen = open(course);
        // The subscribe button first asks for confirmation, which Ui.confirm answers. Checkout
        // then starts asynchronously, so the test polls with peek before consuming the intent.
        click(screen, R.id.btn_subscribe_it);
        Ui.confirm();
        Ui.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("com.razorpay.CheckoutActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        return screen;
    }

    @Test
    public void buyingOpensTheCheckoutAndWithoutPaymentTheCourseStaysLocked() {
        for (Object[] course : COURSES) {
            checkout(course);
            // Reaching checkout sets no purchase flag.
            assertFalse(MyApp.getStatus((String) course[2]));
        }
        // After all seven courses, the server holds no transaction.
        assertTrue(server.transactions.isEmpty());
    }

    @Test
    public void aPaymentBuysTheCourseWhichShowsInMyCoursesAndStaysOwnedAfterLoggingInAgain() {
        for (Object[] course : COURSES) {
            Activity screen = checkout(course);
            ((PaymentResultListener) screen).onPaymentSuccess("pay_" + course[1]);
            // The purchase flag is set after the success callback returns, so the test waits for
            // it. The price button must then read Already subscribed.
            Ui.until(() -> MyApp.getStatus((String) course[2]));
            assertEquals("Already subscribed", ((TextView) screen.findViewById(R.id.btn_reveal_price)).getText().toString());
        }
        // One transaction per course, seven in all.
        assertEquals(7, server.transactions.size());

        // Every bought course's card must be visible in the my-courses tab.
        AllCoursesActivity mine = start(AllCoursesActivity.class, new Intent().putExtra("isMyCourses", true));
        for (int card : new int[]{R.id.card_english, R.id.card_maths, R.id.card_memory, R.id.card_video_editing,
                R.id.card_secrets_to_study, R.id.card_stock_market, R.id.card_yoga}) {
            assertEquals(View.VISIBLE, mine.myCoursesFragment.getView().findViewById(card).getVisibility());
        }

        // Clearing every local flag and logging in again must set all seven flags back, so
        // ownership is restored from the login rather than kept only on the device.
        for (Object[] course : COURSES) MyApp.setStatus((String) course[2], false);
        LoginActivity login = start(LoginActivity.class, new Intent());
        Ui.type(login, R.id.edt_login, "asha@example.com");
        Ui.type(login, R.id.edt_password, "secret1");
        click(login, R.id.btn_login);
        next(login, HomeActivityNew.class);
        for (Object[] course : COURSES) assertTrue((String) course[2], MyApp.getStatus((String) course[2]));
    }

    @Test
    public void aFailedPaymentBuysNothing() {
        Activity screen = checkout(COURSES[0]);
        ((PaymentResultListener) screen).onPaymentError(2, "Payment cancelled");
        // A failed payment is still reported: exactly one transaction arrives, with success false.
        Ui.until(() -> server.transactions.size() == 1);
        // Idling after the transaction lets any pending callback run before the test checks that
        // eng_done_ stays unset.
        Ui.idle();
        assertFalse((Boolean) server.transactions.get(0).get("success"));
        assertFalse(MyApp.getStatus("eng_done_"));
    }

    @Test
    public void theStockCardShowsTheBatchesWithRemainingSeats() {
        SingleInstance.getInstance().setCurrentVideoList(MyApp.getApplication().readVideoSagarSir().get("STOCK_MARKET"));
        BatchesStockActivity batches = start(BatchesStockActivity.class, new Intent().putExtra("batchNumber", "0"));
        RecyclerView list = batches.findViewById(R.id.rv_list);
        // With batchNumber 0 the list shows three batches: the first full, the second open with
        // 120 of 3000 seats and the open background drawable.
        assertEquals(3, list.getAdapter().getItemCount());
        View full = list.getChildAt(0), open = list.getChildAt(1);
        assertEquals("Batch - 1", ((TextView) full.findViewById(R.id.txt_batch_name)).getText().toString());
        assertEquals(View.VISIBLE, full.findViewById(R.id.txt_full).getVisibility());
        assertEquals("Remaining Seats (120/3000)", ((TextView) open.findViewById(R.id.txt_remaining_seats)).getText().toString());
        assertEquals(R.drawable.bg_batch_open, shadowOf(((ImageView) open.findViewById(R.id.img_bg)).getDrawable()).getCreatedFromResId());

        // A full batch only shows a popup. The open second batch starts the stock course with
        // batchNumber 2.
        full.performClick();
        assertEquals("This batch is already full.", Ui.popupMessage());
        open.performClick();
        StockMarketCourseActivity course = next(batches, StockMarketCourseActivity.class);
        assertEquals("2", course.getIntent().getStringExtra("batchNumber"));

        // with no batches stored yet the seat count still arrives; a closed screen hears no more of it
        MyApp.getApplication().writeBatchesStock(new HashMap<>());
        ActivityController<BatchesStockActivity> empty = Robolectric.buildActivity(BatchesStockActivity.class,
                new Intent().putExtra("batchNumber", "0")).setup();
        Ui.idle();
        // Even with the empty map, remainingSeatText reaches 120/3000 once the screen has idled.
        assertEquals("Remaining Seats (120/3000)", empty.get().remainingSeatText);
        empty.destroy();
        DatabaseReference remain = FirebaseDatabase.getInstance().getReference("stock_remain");
        remain.setValue(119);
        Ui.idle();
        // 119 is written and idled, then 120 is written. The text still shows 120/3000, so the
        // destroyed screen did not take the 119.
        remain.setValue(120);
        assertEquals("Remaining Seats (120/3000)", empty.get().remainingSeatText);
    }

    @Test
    public void workbookAndMathsKitPagesShowAndZoom() {
        MemoryMasteryActivity memory = (MemoryMasteryActivity) open(COURSES[5]);
        click(memory, R.id.txt_work_book);
        MemoryMasteryWorkbookActivity workbook = next(memory, MemoryMasteryWorkbookActivity.class);
        // The workbook opens with a popup; its text is read here but not checked.
        Ui.popupMessage();
        RecyclerView pages = workbook.findViewById(R.id.rv_list);
        // The workbook has 24 pages. Tapping the first page opens a dialog whose zoom view shows
        // the same work_book_1 drawable.
        assertEquals(24, pages.getAdapter().getItemCount());
        ImageView page = pages.getChildAt(0).findViewById(R.id.image);
        assertEquals(R.drawable.work_book_1, shadowOf(page.getDrawable()).getCreatedFromResId());
        page.performClick();
        ImageView zoom = ShadowDialog.getLatestDialog().findViewById(R.id.myZoomageView);
        assertEquals(R.drawable.work_book_1, shadowOf(zoom.getDrawable()).getCreatedFromResId());

        VadicMathActivity vedic = (VadicMathActivity) open(COURSES[6]);
        click(vedic, R.id.txt_free_kit);
        // The free kit reuses MemoryMasteryWorkbookActivity with its own title and four pages.
        MemoryMasteryWorkbookActivity kit = next(vedic, MemoryMasteryWorkbookActivity.class);
        assertEquals("Vedic Maths Kit", ((TextView) kit.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(4, ((RecyclerView) kit.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aLockedCarouselPageOpensTheSheetOfTheScreenRecreatedOnRotation() {
        // Memory and vedic maths are the pager screens. Each is obtained through Ui.recreated, and
        // clicking its locked page must still expand the what-i-get sheet.
        for (Object[] course : new Object[][]{COURSES[5], COURSES[6]}) {
            SingleInstance.getInstance().setCurrentVideoList(MyApp.getApplication().readVideoSagarSir().get((String) course[1]));
            Activity screen = Ui.recreated((Class<Activity>) course[0], new Intent());
            video(screen, (Integer) course[3]).performClick();
            Ui.until(() -> sheetState(screen, R.id.bottom_sheet_what_i_get) == BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Test
    public void watchingYogaLeavesTheSecretsToStudyOrderAlone() {
        // Yoga is marked bought and its third video is opened. secretStudyViewPos must stay 0, so
        // yoga's progress is not written under the secrets-to-study key.
        MyApp.setStatus("yoga_buy", true);
        Activity yoga = open(COURSES[3]);
        video(yoga, 2).performClick();
        assertEquals(0, MyApp.getSharedPrefInteger("secretStudyViewPos"));
    }

    @Test
    public void vedicMathsStartedWithoutAVideoListShowsTheStoredVideos() {
        // With an empty list in SingleInstance, VadicMathActivity must still show videos, and the
        // first is titled Introduction to Vedic maths.
        SingleInstance.getInstance().setCurrentVideoList(new java.util.ArrayList<>());
        VadicMathActivity vedic = start(VadicMathActivity.class, new Intent());
        TextView first = video(vedic, 0).findViewById(R.id.text);
        assertEquals("Introduction to Vedic maths", first.getText().toString());
    }
}
