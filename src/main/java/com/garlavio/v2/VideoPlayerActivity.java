package com.garlavio.v2;

import android.os.Bundle;
import android.view.WindowManager;

public class VideoPlayerActivity extends CustomActivity {


    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Block screenshots and screen recording
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        url = getIntent().getStringExtra("ChannelId");

        setContentView(R.layout.activity_video_player);


    }
}
