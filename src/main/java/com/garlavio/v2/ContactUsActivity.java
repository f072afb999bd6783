/*
 * Shows a contact screen where the back button closes the activity and the mail button opens an
 * email app with the support recipient and subject filled in.
 */
package com.garlavio.v2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class ContactUsActivity extends CustomActivity {

    private void setupViews() {

        setTouchNClick(R.id.btn_back);
        setTouchNClick(R.id.btn_gmail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setupViews();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        }else if(view.getId() == R.id.btn_gmail){



            // Uri.encode turns the ampersand in the subject into a percent escape so it cannot
            // split the query; the cc and body values are empty.
            String uriText =
                    "mailto:support@learning-portal.example" +
                            "?cc=" +
                            "&subject=" + Uri.encode("Feedback & Suggestions") +
                            "&body=" + Uri.encode("");

            Uri  uri = Uri.parse(uriText);

            // ACTION_SENDTO with a mailto URI matches only apps that send email. With none
            // installed, the caught exception leaves the screen open and shows nothing.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no email client installed
            }
        }
    }
}
