/*
 * Handles incoming GCM push payloads by branching on the exact text of the "alert" value. Chat
 * messages and mutual likes store a badge count through Session, broadcast BADGE_REFRESH, and then
 * either post a system notification when the app is in the background or optionally vibrate when
 * it is in the foreground. A "Video call" alert opens the incoming-call screen directly. "Call
 * accepted" and "Call ended" are passed on as local broadcasts carrying the caller's details, and
 * an empty alert becomes CALL_DISCONNECTED. Config.isMessageScreen and
 * Config.currentChattingProfile are read so that a message from the person already open in the
 * chat screen neither changes the badge nor vibrates.
 */
package com.selrovio.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.selrovio.common.Common;
import com.selrovio.common.Print;
import com.selrovio.config.Config;
import com.selrovio.config.Session;
import com.selrovio.luvtuch.ActivitySplash;
import com.selrovio.luvtuch.ActivityVideoCallReceiverScreen;
import com.selrovio.luvtuch.R;

public class MyGcmListenerService extends GcmListenerService {

    /**
     * Holds the count parsed from a payload so the notification step further down can read what
     * the badge step set.
     */
    private int badge;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Print.d("------------- GCM -------------");
        Print.d(data.toString());

        // Each branch below compares this value exactly, including case.
        String alert = data.getString("alert");

        if (alert.equals("Message")) {
            int from_id = 0;
            try {
                // Integer.parseInt throws NumberFormatException for null as well as for
                // non-numeric text, so a missing or malformed from_id stays 0.
                from_id = Integer.parseInt(data.getString("from_id"));
            } catch (NumberFormatException ex) {
            }
            boolean vibrate = false;
            try {
                // Any value ending in "Yes" turns vibration on. A missing key yields "", which
                // gives false.
                vibrate = data.getString("vibrate", "").endsWith("Yes");
            } catch (NumberFormatException ex) {
            }

            // The badge is left alone only when the chat screen is open with this same sender. For
            // example, chatting with profile 7 while from_id is 7 skips the update.
            if (!Config.isMessageScreen || from_id != Config.currentChattingProfile) {
                badge = 0;
                try {
                    badge = Integer.parseInt(data.getString("badge"));
                } catch (NumberFormatException ex) {
                }
                Session.setMessageBadge(getApplicationContext(), badge);
                // Tells any registered screen to reload its badge counts after the stored value
                // changes.
                sendBroadcast(new Intent("BADGE_REFRESH"));
            }

            // In the background the user gets a notification. In the foreground they get at most a
            // vibration.
            boolean isAppInBackground = Common.isAppIsInBackground(getApplicationContext());
            if (isAppInBackground) {
                // A badge of 0, or one that failed to parse, posts no notification.
                if (badge > 0) {
                    if (badge == 1) {
                        // All message notifications use id 1, so a newer one replaces the one
                        // already shown instead of stacking. A badge of 3 reads "3 new messages
                        // found".
                        sendNotification(1, "1 new message found", vibrate);
                    } else {
                        sendNotification(1, badge + " new messages found", vibrate);
                    }
                }
            } else if (!Config.isMessageScreen || from_id != Config.currentChattingProfile) {
                // This is the same-sender check as above, so vibration is also suppressed while
                // the user is chatting with the sender.
                if (vibrate) {
                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
                }
            }

        } else if (alert.equals("Mutual Like")) {

            boolean vibrate = false;
            try {
                vibrate = data.getString("vibrate", "").endsWith("Yes");
            } catch (NumberFormatException ex) {
            }
            badge = 0;
            try {
                badge = Integer.parseInt(data.getString("badge"));
            } catch (NumberFormatException ex) {
            }
            // Unlike messages, mutual likes have no screen check: every one updates the stored
            // badge.
            Session.setMutualMatchesBadge(getApplicationContext(), badge);
            sendBroadcast(new Intent("BADGE_REFRESH"));
            // Forwards the server's text so an open screen can show the match.
            sendBroadcast(new Intent("MUTUAL_MATCH").putExtra("message", data.getString("message")));

            boolean isAppInBackground = Common.isAppIsInBackground(getApplicationContext());
            if (isAppInBackground) {
                if (badge > 0) {
                    if (badge == 1) {
                        // Id 2 keeps mutual-like notifications separate from message notifications
                        // on id 1.
                        sendNotification(2, "1 new mutual like", vibrate);
                    } else {
                        sendNotification(2, badge + " new mutual likes", vibrate);
                    }
                }
            } else {
                if (vibrate) {
                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
                }
            }

        } else if (alert.equals("Video call")) {

            int from_id = 0;
            int call_id = 0;
            try {
                from_id = Integer.parseInt(data.getString("from_id"));
            } catch (NumberFormatException ex) {
            }
            try {
                Integer.parseInt(data.getString("badge"));
            } catch (NumberFormatException ex) {
            }
            try {
                call_id = Integer.parseInt(data.getString("call_id"));
            } catch (NumberFormatException ex) {
            }
            String name = data.getString("name");
            String image = data.getString("image");
            String sound = data.getString("sound");

            Intent callReceiverScreenIntent = new Intent(getApplicationContext(), ActivityVideoCallReceiverScreen.class);
            callReceiverScreenIntent.putExtra("from_id", from_id);
            callReceiverScreenIntent.putExtra("call_id", call_id);
            callReceiverScreenIntent.putExtra("name", name);
            callReceiverScreenIntent.putExtra("image", image);
            callReceiverScreenIntent.putExtra("sound", sound);
            // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK because the
            // service has no task of its own.
            callReceiverScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The call screen is launched at once, whether the app is in the foreground or the
            // background.
            startActivity(callReceiverScreenIntent);

        } else if (alert.equals("Call accepted")) {

            int from_id = 0;
            int call_id = 0;
            try {
                from_id = Integer.parseInt(data.getString("from_id"));
            } catch (NumberFormatException ex) {
            }
            try {
                Integer.parseInt(data.getString("badge"));
            } catch (NumberFormatException ex) {
            }
            try {
                call_id = Integer.parseInt(data.getString("call_id"));
            } catch (NumberFormatException ex) {
            }
            String name = data.getString("name");
            String image = data.getString("image");
            String sound = data.getString("sound");

            // An accepted call starts no screen. Only a receiver registered for CALL_ACCEPTED
            // reacts to it.
            Intent broadCastIntent = new Intent("CALL_ACCEPTED");
            broadCastIntent.putExtra("from_id", from_id);
            broadCastIntent.putExtra("call_id", call_id);
            broadCastIntent.putExtra("name", name);
            broadCastIntent.putExtra("image", image);
            broadCastIntent.putExtra("sound", sound);
            sendBroadcast(broadCastIntent);
        } else if (alert.equals("Call ended")) {

            int from_id = 0;
            int call_id = 0;
            try {
                from_id = Integer.parseInt(data.getString("from_id"));
            } catch (NumberFormatException ex) {
            }
            try {
                Integer.parseInt(data.getString("badge"));
            } catch (NumberFormatException ex) {
            }
            try {
                call_id = Integer.parseInt(data.getString("call_id"));
            } catch (NumberFormatException ex) {
            }
            String name = data.getString("name");
            String image = data.getString("image");
            String sound = data.getString("sound");

            // Carries the same extras as CALL_ACCEPTED, so receivers can match the call by
            // call_id.
            Intent broadCastIntent = new Intent("CALL_ENDED");
            broadCastIntent.putExtra("from_id", from_id);
            broadCastIntent.putExtra("call_id", call_id);
            broadCastIntent.putExtra("name", name);
            broadCastIntent.putExtra("image", image);
            broadCastIntent.putExtra("sound", sound);
            sendBroadcast(broadCastIntent);
        } else if (alert.equals("")) {

            // An empty alert is treated as a disconnect signal and sends no extras.
            sendBroadcast(new Intent("CALL_DISCONNECTED"));
        } else {
            // Unrecognised alerts are only logged.
            Print.e("Ignored");
        }

        Print.d("-------------  -------------");
    }

    /**
     * Posts a notification under the given id with the default notification sound. Tapping it
     * opens ActivitySplash and dismisses the notification.
     */
    private void sendNotification(int id, String message, boolean vibration) {
        Intent intent = new Intent(this, ActivitySplash.class);
        // If ActivitySplash is already in the task, CLEAR_TOP finishes the activities above it and
        // reuses that instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The pending intent can fire only once. Both notification ids share request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("LuvTuch")
                .setContentText(message)
                .setAutoCancel(true)
                .setVibrate(new long[]{0, 0})
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        if (vibration) {
            // Vibrates immediately for 1000 ms, the same length the foreground branches use.
            notificationBuilder.setVibrate(new long[]{0, 1000});
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with an id already on screen replaces that notification.
        notificationManager.notify(id, notificationBuilder.build());
    }
}
