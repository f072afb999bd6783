/*
 * Robolectric tests for three screens that run without the server or a login: the FAQ list, the
 * contact screen and the video player. Each test builds its activity with
 * Robolectric.buildActivity, then checks either the views it shows or the intent it starts.
 */
package com.garlavio.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlavio.v2.adapter.FAQAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void faqListsQuestionsAndTappedOneShowsItsAnswer() {
        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        Ui.idle();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // The FAQ adapter holds nine entries, and row 0 starts with its answer area hidden.
        assertEquals(9, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("NOTIFICATIONS/REMINDERS NOT WORKING?", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.ll_hidden).getVisibility());

        // Tapping the title expands row 0. The row is fetched again after idling because the list
        // may rebind its views.
        row.findViewById(R.id.txt_title).performClick();
        Ui.idle();

        row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_hidden).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.txt_description)).getText().toString().contains("Stick on Status bar"));
        // Entry 1 is still not marked clicked, so a tap changes only its own entry.
        assertFalse(((FAQAdapter) list.getAdapter()).data.get(1).isClicked());
    }

    @Test
    public void contactUsSendsAFeedbackMail() {
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        activity.findViewById(R.id.btn_gmail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Feedback & Suggestions", Uri.parse(mail.getData().toString().replace("mailto:", "mailto://x/")).getQueryParameter("subject"));
    }

    @Test
    public void playerHandsTheUrlToItsVideoView() {
        String url = "http://localhost/video/42.m3u8";
        ExoPlayerActivity activity = Robolectric.buildActivity(ExoPlayerActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        VideoView video = activity.findViewById(R.id.video_view);
        // The player must hand the url extra unchanged to its VideoView.
        assertEquals(url, shadowOf(video).getVideoURIString());
    }
}
