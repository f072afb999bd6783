/*
 * Checks the audio book club and donation screens against the server field from LoggedInTest:
 * category and book lists, likes and sharing, comments, chapter playback, and the donation and
 * scholarship forms. firstBook opens the club and taps a book, which also leaves the chosen
 * collection in SingleInstance, where the playback test reads each chapter's audio source.
 * ShadowMediaPlayer is given a length for those sources, and the private mPlayer field is read by
 * reflection to see which player the screen holds and in what state.
 */
package com.garlavio.v2;

import static com.garlavio.v2.Ui.click;
import static com.garlavio.v2.Ui.next;
import static com.garlavio.v2.Ui.start;
import static com.garlavio.v2.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AudioDonationTest extends LoggedInTest {

    /**
     * Works on a list row or on a window's decor view, since it only searches below the given
     * view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the club and taps the first book of the first category. */
    private static AudioBookDetailsActivity firstBook() {
        AudioBookClubActivity club = start(AudioBookClubActivity.class, new Intent());
        RecyclerView categories = club.findViewById(R.id.rv_books);
        Ui.until(() -> categories.getChildCount() > 0);
        // The category row holds its own list under the same id rv_books; searching from the row,
        // not the activity, reaches that nested list.
        RecyclerView books = categories.getChildAt(0).findViewById(R.id.rv_books);
        books.getChildAt(0).performClick();
        return next(club, AudioBookDetailsActivity.class);
    }

    @Test
    public void theClubListsItsCategoriesAndBooksFromTheServer() {
        AudioBookClubActivity club = start(AudioBookClubActivity.class, new Intent());
        RecyclerView categories = club.findViewById(R.id.rv_books);
        Ui.until(() -> categories.getAdapter().getItemCount() == 2);
        // The adapter count can be ready before rows are laid out, so the test idles once more
        // before reading children.
        Ui.idle();
        assertEquals("Self help", text(categories.getChildAt(0), R.id.txt_cat_name));
        assertEquals("Study skills", text(categories.getChildAt(1), R.id.txt_cat_name));
        RecyclerView books = categories.getChildAt(0).findViewById(R.id.rv_books);
        assertEquals(2, books.getAdapter().getItemCount());
        assertEquals("The Habit Loop", text(books.getChildAt(0), R.id.txt_book_name));
        assertEquals("Meera Rao", text(books.getChildAt(0), R.id.txt_book_author));
    }

    @Test
    public void aBooksLikeTogglesItsCountOnTheServerAndShareOffersTheText() {
        AudioBookDetailsActivity details = firstBook();
        // A book with no likes or comments shows 0 for both counts.
        assertEquals("0", text(details.getWindow().getDecorView(), R.id.txt_like_count));
        assertEquals("0", text(details.getWindow().getDecorView(), R.id.txt_comment_count));
        click(details, R.id.btn_like);
        // The count moves to 1 on the tap itself, before any reload.
        assertEquals("1", text(details.getWindow().getDecorView(), R.id.txt_like_count));
        start(AudioBookClubActivity.class, new Intent());
        // Restarting the club reloads its data, and the wait ends once the stored copy shows the
        // like, so the server kept it.
        Ui.until(() -> MyApp.getApplication().readAudioClub().get(0).getCollectionData().get(0).getTotalLikes() == 1);
        assertTrue(MyApp.getApplication().readAudioClub().get(0).getCollectionData().get(0).getIsLike());

        click(details, R.id.btn_share);
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share is a plain ACTION_SEND whose text includes the package id com.garlavio.v2.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.garlavio.v2"));
    }

    @Test
    public void commentsAreListedNewestFirst() {
        AudioBookDetailsActivity details = firstBook();
        click(details, R.id.btn_comment);
        AudioBookCommentsActivity comments = next(details, AudioBookCommentsActivity.class);
        RecyclerView list = comments.findViewById(R.id.rv_comments);
        for (String comment : new String[]{"Great book", "Loved chapter 2"}) {
            // The count is taken fresh each round, so each post waits for exactly one more row.
            int before = list.getAdapter().getItemCount();
            type(comments, R.id.edt_comment, comment);
            click(comments, R.id.btn_comment);
            Ui.until(() -> list.getAdapter().getItemCount() == before + 1);
        }
        Ui.idle();
        // The later comment sits at position 0, so the list is newest first, and posting empties
        // the input field.
        assertEquals("Loved chapter 2", text(list.getChildAt(0), R.id.txt_comment));
        assertEquals("Asha", text(list.getChildAt(0), R.id.txt_user_name));
        assertEquals("Great book", text(list.getChildAt(1), R.id.txt_comment));
        assertEquals("", text(comments.getWindow().getDecorView(), R.id.edt_comment));
    }

    private static ShadowMediaPlayer player(AudioBookPlayerActivity screen) {
        // Reads the field on each call, so after a chapter change it follows the new MediaPlayer.
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(screen, "mPlayer"));
    }

    @Test
    public void listeningPlaysTheChaptersWithPauseSeekAndChapterChoice() {
        AudioBookDetailsActivity details = firstBook();
        DataSource[] audio = new DataSource[3];
        // Each of the first three chapters gets a 60000 ms length registered for its audio source,
        // so the shadow player can prepare it and the seek bar has a known maximum.
        for (int i = 0; i < 3; i++) {
            audio[i] = DataSource.toDataSource(SingleInstance.getInstance().getSelectedCollection().getAudioData().get(i).getAudio());
            ShadowMediaPlayer.addMediaInfo(audio[i], new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        click(details, R.id.rl_listen);
        AudioBookPlayerActivity screen = next(details, AudioBookPlayerActivity.class);
        RecyclerView chapters = screen.findViewById(R.id.rv_chapters);
        assertEquals(3, chapters.getAdapter().getItemCount());
        assertEquals("Chapter 1: Why habits matter", text(chapters.getChildAt(0), R.id.txt_cat_name));
        Ui.until(() -> player(screen).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(audio[0], player(screen).getDataSource());
        // The seek bar's maximum equals the 60000 ms length, so progress is in milliseconds.
        assertEquals(60000, ((SeekBar) screen.findViewById(R.id.sBar)).getMax());

        click(screen, R.id.btnPause);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player(screen).getState());
        click(screen, R.id.btnPause);
        assertEquals(ShadowMediaPlayer.State.STARTED, player(screen).getState());
        SeekBar seek = screen.findViewById(R.id.sBar);
        seek.setProgress(30000);
        // Calling the activity's onStopTrackingTouch directly is what applies the seek to the
        // player.
        screen.onStopTrackingTouch(seek);
        Ui.idle();
        int position = ((MediaPlayer) ReflectionHelpers.getField(screen, "mPlayer")).getCurrentPosition();
        // After idling, the position must lie between 30000 and 31000, allowing up to one second
        // of play past the seek point.
        assertTrue("at " + position, position >= 30000 && position < 31000);

        MediaPlayer first = (MediaPlayer) ReflectionHelpers.getField(screen, "mPlayer");
        // Tapping the third chapter replaces the player; the old one must reach END, the state a
        // released ShadowMediaPlayer is in.
        Ui.item(chapters, 2).performClick();
        Ui.until(() -> audio[2].equals(player(screen).getDataSource()) && player(screen).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // a chapter whose audio can't be opened is told, and not started
        ShadowMediaPlayer.addException(audio[1], new IOException("unreadable"));
        Ui.item(chapters, 1).performClick();
        // addException makes opening audio[1] throw IOException, and the wait ends when the error
        // toast appears.
        Ui.until(() -> "Unable to play this chapter, please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(ShadowMediaPlayer.State.STARTED, player(screen).getState());

        // leaving the screen releases the player
        MediaPlayer last = (MediaPlayer) ReflectionHelpers.getField(screen, "mPlayer");
        click(screen, R.id.btn_back);
        // The player held just before leaving is the one checked, since each chapter switch swaps
        // it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    @Test
    public void aDonationOfLessThan50IsRefusedAndOf100OpensTheCheckout() {
        MissionMeraHaqActivity mission = start(MissionMeraHaqActivity.class, new Intent());
        // The mission screen opens the donate screen by itself, with no tap.
        DonateNowActivity donate = next(mission, DonateNowActivity.class);
        type(donate, R.id.edt_amount, "20");
        click(donate, R.id.btn_save);
        // 20 is below the minimum of 50, so it is refused in a popup.
        assertEquals("You cannot donate amount less then Rupees 50.\nThank You!", Ui.popupMessage());
        type(donate, R.id.edt_amount, "100");
        click(donate, R.id.btn_save);
        // The checkout may start later than the click, so the test waits for any started screen
        // before checking it is the checkout activity.
        Ui.until(() -> shadowOf(donate).peekNextStartedActivity() != null);
        assertEquals("com.razorpay.CheckoutActivity", shadowOf(donate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theScholarshipDetailsAreSubmittedAndKept() {
        // The form is filled from extras; alt_no is empty, and phone is submitted under the key
        // mobile.
        SubmitScholershipActivity form = start(SubmitScholershipActivity.class, new Intent().putExtra("name", "Ravi")
                .putExtra("email", "ravi@example.com").putExtra("phone", "9123456780").putExtra("alt_no", "").putExtra("note", "Class 12"));
        assertEquals("Ravi", text(form.getWindow().getDecorView(), R.id.txt_name));
        click(form, R.id.btn_save);
        // The wait ends on either a started screen or a recorded submission, and then the first
        // kept map is checked.
        Ui.until(() -> shadowOf(form).peekNextStartedActivity() != null || !server.scholarships.isEmpty());
        Map<String, String> kept = server.scholarships.get(0);
        assertEquals("Ravi", kept.get("name"));
        assertEquals("ravi@example.com", kept.get("email"));
        assertEquals("9123456780", kept.get("mobile"));
        assertEquals("Class 12", kept.get("note"));

        // Replacing the token with one the server does not accept makes the same submit show the
        // session-expired popup.
        MyApp.setSharedPrefString("authToken", "expired");
        click(form, R.id.btn_save);
        assertEquals("Your session has expired, please login again.", Ui.popupMessage());
    }
}
