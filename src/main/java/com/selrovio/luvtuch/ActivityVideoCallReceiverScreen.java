/*
 * Shows the incoming video call screen. It plays a looping ringtone when the ring volume is above
 * zero, shows the caller's picture and name from the starting intent, and waits for the user or
 * the server side to act. Accept sends join_session, and a status 1 reply opens
 * ActivityVideoCallRoom as the side that did not place the call. Reject, a matching CALL_ENDED
 * broadcast or the answer timer each send cancel_session, and a status 1 reply to that finishes
 * the screen. These paths share the intent's caller and call ids, the logged-in member id from
 * Session, and the MediaPlayer, which onDestroy stops and releases.
 */
package com.selrovio.luvtuch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.common.Print;
import com.selrovio.config.Config;
import com.selrovio.config.Session;
import com.selrovio.config.UserModel;
import com.selrovio.view.ShowDialoge;
import com.selrovio.view.TextViewBold;
import com.selrovio.view.TextViewRegular;
import com.selrovio.volley.VolleyJsonBodyRequest;
import com.selrovio.volley.VolleyResponseError;
import com.selrovio.volley.VolleyResponseListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVideoCallReceiverScreen extends AppCompatActivity implements View.OnClickListener {

    private static final String DEVICE = "android";
    private Activity activity;
    private Context context;
    /**
     * Holds the logged-in member, whose id is sent as this side's id in every request.
     */
    private UserModel userModel;
    private SimpleDraweeView sdvProfilePicture;
    private TextViewRegular tvAction;
    private TextViewBold tvName;
    private ImageView ivAnimation;
    private ImageView ivAccept;
    private ImageView ivReject;
    /**
     * from_id is the caller and call_id is the call being offered. Both stay 0 when their extras
     * are absent.
     */
    private int from_id = 0;
    private int call_id = 0;
    /**
     * These start out empty, but getStringExtra replaces them with null when the extra is missing.
     */
    private String name = "";
    private String image = "";
    private String sound = "";
    private boolean isOnScreen = false;
    private IntentFilter callEndFilter;
    private BroadcastReceiver callEndReceiver;
    /**
     * Created before the data source is set. If setup fails after construction, the player still
     * exists but is never prepared or started, which keeps the calls in onDestroy and
     * cancel_session possible.
     */
    private MediaPlayer mMediaPlayer;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_receiver_screen);
        activity = this;
        context = this;
        userModel = Session.getDetails(context);
        try {
            // Points at the raw resource chime_tone inside this app's own package.
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/chime_tone");
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(ActivityVideoCallReceiverScreen.this, uri);
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The tone is prepared and started only when the ring stream volume is not 0, so a
            // silenced ringer plays nothing. Any setup failure is only logged, and the screen
            // carries on without sound.
            if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            Print.exception(e);
        }
        isOnScreen = true;
        sdvProfilePicture = (SimpleDraweeView) findViewById(R.id.sdvProfilePicture);
        tvAction = (TextViewRegular) findViewById(R.id.tvAction);
        tvName = (TextViewBold) findViewById(R.id.tvName);
        ivAnimation = (ImageView) findViewById(R.id.ivAnimation);
        ivAccept = (ImageView) findViewById(R.id.ivAccept);
        ivReject = (ImageView) findViewById(R.id.ivReject);

        Intent intent = getIntent();
        // Each extra is read in its own try block, so a failure on one still lets the others be
        // read.
        try {
            from_id = intent.getIntExtra("from_id", 0);
        } catch (Exception e) {
            Print.exception(e);
        }
        try {
            call_id = intent.getIntExtra("call_id", 0);
        } catch (Exception e) {
            Print.exception(e);
        }
        try {
            name = intent.getStringExtra("name");
        } catch (Exception e) {
            Print.exception(e);
        }
        try {
            image = intent.getStringExtra("image");
        } catch (Exception e) {
            Print.exception(e);
        }
        try {
            sound = intent.getStringExtra("sound");
        } catch (Exception e) {
            Print.exception(e);
        }

        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        ivAnimation.startAnimation(animation1);
        sdvProfilePicture.setImageURI(Uri.parse(image));
        tvName.setText(name);

        // Ends this screen's call only when the broadcast names the same caller and call id that
        // the intent did. Missing extras count as 0.
        callEndReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent callEndIntent) {
                // These locals shadow the fields, so the comparison reaches the stored values
                // through ActivityVideoCallReceiverScreen.this.
                int from_id = 0;
                int call_id = 0;
                if (callEndIntent.hasExtra("from_id")) {
                    from_id = callEndIntent.getIntExtra("from_id", 0);
                }
                if (callEndIntent.hasExtra("call_id")) {
                    call_id = callEndIntent.getIntExtra("call_id", 0);
                }

                if (from_id == ActivityVideoCallReceiverScreen.this.from_id && call_id == ActivityVideoCallReceiverScreen.this.call_id) {

                    tvAction.setText(R.string.disconnected);
                    // Sends this user as member_id and the caller as profile_id, the same order
                    // the reject button uses.
                    cancel_session(userModel.getMember_id(), from_id, call_id);
                }
            }
        };
        callEndFilter = new IntentFilter("CALL_ENDED");
        registerReceiver(callEndReceiver, callEndFilter);

        ivAccept.setOnClickListener(ActivityVideoCallReceiverScreen.this);
        ivReject.setOnClickListener(ActivityVideoCallReceiverScreen.this);

        // Waits Config.VIDEO_CALL_DIALING_TIME plus 10000 ms, which is ten seconds longer than the
        // caller screen's timeout built from the same constant. If the screen is still up, the
        // text changes on the UI thread and cancel_session runs from the timer thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isOnScreen) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvAction.setText(R.string.disconnecting);
                        }
                    });
                    cancel_session(userModel.getMember_id(), from_id, call_id);
                }
            }
        }, Config.VIDEO_CALL_DIALING_TIME + 10000L);
    }

    /**
     * Runs for every way the screen closes, including after a successful join. join_session does
     * not stop the ringtone itself, so this is where it stops after an answer.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(callEndReceiver);
        timer.cancel();
        isOnScreen = false;
        // stop() is called only while the tone plays, but release() always runs, including for a
        // player that was never prepared.
        if (mMediaPlayer.isPlaying())
            mMediaPlayer.stop();
        mMediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // do not allow pressing back button in this activity
    }

    /**
     * Accept sends the caller as from_id and this user as to_id. Reject puts this user first,
     * because cancel_session sends its first argument as member_id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivAccept:
                join_session(from_id, userModel.getMember_id(), call_id);
                break;
            case R.id.ivReject:
                tvAction.setText(R.string.disconnecting);
                cancel_session(userModel.getMember_id(), from_id, call_id);
                break;
        }
    }

    /**
     * Stops the ringtone before building the request, so the sound ends even when the server
     * refuses.
     */
    private void cancel_session(int from_id, int to_id, int call_id) {
        try {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();

            JSONObject jsonParameters = new JSONObject();
            jsonParameters.put("member_id", Integer.toString(from_id));
            jsonParameters.put("profile_id", Integer.toString(to_id));
            jsonParameters.put("call_id", Integer.toString(call_id));
            jsonParameters.put("device", DEVICE);

            JSONObject jsonObjectMain = new JSONObject();
            jsonObjectMain.put("parameters", jsonParameters);
            jsonObjectMain.put("function", "cancel_session");
            jsonObjectMain.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://calls.example/opentok/", jsonObjectMain, false, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        int status = response.getInt("status");
                        // Status 1 finishes the screen. Any other status sets the text back to
                        // incoming call and shows the server's message through
                        // ShowDialoge.messageExit.
                        if (status == 1) {
                            finish();
                        } else {
                            tvAction.setText(R.string.incoming_call);
                            String message = response.getString("message");
                            ShowDialoge.messageExit(activity, message);
                        }
                    } catch (JSONException e) {
                        Print.exception(e);
                        ShowDialoge.somethinWentWrong(activity);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    ShowDialoge.titledMessage(activity, error.getTitle(), error.getMessage());
                }
            });
        } catch (JSONException e) {
            Print.exception(e);
            ShowDialoge.somethinWentWrong(activity);
        }
    }

    /**
     * Answers call_id on behalf of to_id, this user. It shows answering while the request runs and
     * keeps the earlier text so it can be restored.
     */
    private void join_session(final int from_id, int to_id, final int call_id) {
        try {
            final String previousAction = tvAction.getText().toString();
            tvAction.setText(R.string.answering);
            JSONObject jsonParameters = new JSONObject();
            jsonParameters.put("from_id", Integer.toString(from_id));
            jsonParameters.put("to_id", Integer.toString(to_id));
            jsonParameters.put("call_id", Integer.toString(call_id));
            jsonParameters.put("device", DEVICE);

            JSONObject jsonObjectMain = new JSONObject();
            jsonObjectMain.put("parameters", jsonParameters);
            jsonObjectMain.put("function", "join_session");
            jsonObjectMain.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://calls.example/opentok/", jsonObjectMain, false, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        int status = response.getInt("status");
                        if (status == 1) {
                            String api_key = response.getString("api_key");
                            String session_id = response.getString("session_id");
                            String token = response.getString("token");
                            // This call id from the reply shadows the parameter and is the one
                            // handed to the room.
                            int call_id = response.getInt("call_id");
                            Intent callIntent = new Intent(activity, ActivityVideoCallRoom.class);
                            callIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            callIntent.putExtra("api_key", api_key);
                            callIntent.putExtra("session_id", session_id);
                            callIntent.putExtra("token", token);
                            callIntent.putExtra("call_id", call_id);
                            // The caller becomes the opponent and is_call_maker is false, the
                            // mirror of the extras the caller screen sends.
                            callIntent.putExtra("opponent_id", from_id);
                            callIntent.putExtra("is_call_maker", false);
                            callIntent.putExtra("name", name);
                            callIntent.putExtra("image", image);
                            startActivity(callIntent);
                            finish();
                        } else {
                            // When the status is not 1, the earlier text comes back and no message
                            // is shown. The accept and reject listeners stay attached, so the user
                            // can try again.
                            tvAction.setText(previousAction);
                        }
                    } catch (JSONException e) {
                        // A status 1 reply that lacks any credential key lands here. Nothing in
                        // this path calls finish().
                        Print.exception(e);
                        ShowDialoge.somethinWentWrong(activity);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    ShowDialoge.titledMessage(activity, error.getTitle(), error.getMessage());
                }
            });
        } catch (JSONException e) {
            Print.exception(e);
            ShowDialoge.somethinWentWrong(activity);
        }
    }
}
