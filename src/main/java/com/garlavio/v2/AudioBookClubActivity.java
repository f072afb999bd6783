/*
 * Lists audio book collections, showing a cached copy first and refreshing it from the
 * collection-data endpoint. With no cache, the request shows a wait message. With a cache, the
 * list appears at once and the refresh runs with no message. Collections with no items are dropped
 * both from the cache and from each response. The adapter holds the same audioData list, so
 * refilling it and calling notifyDataSetChanged redraws without a new adapter.
 */
package com.garlavio.v2;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.garlavio.v2.adapter.BookCategoriesAdapter;
import com.garlavio.v2.application.MyApp;
import com.garlavio.v2.model.AudioClub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioBookClubActivity extends CustomActivity implements CustomActivity.ResponseCallback {
    private RecyclerView rv_books;
    private BookCategoriesAdapter adapter;
    private List<AudioClub.Data> audioData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_book);
        setResponseListener(this);
        if (MyApp.getApplication().readAudioClub().size() == 0) {
            postCallAuth(this, "https://learning-api.example/public/api/S1/get-collectiondata", new RequestParams(), "Please wait...", 1);
        } else {
            audioData.addAll(MyApp.getApplication().readAudioClub());
            postCallAuth(this, "https://learning-api.example/public/api/S1/get-collectiondata", new RequestParams(), "", 1);
            // Iterating from the end keeps the indices of items not yet visited valid as earlier
            // ones are removed.
            for (int i = audioData.size() - 1; i >= 0; i--) {
                if (audioData.get(i).getCollectionData().size() == 0) {
                    audioData.remove(i);
                }
            }
        }
        adapter = new BookCategoriesAdapter(this, audioData);
        setupViews();

    }

    private void setupViews() {
        rv_books = findViewById(R.id.rv_books);
        rv_books.setLayoutManager(new LinearLayoutManager(this));
        rv_books.setAdapter(adapter);
        setTouchNClick(R.id.btn_back);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestCode) {
        if (requestCode == 1) {
            AudioClub audioClub = new Gson().fromJson(response.toString(), AudioClub.class);
            // An empty response keeps whatever is already shown, including cached data.
            if (audioClub.getData().size() > 0) {
                audioData.clear();
                audioData.addAll(audioClub.getData());
                for (int i = audioData.size() - 1; i >= 0; i--) {
                    if (audioData.get(i).getCollectionData().size() == 0) {
                        audioData.remove(i);
                    }
                }
                adapter.notifyDataSetChanged();
                // The server data is cached before filtering, so empty collections are filtered
                // out again on the next load.
                MyApp.getApplication().writeAudioClub(audioClub.getData());
            }
        }
    }

    @Override
    public void onJsonArrayResponseReceived(JSONArray response, int requestCode) {

    }

    @Override
    public void onErrorReceived(String error) {

    }

    @Override
    public void onTimeOutRetry(int requestCode) {

    }
}
