/*
 * Receives push messages. For a data message, it saves the title and "alert" values in shared
 * preferences and sets the showNewMessage flag, so other screens can display them. A notification
 * payload is only logged, and a new token is passed only to the superclass.
 */
package com.garlavio.v2;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garlavio.v2.application.MyApp;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
   public static final String TAG = "notification";

   @Override
   public void onMessageReceived(RemoteMessage remoteMessage) {
      Log.d(TAG, "From: " + remoteMessage.getFrom());

      // Check if message contains a data payload.
      if (remoteMessage.getData().size() > 0) {
         Log.d(TAG, "Message data payload: " + remoteMessage.getData());
         Log.d(TAG, "Title: " + remoteMessage.getData().get("title"));
         Log.d(TAG, "Message: " + remoteMessage.getData().get("alert"));



         String title = remoteMessage.getData().get("title");
         String message = remoteMessage.getData().get("alert");

         // Each new data message overwrites the previously saved title and message, so only the
         // latest one is kept.
         MyApp.setStatus("showNewMessage", true);
         MyApp.setSharedPrefString("new_notification_title", title);
         MyApp.setSharedPrefString("new_notification_message", message);
      }

      // Check if message contains a notification payload.
      if (remoteMessage.getNotification() != null) {
         Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
      }
   }

   @Override
   public void onNewToken(String token) {
      super.onNewToken(token);
   }
}
