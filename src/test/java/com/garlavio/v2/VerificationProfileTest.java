/*
 * Robolectric tests that drive the app's screens through the Ui helpers against the local API
 * server, checking phone verification, profile editing, push messages and the home screen's book
 * list. Before each test the first user record the server holds is kept, so a test can check what
 * the server stored after a screen sent its request. Verification tests read the sign-in code from
 * the log entry that the stubbed PhoneAuthProvider writes. Waits go through Ui.until, because
 * server replies and sign-in callbacks arrive on the main looper.
 */
package com.garlavio.v2;

import static com.garlavio.v2.Ui.click;
import static com.garlavio.v2.Ui.next;
import static com.garlavio.v2.Ui.start;
import static com.garlavio.v2.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.Topic;
import com.garlavio.v2.model.User;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VerificationProfileTest extends LoggedInTest {

    /**
     * The server's first user map. Tests read it after the screens act, and 282 expects a new
     * phone_no in it, so it reflects the server's later changes.
     */
    private Map<String, Object> user;

    @Before
    public void serverUser() {
        user = server.users.get(0);
    }

    @Test
    public void theCalendarCoursesPromptLeadsToThePhoneScreenWhichRefusesAShortNumber() {
        CalendarCourseActivity course = start(CalendarCourseActivity.class, new Intent());
        // The prompt is already showing when start returns, so its title is read without waiting.
        assertEquals("Phone number not verified", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Ui.confirm();
        EnterPhoneNumber phone = next(course, EnterPhoneNumber.class);
        // Both an empty number and a five-digit one must give the same popup and start no screen.
        // Only then is a ten-digit number accepted.
        for (String number : new String[]{"", "98765"}) {
            type(phone, R.id.edt_email, number);
            click(phone, R.id.btn_submit);
            assertEquals("Please enter a valid phone number", Ui.popupMessage());
            assertNull(shadowOf(phone).getNextStartedActivity());
        }
        type(phone, R.id.edt_email, "9876543210");
        click(phone, R.id.btn_submit);
        // The extra carries the number as typed. The +91 prefix appears only in the sign-in
        // request, as 271 shows.
        assertEquals("9876543210", next(phone, VerifyMobileActivity.class).getIntent().getStringExtra("phone"));
    }

    /** The code the phone sign-in stand-in sent, as a tester reads it in the log. */
    private static String sentCode() {
        // The stub logs "Verification code for <number>: <code>" with a zero-padded six-digit
        // code, so the last six characters of the newest entry are the code. For example, "...:
        // 042917" gives "042917".
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuth");
        String last = logs.get(logs.size() - 1).msg;
        return last.substring(last.length() - 6);
    }

    @Test
    public void onlyTheSentCodeVerifiesTheNumberOnTheServer() {
        VerifyMobileActivity verify = start(VerifyMobileActivity.class, new Intent().putExtra("phone", "9876543210"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuth").get(0).msg.startsWith("Verification code for +919876543210: "));
        String code = sentCode();
        // The wrong code must differ from the sent one, so 111111 is used in the rare case that
        // the sent code is 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(verify, R.id.txt_pin_entry, wrong);
        // The rejection arrives through posted callbacks, so the test waits for the toast instead
        // of checking at once.
        Ui.until(() -> "Invalid code".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code must leave the server's number untouched and open no screen.
        assertEquals("9876543210", user.get("phone_no"));
        assertNull(shadowOf(verify).getNextStartedActivity());

        type(verify, R.id.txt_pin_entry, "");
        type(verify, R.id.txt_pin_entry, code);
        next(verify, HomeActivityNew.class);
        // After the right code the server's phone_no reads "-9876543210-", and the locally stored
        // user must carry the same value.
        assertEquals("-9876543210-", user.get("phone_no"));
        assertEquals("-9876543210-", MyApp.getApplication().readUser().getPhone_no());
    }

    @Test
    public void theProfileShowsTheUserDeletesASubjectAndChangesTheExamsOnTheServer() throws Exception {
        // Sets exam_preparing on the server to three lines, "JEE", "Main JEE" and "NEET" (%0A is a
        // newline and + is a space), using the saved bearer token. The reply is stored locally so
        // the profile opens with three exams.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/public/api/S1/update-profile").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Authorization", "Bearer " + MyApp.getSharedPrefString("authToken"));
        http.getOutputStream().write("exam_preparing=JEE%0AMain+JEE%0ANEET".getBytes(StandardCharsets.UTF_8));
        MyApp.getApplication().writeUser(new Gson().fromJson(new InputStreamReader(http.getInputStream()), User.class).getData());
        // Two topics are stored locally: Physics first, then Maths.
        MyApp.getApplication().writeTopics(new Gson().fromJson("{data: [{id: 1, topic: 'Physics'}, {id: 2, topic: 'Maths'}]}", Topic.class).getData());

        ProfileActivity profile = start(ProfileActivity.class, new Intent());
        assertEquals("Asha\nasha@example.com\n9876543210\nSchool Exam, Pune", ((TextView) profile.findViewById(R.id.txt_user)).getText().toString());
        RecyclerView topics = profile.findViewById(R.id.rv_topics);
        // Tapping the first topic and confirming deletes Physics. That leaves Maths first and a
        // list of one.
        Ui.item(topics, 0).performClick();
        Ui.confirm();
        assertEquals("Maths", MyApp.getApplication().readTopics().get(0).getTopic());
        assertEquals(1, topics.getAdapter().getItemCount());

        RecyclerView exams = profile.findViewById(R.id.rv_exams);
        assertEquals(3, exams.getAdapter().getItemCount());
        // Deleting the first exam, "JEE", must leave "Main JEE\nNEET". The server is checked
        // first, then the local user, because the local copy changes only after the reply.
        Ui.item(exams, 0).performClick();
        Ui.confirm();
        Ui.until(() -> "Main JEE\nNEET".equals(user.get("exam_preparing")));
        assertEquals(2, exams.getAdapter().getItemCount());
        Ui.until(() -> "Main JEE\nNEET".equals(MyApp.getApplication().readUser().getExam_preparing()));
    }

    @Test
    public void aPushMessageIsShownOnceByTheHub() {
        Bundle data = new Bundle();
        data.putString("title", "New course");
        data.putString("alert", "Yoga Mastery is now live!");
        // The message is handed to the service before any screen exists. The home screen must show
        // it when it starts.
        new MyFirebaseMessagingService().onMessageReceived(new RemoteMessage(data));
        start(HomeActivityNew.class, new Intent());
        assertEquals("Yoga Mastery is now live!", Ui.popupMessage());
        assertEquals("New course", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Clearing the dialog record shows that the second start opens no popup, so the message is
        // shown only once.
        ShadowAlertDialog.reset();
        start(HomeActivityNew.class, new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theHubShowsTheRecommendedBooksAndEachOpensItsShop() {
        HomeActivityNew host = start(HomeActivityNew.class, new Intent());
        RecyclerView books = host.findViewById(R.id.rv_books);
        assertEquals(5, books.getAdapter().getItemCount());
        // Position 2 is the third book. Its button must open a view intent to the shop page of
        // that book.
        View third = books.getLayoutManager().findViewByPosition(2);
        ImageView cover = third.findViewById(R.id.image_book);
        assertEquals(R.drawable.book_three, shadowOf(cover.getDrawable()).getCreatedFromResId());
        third.findViewById(R.id.btn_get_book).performClick();
        Intent shop = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertTrue(shop.getData().toString().contains("/dp/1612680194/"));
    }
}
