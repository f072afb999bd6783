/*
 * Plays the video at the URL passed in the url extra in a VideoView with the standard media
 * controls, and marks the window secure.
 */
package com.garlavio.v2;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

public class ExoPlayerActivity extends CustomActivity {


    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Block screenshots and screen recording
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        url = getIntent().getStringExtra("url");

        setContentView(R.layout.activity_video_player);

        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url));
        // Playback starts as soon as the screen opens, without waiting for a tap.
        videoView.start();
    }
}
