/*
 * Runs one video call: it reads call credentials and peer details from the launching intent, asks
 * for camera and audio permissions, connects an OpenTok session, publishes the local camera and
 * subscribes to each remote stream it receives. A countdown timer, started once remote video
 * arrives, shows elapsed call time and, for the caller, ends the call when the user's remaining
 * minutes run out. Every way the call ends in this class goes through disconnect_session: timer
 * expiry, a CALL_ENDED broadcast for this call id, the remote stream dropping, the end button, or
 * refusing permissions. disconnect_session cancels the timer and reports the end to the server
 * before the screen closes. Views, session, publisher, subscriber and timer are fields shared by
 * the listener callbacks and the click handler.
 */
package com.selrovio.luvtuch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrovio.base.BaseActivity;
import com.selrovio.common.Print;
import com.selrovio.common.dialog.DialogListenerYesNo;
import com.selrovio.common.dialog.DialogWindow;
import com.selrovio.config.UserModel;
import com.selrovio.view.ShowDialoge;
import com.selrovio.view.TextViewBold;
import com.selrovio.view.TextViewRegular;
import com.selrovio.volley.VolleyJsonBodyRequest;
import com.selrovio.volley.VolleyResponseError;
import com.selrovio.volley.VolleyResponseListener;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVideoCallRoom extends BaseActivity implements Session.SessionListener, PublisherKit.PublisherListener, SubscriberKit.SubscriberListener, View.OnClickListener, SubscriberKit.VideoListener {

    //Variables
    String api_key = "", session_id = "", token = "";
    /**
     * Identifies the call on the server and in CALL_ENDED broadcasts; stays 0 when the intent
     * carries no call_id.
     */
    int call_id = 0;
    String name = "", image = "";
    private Activity activity;
    private Context context;
    private UserModel userModel;
    /**
     * True on the side that placed the call, and only then is the call length capped by the user's
     * remaining minutes.
     */
    private boolean is_call_maker = false;
    private int opponent_id = 0;
    /**
     * Grey and white tints mark whether the publisher or subscriber that a control acts on exists
     * yet; the icons stay clickable in both states.
     */
    private int disable_button_color = Color.parseColor("#A9A9A9"), enable_button_color = Color.parseColor("#FFFFFF");
    /**
     * Timer length in milliseconds, also used on each tick as the base for computing elapsed time.
     */
    private long remainingMilliseconds;
    private CountDownTimer countdownTimer;

    //Opentok variable
    private Session mSession;
    private Publisher publisher;
    private Subscriber subscriber;

    //BroadcastReceiver
    private IntentFilter callEndFilter;
    private BroadcastReceiver callEndReceiver;

    //Views
    private LinearLayout llSubscriberView, llPublisherView;
    private TextViewBold tvName;
    private TextViewRegular tvTime;
    private ImageView ivChangeCamera, ivMic, ivEndCall, ivSpeaker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_room);

        context = this;
        activity = this;
        userModel = com.selrovio.config.Session.getDetails(context);

        Intent intent = getIntent();
        if (intent.hasExtra("api_key"))
            api_key = intent.getStringExtra("api_key");
        if (intent.hasExtra("session_id"))
            session_id = intent.getStringExtra("session_id");
        if (intent.hasExtra("token"))
            token = intent.getStringExtra("token");
        if (intent.hasExtra("call_id"))
            call_id = intent.getIntExtra("call_id", 0);
        if (intent.hasExtra("opponent_id"))
            opponent_id = intent.getIntExtra("opponent_id", 0);
        if (intent.hasExtra("name"))
            name = intent.getStringExtra("name");
        if (intent.hasExtra("image"))
            image = intent.getStringExtra("image");
        if (intent.hasExtra("is_call_maker"))
            is_call_maker = intent.getBooleanExtra("is_call_maker", false);

        llSubscriberView = findViewById(R.id.llSubscriberView);
        llPublisherView = findViewById(R.id.llPublisherView);
        ivChangeCamera = findViewById(R.id.ivChangeCamera);
        tvName = findViewById(R.id.tvName);
        tvTime = findViewById(R.id.tvTime);
        ivMic = findViewById(R.id.ivMic);
        ivEndCall = findViewById(R.id.ivEndCall);
        ivSpeaker = findViewById(R.id.ivSpeaker);

        tvName.setText(name);
        ivChangeCamera.setOnClickListener(this);
        ivEndCall.setOnClickListener(this);
        ivMic.setOnClickListener(this);
        ivSpeaker.setOnClickListener(this);
        ivChangeCamera.setColorFilter(disable_button_color);
        ivMic.setColorFilter(disable_button_color);
        ivSpeaker.setColorFilter(disable_button_color);

        // A caller with 5 remaining minutes gets 5 * 60000 = 300000 ms, while the receiving side
        // gets Integer.MAX_VALUE ms, about 24.8 days, so its timer does not end a normal call.
        if (is_call_maker)
            remainingMilliseconds = userModel.getRemaining_minutes() * (60 * 1000); // in milliseconds
        else
            remainingMilliseconds = Integer.MAX_VALUE;

        Print.e("remainingMilliseconds:" + remainingMilliseconds);
        // Ticks once a second but is only started from onVideoDataReceived, so the clock counts
        // from when remote video arrives, not from connection.
        countdownTimer = new CountDownTimer(remainingMilliseconds, 1000) {

            public void onTick(long millisUntilFinished) {

                // SHOW TIMER
                long time = remainingMilliseconds - millisUntilFinished;
                // Elapsed time is duration minus time left: with 300000 ms total and 238000 ms
                // left, elapsed is 62000 ms, giving 0 hours, 1 - 0 = 1 minute and 62 - 60 = 2
                // seconds, shown as 00:01:02.
                String hms = String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(time),
                        TimeUnit.MILLISECONDS.toMinutes(time) - (TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time))),
                        TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
                tvTime.setText(hms);
            }

            // Reached only when the full duration passes, that is when the caller has used up the
            // remaining minutes.
            public void onFinish() {
                tvTime.setText(R.string.call_ended);
                disconnect_session(call_id, userModel.getMember_id(), opponent_id);
            }
        };

        // CALL END BROADCAST RECEIVER
        callEndReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without call_id counts as id 0, so it matches only a call whose id
                // is also 0.
                int rejected_call_id = 0;
                if (intent.hasExtra("call_id"))
                    rejected_call_id = intent.getIntExtra("call_id", 0);

                // Broadcasts for other calls are ignored, so another call ending does not close
                // this one.
                if (rejected_call_id == call_id) {
                    tvTime.setText(R.string.call_ended);
                    disconnect_session(call_id, userModel.getMember_id(), opponent_id);
                }
            }
        };
        callEndFilter = new IntentFilter("CALL_ENDED");
        // Stays registered for the whole life of the activity and is unregistered in onDestroy.
        registerReceiver(callEndReceiver, callEndFilter);

        initializeSession();
    }

    private void initializeSession() {

        // The session is created only after all three permissions are granted; otherwise mSession
        // stays null, which onDestroy checks.
        checkPermissionStatus(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.MODIFY_AUDIO_SETTINGS}, new PermissionListener() {
            @Override
            public void onPermissionGranted() {

                // Connecting is asynchronous: publishing waits for onConnected, and subscribing
                // waits for onStreamReceived.
                mSession = new Session(ActivityVideoCallRoom.this, api_key, session_id);
                mSession.setSessionListener(ActivityVideoCallRoom.this);
                mSession.connect(token);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissionList) {
                DialogWindow.showTitledYesNo(context, "Grant Permission", "Can't perform video call without granting the permission", new DialogListenerYesNo() {
                    @Override
                    public void onYes() {
                        // Yes re-runs the whole permission check, so the user can be asked again
                        // and again until they grant or decline.
                        initializeSession();
                    }

                    @Override
                    public void onNo() {
                        // Declining ends the call through the normal server disconnect path
                        // instead of only closing the screen.
                        tvTime.setText(R.string.ending_call);
                        disconnect_session(call_id, userModel.getMember_id(), opponent_id);
                    }
                });
            }
        });
        tvTime.setText(R.string.connecting___);
    }

    @Override
    public void onConnected(Session session) {

        // The publisher is attached only after the session connects, so the camera and mic
        // controls are lit here.
        publisher = new Publisher(context);
        publisher.setPublisherListener(this);
        llPublisherView.addView(publisher.getView());
        session.publish(publisher);
        ivChangeCamera.setColorFilter(enable_button_color);
        ivMic.setColorFilter(enable_button_color);
    }

    @Override
    public void onDisconnected(Session session) {
        // Closes the screen once the session disconnects.
        finish();
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {

        // Each received stream creates a new subscriber, adds its view and replaces the field, so
        // the speaker control acts on the latest one.
        subscriber = new Subscriber(context, stream);
        // This video listener is what starts the call timer once remote frames arrive.
        subscriber.setVideoListener(this);
        session.subscribe(subscriber);
        llSubscriberView.addView(subscriber.getView());
        ivSpeaker.setColorFilter(enable_button_color);
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        // Losing the remote stream ends the call on this side as well.
        tvTime.setText(R.string.call_ended);
        disconnect_session(call_id, userModel.getMember_id(), opponent_id);
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        Print.check();
    }

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Print.check();
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        Print.check();
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        Print.check();
    }

    @Override
    public void onConnected(SubscriberKit subscriberKit) {
        Print.check();
    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        Print.check();
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        Print.check();
    }

    @Override
    public void onVideoDataReceived(SubscriberKit subscriberKit) {
        Print.check();
        // Starts the countdown from a runnable posted to a new Handler, not directly inside the
        // callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                countdownTimer.start();
            }
        });
    }

    @Override
    public void onVideoDisabled(SubscriberKit subscriberKit, String s) {
        Print.check();
    }

    @Override
    public void onVideoEnabled(SubscriberKit subscriberKit, String s) {
        Print.check();
    }

    @Override
    public void onVideoDisableWarning(SubscriberKit subscriberKit) {
        Print.check();
    }

    @Override
    public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {
        Print.check();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the CALL_ENDED receiver, stops the timer and disconnects the session;
        // mSession is still null if permissions were never granted.
        unregisterReceiver(callEndReceiver);
        countdownTimer.cancel();
        if (mSession != null)
            mSession.disconnect();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Camera, mic and speaker actions do nothing until the publisher or subscriber they need
        // exists.
        switch (v.getId()) {
            case R.id.ivChangeCamera:
                if (publisher != null)
                    publisher.cycleCamera();
                break;

            case R.id.ivMic:
                if (publisher != null) {
                    // Toggles whether local audio is sent and swaps the icon to match the new
                    // state.
                    if (publisher.getPublishAudio()) {
                        publisher.setPublishAudio(false);
                        ivMic.setImageResource(R.drawable.ic_mic_off);
                    } else {
                        publisher.setPublishAudio(true);
                        ivMic.setImageResource(R.drawable.ic_mic_on);
                    }
                }
                break;

            case R.id.ivEndCall:
                // A manual end shows the ending status while the server request runs.
                tvTime.setText(R.string.ending_call);
                disconnect_session(call_id, userModel.getMember_id(), opponent_id);
                break;

            case R.id.ivSpeaker:
                if (subscriber != null) {
                    // Toggles whether remote audio is received, which mutes or unmutes the other
                    // party for this call only.
                    if (subscriber.getSubscribeToAudio()) {
                        subscriber.setSubscribeToAudio(false);
                        ivSpeaker.setImageResource(R.drawable.ic_speaker_off);
                    } else {
                        subscriber.setSubscribeToAudio(true);
                        ivSpeaker.setImageResource(R.drawable.ic_speaker_on);
                    }
                }
                break;
        }
    }


    /**
     * profile_id receives the opponent's id, and the three ids together form the call-end report
     * sent to the server.
     */
    private void disconnect_session(int call_id, int member_id, int profile_id) {

        try {
            // The timer is cancelled through a posted runnable, so it stops after the current
            // callback returns, not at once.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    countdownTimer.cancel();
                }
            });

            JSONObject jParams = new JSONObject();
            jParams.put("call_id", call_id);
            // call_id goes in as a number, while the member and profile ids are sent as strings.
            jParams.put("member_id", Integer.toString(member_id));
            jParams.put("profile_id", Integer.toString(profile_id));
            jParams.put("device", "android");

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            // Request envelope: the function name picks the server action and parameters holds its
            // arguments.
            jRequest.put("function", "disconnect_session");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://api.example/opentoklt/", jRequest, false, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        // Status 1 means the server accepted the disconnect and the screen closes;
                        // any other status shows the server's message in a dialog that exits.
                        if (response.getInt("status") == 1) {
                            finish();
                        } else {
                            ShowDialoge.messageExit(activity, response.getString("message"));
                        }
                    } catch (JSONException e) {
                        Print.exception(e);
                        // A response missing status or message lands here and still ends with an
                        // exit dialog.
                        ShowDialoge.somethinWentWrongExit(activity);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    // Network and server errors also end with an exit dialog.
                    ShowDialoge.titledMessageExit(activity, error.getTitle(), error.getMessage());
                }
            });

        } catch (JSONException e) {
            Print.exception(e);
            // Only building the request JSON can fail at this point, and this dialog is the
            // variant that does not exit.
            ShowDialoge.somethinWentWrong(activity);
        }
    }
}
