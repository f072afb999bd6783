/*
 * Shows and posts comments for the audio book collection stored in SingleInstance. On start it
 * loads the comment list with request code 2. Posting a non-empty comment sends request code 1,
 * and its reply clears the input and asks for the list again, so a new comment appears only after
 * that second reply. allComments is shared with the adapter, so updating the list needs only
 * notifyDataSetChanged.
 */
package com.garlavio.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.garlavio.v2.adapter.AudioCommentsAdapter;
import com.garlavio.v2.application.SingleInstance;
import com.garlavio.v2.model.AudioClub;
import com.garlavio.v2.model.BookComments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioBookCommentsActivity extends CustomActivity implements CustomActivity.ResponseCallback {
    private RecyclerView rv_comments;
    private EditText edt_comment;
    private AudioCommentsAdapter adapter;
    private List<BookComments.Data> allComments = new ArrayList<>();
    private AudioClub.CollectionData selectedCollection;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResponseListener(this);
        setContentView(R.layout.activity_audio_book_comments);
        // Must be set before the requests below, which send its id.
        selectedCollection = SingleInstance.getInstance().getSelectedCollection();
        setupViews();
        RequestParams params = new RequestParams();
        params.put("collection_id",selectedCollection.getId());
        postCallAuth(this, "https://learning-api.example/public/api/S1/comment-list",params,"",2);
    }

    private void setupViews() {
        rv_comments = findViewById(R.id.rv_comments);
        edt_comment = findViewById(R.id.edt_comment);
        rv_comments.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AudioCommentsAdapter(this,allComments);
        rv_comments.setAdapter(adapter);
        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_comment);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_back){
            finish();
        } else if(v.getId() == R.id.btn_comment){
            // Empty input sends nothing. Text made only of spaces passes this test and is posted.
            if(!edt_comment.getText().toString().isEmpty()){
                RequestParams params = new RequestParams();
                params.put("collection_id",selectedCollection.getId());
                params.put("comment",edt_comment.getText().toString());
                postCallAuth(this, "https://learning-api.example/public/api/S1/add-comment",params,"Posting your comment...",1);
            }
        }
    }

    @Override
    public void onJsonObjectResponseReceived(JSONObject response, int requestCode) {
        // The add reply is not inspected; the list is reloaded whatever it contains.
        if(requestCode == 1){
            edt_comment.setText("");
            RequestParams params = new RequestParams();
            params.put("collection_id",selectedCollection.getId());
            postCallAuth(this, "https://learning-api.example/public/api/S1/comment-list",params,"",2);
        } else if(requestCode == 2){
            BookComments comments = new Gson().fromJson(response.toString(),BookComments.class);
            // the server returns the full list, so replace what is shown
            allComments.clear();
            allComments.addAll(comments.getData());
            // Reversed so that the last item the server lists is shown at the top.
            Collections.reverse(allComments);
            adapter.notifyDataSetChanged();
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
