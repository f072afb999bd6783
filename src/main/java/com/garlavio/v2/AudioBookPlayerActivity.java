/*
 * Plays the chapters of an audio-book collection taken from the shared SingleInstance holder.
 * onCreate reads the collection and its audio list, and setupViews binds the views and starts a
 * MyTask for the first chapter; the task sends a HEAD request off the main thread and calls load
 * only when the server answers 200. load replaces any previous MediaPlayer, prepares and starts
 * the file, sets the seek bar and time labels, and wires the pause, forward and backward buttons.
 * Playback position, duration and the seek-bar setup flag are static, so every instance of the
 * activity shares them. Audio-focus changes drive playback by clicking the pause button.
 */
package com.garlavio.v2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.garlavio.v2.adapter.AudioChaptersAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.AudioClub;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AudioBook Player
 */

public class AudioBookPlayerActivity extends CustomActivity implements CustomActivity.ResponseCallback, MediaPlayer.OnBufferingUpdateListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "AudioBookPlayer";
    /**
     * Set to 1 after the first load sets the seek-bar maximum; being static, it stays 1 for later
     * instances too.
     */
    private static int oTime;
    /**
     * Last known playback position in milliseconds, refreshed by the ticker and moved by the skip
     * buttons.
     */
    private static int sTime;
    /**
     * Duration of the current chapter in milliseconds, the upper bound for skipping forward.
     */
    private static int eTime;
    /**
     * Skip distances in milliseconds; 5000 is five seconds.
     */
    private static int fTime = 5000;
    private static int bTime = 5000;
    private Handler hdlr = new Handler();
    private ImageButton forwardbtn;
    private ImageButton backwardbtn;
    private ImageButton btnPause;
    private TextView startTime;
    private TextView songTime;
    private SeekBar songPrgs;
    private MediaPlayer mPlayer;
    private String audio_file;
    private AudioClub.CollectionData selectedCollection;
    private List<AudioClub.AudioData> selectedAudioList;
    private RecyclerView rv_chapters;
    private AudioChaptersAdapter adapter;
    /**
     * True while playback is meant to be running; the pause button's handler reads it to choose
     * between pausing and resuming, then flips it.
     */
    public boolean playOn = true;
    private TextView txt_book_name;
    private TextView txt_title, txt_like;
    private ImageView img_book;

    /**
     * Updates the seek bar and elapsed label, and reposts itself every 100 ms only while the
     * player is playing, so pausing ends the chain and each resume posts it again. For 125000 ms
     * it shows minutes 2 and seconds 125 - 120 = 5, as "02 : 05 ".
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            if (mPlayer != null && mPlayer.isPlaying()) {
                songPrgs.setProgress(mPlayer.getCurrentPosition());
                sTime = mPlayer.getCurrentPosition();
                startTime.setText(String.format("%02d : %02d ",
                        TimeUnit.MILLISECONDS.toMinutes(sTime),
                        TimeUnit.MILLISECONDS.toSeconds(sTime)
                                - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(sTime))));
                hdlr.postDelayed(this, 100);
            }
        }
    };
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

            // Each change is applied by setting playOn to the opposite of the wanted state and
            // clicking the pause button: false makes the click resume, true makes it pause. The
            // click only has an effect once load has set the button's listener.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    //resume playback
                    Log.i(TAG, "AUDIOFOCUS_GAIN");
                    playOn = false;
                    btnPause.performClick();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.e(TAG, "AUDIOFOCUS_LOSS");
                    playOn = true;
                    btnPause.performClick();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    playOn = true;
                    btnPause.performClick();
                    break;
                // Ducking is only logged; the app leaves playback untouched.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
            }
        }
    };

    /**
     * Stops a playing player before releasing it, then sets the field to null so checks such as
     * the ticker's see no player.
     */
    private void clearMediaPlayer() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Asks for long-term focus on the music stream with the shared listener and reports whether it
     * was granted; the resume path ignores the result and starts playing either way.
     */
    private boolean requestAudioFocusForMyApp(Context context) {
        // Request audio focus for playback
        int result = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(mOnAudioFocusChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            //Focus gained
            Log.d(TAG, "Audio focus received");
            return true;
        } else {
            //Focus not gained
            Log.d(TAG, "Audio focus NOT received");
            return false;
        }
    }

    private void setupViews() {
        backwardbtn = findViewById(R.id.btnBackward);
        txt_like = findViewById(R.id.txt_like);
        txt_title = findViewById(R.id.txt_title);
        img_book = findViewById(R.id.img_book);

        forwardbtn = findViewById(R.id.btnForward);
        btnPause = findViewById(R.id.btnPause);
        txt_book_name = findViewById(R.id.txt_book_name);
        startTime = findViewById(R.id.txtStartTime);
        songTime = findViewById(R.id.txtSongTime);
        rv_chapters = findViewById(R.id.rv_chapters);
        rv_chapters.setLayoutManager(new LinearLayoutManager(this));

        songPrgs = findViewById(R.id.sBar);
        songPrgs.setClickable(false);
        btnPause.setEnabled(true);
        setClick(R.id.rl_like);

        RequestOptions options = new RequestOptions();
        txt_title.setText(selectedCollection.getTitle());
        txt_book_name.setText("");
        // With an empty list audio_file stays null, the URL constructor in MyTask throws, the task
        // returns false, and nothing is loaded.
        if (selectedAudioList.size() > 0) {
            audio_file = selectedAudioList.get(0).getAudio();
        }
        // Gives mPlayer a value before the first load; load releases this player and builds its
        // own.
        mPlayer = new MediaPlayer();
        new MyTask().execute(audio_file);

        setTouchNClick(R.id.btn_back);
        adapter = new AudioChaptersAdapter(this, selectedAudioList);
        rv_chapters.setAdapter(adapter);
        // Only the icon reflects the like state; no count is shown on this screen.
        if (selectedCollection.getIsLike()) {
            txt_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_liked, 0, 0, 0);

        } else {
            txt_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unliked, 0, 0, 0);

        }
    }


    /**
     * Runs on the main thread from MyTask.onPostExecute. Releases the current player, prepares the
     * file synchronously and starts it; on an IOException it shows a message and returns before
     * any of the view or button setup below.
     */
    public void load() {
        clearMediaPlayer();
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mPlayer.setDataSource(audio_file);
            mPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            MyApp.showMassage(this, "Unable to play this chapter, please try again.");
            return;
        }
        songPrgs.setProgress(mPlayer.getDuration());
        mPlayer.setLooping(false);

        if (mPlayer.isPlaying()) {
            mPlayer.release();
            mPlayer.reset();
        }
        mPlayer.start();

        // The duration drives both the seek-bar range and the total-time label; for 3725000 ms the
        // label reads 62:05, because minutes are not folded into hours.
        songPrgs.setMax(mPlayer.getDuration());
        eTime = mPlayer.getDuration();
        sTime = mPlayer.getCurrentPosition();
        if (oTime == 0) {
            songPrgs.setMax(eTime);
            oTime = 1;
        }
        songTime.setText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(eTime),
                TimeUnit.MILLISECONDS.toSeconds(eTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(eTime))));

        startTime.setText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(sTime),
                TimeUnit.MILLISECONDS.toSeconds(sTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(sTime))));

        // Starts the ticker that keeps the seek bar and elapsed label in step with playback.
        hdlr.postDelayed(UpdateSongTime, 100);
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss");
        Log.e("time", timeFormat.format(sTime));
        btnPause.setEnabled(true);

        songPrgs.setOnSeekBarChangeListener(this);

        // Each load sets fresh listeners that replace those from the previous chapter; they reach
        // the player through the field, so they act on the one created above.
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While playing, the tap pauses; otherwise it requests focus, restarts the player
                // and repeats the duration and label setup from load.
                if (playOn == true) {
                    btnPause.setImageResource(R.drawable.btn_play_audio);
                    mPlayer.pause();
                    playOn = false;
                } else {
                    requestAudioFocusForMyApp(AudioBookPlayerActivity.this);
                    btnPause.setImageResource(R.drawable.btn_pause_audio);
                    playOn = true;
                    mPlayer.start();
                    songPrgs.setMax(mPlayer.getDuration());
                    eTime = mPlayer.getDuration();
                    sTime = mPlayer.getCurrentPosition();
                    if (oTime == 0) {
                        songPrgs.setMax(eTime);
                        oTime = 1;
                    }
                    songTime.setText(String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(eTime),
                            TimeUnit.MILLISECONDS.toSeconds(eTime) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(eTime))));

                    startTime.setText(String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(sTime),
                            TimeUnit.MILLISECONDS.toSeconds(sTime) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(sTime))));
                    hdlr.postDelayed(UpdateSongTime, 100);
                    btnPause.setEnabled(true);
                }
                // Refreshes the chapter rows after every toggle.
                adapter.notifyDataSetChanged();
            }
        });
        forwardbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips only when the whole 5000 ms fits: at 10000 of 12000 ms the target 15000
                // passes the end, so nothing happens.
                if ((sTime + fTime) <= eTime) {
                    sTime = sTime + fTime;
                    mPlayer.seekTo(sTime);
                }
            }
        });
        backwardbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a strictly positive result, so from 5000 ms the target 0 is refused and
                // playback stays where it is.
                if ((sTime - bTime) > 0) {
                    sTime = sTime - bTime;
                    mPlayer.seekTo(sTime);
                }
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * When a buffering update below 50 percent arrives, the player is started.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int per) {
        if (per < 50) {
            mPlayer.start();
        }
    }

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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            clearMediaPlayer();
            finish();
            this.onBackPressed();
            finish();
        } else if (v.getId() == R.id.rl_like) {
            // Only the local flag and icon change here; no request is sent.
            selectedCollection.setIsLike(!selectedCollection.getIsLike());

            if (selectedCollection.getIsLike()) {
                txt_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_liked, 0, 0, 0);

            } else {
                txt_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unliked, 0, 0, 0);

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_book_detail_player);
        selectedCollection = SingleInstance.getInstance().getSelectedCollection();
        selectedAudioList = SingleInstance.getInstance().getSelectedAudio();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and gives up audio focus, so no sound continues after the screen is
        // gone.
        clearMediaPlayer();
        releaseAudioFocusForMyApp(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // A drag moves the playback position only while playing; during a pause it moves the bar
        // but not the position.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.seekTo(seekBar.getProgress());
        }
    }

    /**
     * Toggles play and pause through the pause button's own handler, then refreshes the chapter
     * list.
     */
    public void pauseResumeAudio() {
        btnPause.performClick();
        adapter.notifyDataSetChanged();
    }

    /**
     * Switches to another chapter: shows the pause icon, pauses the current player and sets playOn
     * to true so the new chapter counts as playing; MyTask then checks the URL and load replaces
     * the player.
     */
    public void playAudio(AudioClub.AudioData audioData) {
        btnPause.setImageResource(R.drawable.btn_pause_audio);
        mPlayer.pause();
        playOn = true;
        audio_file = audioData.getAudio();
        new MyTask().execute(audio_file);
        adapter.notifyDataSetChanged();
    }

    /**
     * Gives up the focus that was requested with the same listener.
     */
    void releaseAudioFocusForMyApp(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(mOnAudioFocusChangeListener);
    }

    private class MyTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * The redirect setting is static on HttpURLConnection, so it applies to every later
         * connection in the process; a redirecting URL returns a 3xx code and the chapter is not
         * played. Any exception, including a malformed or null URL, yields false.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpURLConnection.setFollowRedirects(false);
                HttpURLConnection con =
                        (HttpURLConnection) new URL(params[0]).openConnection();
                con.setRequestMethod("HEAD");
                System.out.println(con.getResponseCode());
                return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A false result leaves the current state unchanged and shows the user nothing.
            if (result) {
                load();
            }
        }
    }
}
