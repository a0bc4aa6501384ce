/*
 * Shows the outgoing video call screen. It reads the caller and callee ids, picture and name from
 * the starting intent, asks the server to create a call session, and then waits for one of four
 * ways out. A CALL_ACCEPTED broadcast for this callee and call id moves to ActivityVideoCallRoom
 * with the session credentials. A CALL_ENDED broadcast, the end button or the dialing timer each
 * send cancel_session, and a status 1 reply to that request finishes the screen. The credentials
 * written by create_session's response are shared with the receivers, so matching and the hand-off
 * depend on that response having arrived.
 */
package com.selrovio.luvtuch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.common.Print;
import com.selrovio.common.dialog.DialogListenerOK;
import com.selrovio.common.dialog.DialogWindow;
import com.selrovio.config.Config;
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

public class ActivityVideoCallMakingScreen extends AppCompatActivity {

    /**
     * Sent as the device parameter of both requests built here.
     */
    private static final String DEVICE = "android";
    private Activity activity;
    private Context context;
    private SimpleDraweeView imgProfilePicture;
    private ImageView ivCallingProgress;
    private TextViewRegular tvStatus;
    private TextViewBold tvReceiverName;
    private ImageView btnEndCall;
    /**
     * from_id and to_id stay 0 when their extras are missing, and a 0 in either one makes onCreate
     * skip session creation.
     */
    private int from_id = 0;
    private int to_id = 0;
    private String to_url;
    private String to_name;
    /**
     * api_key, session_id, token and call_id are written only by a status 1 create_session reply
     * and are then passed to the call room. Until that reply arrives, call_id is 0 and the three
     * strings are null.
     */
    private String api_key;
    private String session_id;
    private String token;
    private int call_id;
    /**
     * Set in onCreate and cleared in onDestroy, so a timer task that runs after teardown does
     * nothing.
     */
    private boolean isOnScreen = false;
    private BroadcastReceiver callAcceptReceiver;
    private IntentFilter callAcceptFilter;
    private BroadcastReceiver callEndReceiver;
    private IntentFilter callEndFilter;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_calling_screen);
        activity = this;
        context = this;
        isOnScreen = true;
        imgProfilePicture = (SimpleDraweeView) findViewById(R.id.imgProfilePicture);
        ivCallingProgress = (ImageView) findViewById(R.id.ivCallingProgress);
        tvStatus = (TextViewRegular) findViewById(R.id.tvStatus);
        tvReceiverName = (TextViewBold) findViewById(R.id.tvReceiverName);
        btnEndCall = (ImageView) findViewById(R.id.btnEndCall);

        Intent fromIntent = getIntent();
        if (fromIntent.hasExtra("from_id"))
            from_id = fromIntent.getIntExtra("from_id", 0);
        if (fromIntent.hasExtra("to_id"))
            to_id = fromIntent.getIntExtra("to_id", 0);
        if (fromIntent.hasExtra("to_url"))
            to_url = fromIntent.getStringExtra("to_url");
        if (fromIntent.hasExtra("to_name"))
            to_name = fromIntent.getStringExtra("to_name");
        // A session is requested only when both ids are known. Otherwise the screen still appears,
        // but it holds no call id.
        if (from_id != 0 && to_id != 0)
            create_session();

        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        ivCallingProgress.startAnimation(animation1);
        // to_url and to_name are used as read from the intent and are not checked first.
        imgProfilePicture.setImageURI(Uri.parse(to_url));
        tvReceiverName.setText(to_name);

        // Sends cancel_session with whatever call_id is held at the moment of the click. The
        // screen closes only when the server replies with status 1.
        btnEndCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvStatus.setText(R.string.disconnecting);
                cancel_session(from_id, to_id, call_id);
            }
        });
        // Acts on an acceptance only when it comes from the person being called and carries this
        // screen's call id. An extra that is missing counts as 0.
        callAcceptReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent callAcceptIntent) {
                // These locals shadow the fields of the same names, so the fields are reached
                // through ActivityVideoCallMakingScreen.this in the checks below.
                int from_id = 0;
                int call_id = 0;
                if (callAcceptIntent.hasExtra("from_id"))
                    from_id = callAcceptIntent.getIntExtra("from_id", 0);
                if (callAcceptIntent.hasExtra("call_id"))
                    call_id = callAcceptIntent.getIntExtra("call_id", 0);

                if (from_id == to_id && call_id == ActivityVideoCallMakingScreen.this.call_id) {
                    Intent callIntent = new Intent(activity, ActivityVideoCallRoom.class);
                    // CLEAR_TOP together with NEW_TASK starts the room, and finish() removes this
                    // dialing screen so it cannot be returned to.
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    callIntent.putExtra("api_key", api_key);
                    callIntent.putExtra("session_id", session_id);
                    callIntent.putExtra("token", token);
                    callIntent.putExtra("call_id", ActivityVideoCallMakingScreen.this.call_id);
                    callIntent.putExtra("opponent_id", to_id);
                    // Marks this side as the one that placed the call. The receiving screen sends
                    // false for the same extra.
                    callIntent.putExtra("is_call_maker", true);
                    callIntent.putExtra("name", to_name);
                    callIntent.putExtra("image", to_url);
                    startActivity(callIntent);
                    finish();
                }
            }
        };
        callAcceptFilter = new IntentFilter("CALL_ACCEPTED");
        registerReceiver(callAcceptReceiver, callAcceptFilter);

        // Uses the same from_id and call_id match as the acceptance receiver. On a match it shows
        // Rejected and sends cancel_session. The broadcast's from_id is passed as to_id, which is
        // safe because the match has just proved the two are equal.
        callEndReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent callEndIntent) {
                int from_id = 0;
                int call_id = 0;
                if (callEndIntent.hasExtra("from_id")) {
                    from_id = callEndIntent.getIntExtra("from_id", 0);
                }
                if (callEndIntent.hasExtra("call_id")) {
                    call_id = callEndIntent.getIntExtra("call_id", 0);
                }

                if (from_id == to_id && call_id == ActivityVideoCallMakingScreen.this.call_id) {

                    tvStatus.setText(R.string.Rejected);
                    cancel_session(ActivityVideoCallMakingScreen.this.from_id, from_id, call_id);
                }
            }
        };
        callEndFilter = new IntentFilter("CALL_ENDED");
        registerReceiver(callEndReceiver, callEndFilter);

        // Fires once after Config.VIDEO_CALL_DIALING_TIME milliseconds on the Timer's own thread.
        // The status change is therefore posted to the UI thread, while cancel_session is started
        // directly from the timer thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Guards against work after onDestroy. timer.cancel() there also drops a task that
                // has not yet run.
                if (isOnScreen) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvStatus.setText(R.string.no_answer);
                        }
                    });
                    cancel_session(from_id, to_id, call_id);
                }
            }
        }, Config.VIDEO_CALL_DIALING_TIME);
    }

    /**
     * Back is swallowed, so the screen can only be left through the end button, a broadcast match,
     * the timeout or a create_session failure dialog.
     */
    @Override
    public void onBackPressed() {
        // do not allow pressing back button in this activity
    }

    @Override
    protected void onDestroy() {
        // Both receivers are registered unconditionally in onCreate, so both are unregistered here
        // together with the timer.
        unregisterReceiver(callAcceptReceiver);
        unregisterReceiver(callEndReceiver);
        timer.cancel();
        isOnScreen = false;
        super.onDestroy();
    }

    /**
     * Posts a create_session request. The body nests from_id, to_id and device under parameters,
     * next to the function name and an empty token. Ids are sent as strings, so from_id 42 becomes
     * "42".
     */
    private void create_session() {
        try {
            JSONObject jsonParameters = new JSONObject();
            jsonParameters.put("from_id", Integer.toString(from_id));
            jsonParameters.put("to_id", Integer.toString(to_id));
            jsonParameters.put("device", DEVICE);

            JSONObject jsonObjectMain = new JSONObject();
            jsonObjectMain.put("parameters", jsonParameters);
            jsonObjectMain.put("function", "create_session");
            jsonObjectMain.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://calls.example/opentok/", jsonObjectMain, false, new VolleyResponseListener() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        int status = response.getInt("status");
                        // Status 1 stores the credentials and the call id that the acceptance
                        // receiver and the room hand-off use. Any other status shows the server's
                        // message and finishes the screen when OK is pressed.
                        if (status == 1) {
                            api_key = response.getString("api_key");
                            session_id = response.getString("session_id");
                            token = response.getString("token");
                            call_id = response.getInt("call_id");
                        } else {
                            String message = response.getString("message");
                            DialogWindow.showOK(activity, message, new DialogListenerOK() {
                                @Override
                                public void onOK() {
                                    finish();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A reply without status or, on success, without any of the four
                        // credential keys ends up here.
                        Print.exception(e);
                        ShowDialoge.somethinWentWrongExit(activity);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    // A failed request uses the exit variant of the dialog helper, just as a parse
                    // failure does.
                    ShowDialoge.titledMessageExit(activity, error.getTitle(), error.getMessage());
                }
            });
        } catch (JSONException e) {
            Print.exception(e);
            ShowDialoge.somethinWentWrongExit(activity);
        }
    }

    /**
     * Asks the server to cancel call_id between member_id, this user, and profile_id, the other
     * side. The parameters shadow the fields, so each caller chooses which ids are sent.
     */
    private void cancel_session(final int from_id, int to_id, int call_id) {
        try {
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
                        // Only status 1 closes the screen. Any other status sets the text back to
                        // calling and shows the server's message through ShowDialoge.messageExit.
                        if (status == 1) {
                            finish();
                        } else {
                            tvStatus.setText(R.string.calling);
                            String message = response.getString("message");
                            ShowDialoge.messageExit(activity, message);
                        }
                    } catch (JSONException e) {
                        // Parse and request failures show a dialog, but nothing here calls
                        // finish().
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
