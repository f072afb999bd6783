/*
 * Shows one audio-book collection taken from the shared SingleInstance holder: its description,
 * like and comment counts, like state and thumbnail. onCreate registers the activity as the
 * response listener and fills the views, and onClick then routes back, listen, share, like and
 * comment taps. Listening hands the collection's audio list back to the same holder before opening
 * the player, which reads it when it starts. Liking flips the flag and count locally and posts the
 * change, while the response callbacks do nothing with the reply.
 */
package com.garlavio.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.AudioClub;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioBookDetailsActivity extends CustomActivity implements CustomActivity.ResponseCallback {
    private ImageView img_book;
    private TextView txt_comment_count;
    private TextView txt_about_book;
    private ImageButton btn_like;
    private AudioClub.CollectionData selectedCollection;
    private TextView txt_like_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_book_detail);
        setResponseListener(this);
        // The collection must already be stored in the holder; if it is null, the first getter in
        // setupViews throws and the catch closes the screen.
        selectedCollection = SingleInstance.getInstance().getSelectedCollection();
        setupViews();


    }

    private void setupViews() {
        img_book = findViewById(R.id.img_book);
        img_book = findViewById(R.id.img_book);
        txt_comment_count = findViewById(R.id.txt_comment_count);
        txt_about_book = findViewById(R.id.txt_about_book);
        txt_like_count = findViewById(R.id.txt_like_count);
        btn_like = findViewById(R.id.btn_like);

        // Any exception while binding the collection shows a message and finishes the activity;
        // the click registrations after this block still run.
        try {
            txt_about_book.setText(selectedCollection.getDescription());
            txt_like_count.setText(selectedCollection.getTotalLikes() + "");
            txt_comment_count.setText(selectedCollection.getTotalComments() + "");
            btn_like.setImageResource(selectedCollection.getIsLike() ? R.drawable.ic_liked : R.drawable.ic_unliked);

            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.image_box_shadow);
            options.error(R.drawable.image_box_shadow);
            Glide.with(this)
                    .setDefaultRequestOptions(options)

                    .load(selectedCollection.getThumbnailImage())
                    .into(img_book);
            img_book.setColorFilter(ContextCompat.getColor(this, android.R.color.transparent));

        } catch (Exception e) {
            MyApp.showMassage(this, "error occurred");
            finish();

        }
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.rl_listen);
        setTouchNClick(R.id.btn_share);
        setTouchNClick(R.id.btn_like);
        setTouchNClick(R.id.btn_comment);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.rl_listen) {
            // The player activity reads this list from the holder in its onCreate, so it must be
            // stored before the activity starts.
            SingleInstance.getInstance().setSelectedAudio(selectedCollection.getAudioData());
            startActivity(new Intent(this, AudioBookPlayerActivity.class));
        } else if (v.getId() == R.id.btn_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out this app at: https://play.google.com/store/apps/details?id=com.garlavio.v2");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);

        } else if (v.getId() == R.id.btn_like) {

            // The flag is flipped and the icon redrawn first, so the button reacts at once
            // whatever happens to the network call.
            selectedCollection.setIsLike(!selectedCollection.getIsLike());
            btn_like.setImageResource(selectedCollection.getIsLike() ? R.drawable.ic_liked : R.drawable.ic_unliked);

            RequestParams params = new RequestParams();
            params.put("collection_id", selectedCollection.getId());
            // Action tag 2 marks this request, but the callbacks below ignore every reply, so a
            // failed request leaves the local state as flipped.
            postCallAuth(this, "https://api.example/garlavio/public/api/S1/like-collection", params, "", 2);
            // The count follows the new flag: liking at 3 gives 4, unliking at 3 gives 2, and
            // unliking at 0 stays 0, so the count never goes negative.
            int like = selectedCollection.getTotalLikes();
            if (selectedCollection.getIsLike()) {
                selectedCollection.setTotalLikes(like + 1);
            } else {
                if (like > 0)
                    selectedCollection.setTotalLikes(like - 1);
            }
            txt_like_count.setText(selectedCollection.getTotalLikes() + "");
        } else if (v.getId() == R.id.btn_comment) {
            startActivity(new Intent(this, AudioBookCommentsActivity.class));

        }
    }

    /**
     * Empty, so nothing received for the like request is applied to the screen.
     */
    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int actionTag) {

    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int actionTag) {

    }

    @Override
    public void onTimeOutRetry(int actionTag) {

    }

    @Override
    public void onErrorReceived(String message) {

    }

}
