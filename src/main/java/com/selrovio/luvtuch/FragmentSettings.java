/*
 * Shows a settings screen with three notification switches, a badge on a custom toolbar, two
 * policy links and a log-out action. When the view is created it asks the server for the stored
 * settings and sets the switches from the reply. Done sends the switch states back after a
 * confirmation, and log-out clears the session and returns to the home screen. The badge receiver
 * is built in onCreateView, registered in onResume and unregistered in onPause, so it runs only
 * while the fragment is resumed. The member id for every request comes from the user read from
 * Session when the view is created.
 */
package com.selrovio.luvtuch;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.selrovio.common.Print;
import com.selrovio.config.Session;
import com.selrovio.config.UserModel;
import com.selrovio.view.CommonView;
import com.selrovio.view.ShowDialoge;
import com.selrovio.view.TextViewBold;
import com.selrovio.view.TextViewRegular;
import com.selrovio.volley.VolleyJsonBodyRequest;
import com.selrovio.volley.VolleyResponseError;
import com.selrovio.volley.VolleyResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the two policy links and the log-out text through the onClick switch further
 * down; the toolbar views use their own anonymous listeners.
 */
public class FragmentSettings extends Fragment implements View.OnClickListener {

    private View root;
    private ActionBar actionBar;
    private TextView actionBadge;
    /**
     * Created once per view in onCreateView and reused by every onResume/onPause pair, so the same
     * instance is registered and unregistered.
     */
    private BroadcastReceiver badgeRefreshReceiver;
    private IntentFilter badgeRefreshFilter;

    private FragmentActivity activity;
    private Context context;
    private UserModel user;

    private SwitchCompat switchNewMatches, switchMessages, switchInAppVibration;
    private TextViewRegular txtPrivacyPolicy, txtTermsOfService;
    private TextViewBold txtLogOut;

    /**
     * Receives drawer-open requests from the toolbar's home icon and badge; only the second
     * constructor sets it.
     */
    private FragmentActionReturnListener listener;

    /**
     * Public no-argument constructor that the framework uses when it re-creates the fragment;
     * listener stays unset on this path.
     */
    public FragmentSettings() {
    }

    /**
     * Lint flags fragments with non-default constructors, and this annotation silences that
     * warning.
     */
    @SuppressLint("ValidFragment")
    public FragmentSettings(FragmentActionReturnListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_settings, container, false);

        context = getContext();
        activity = getActivity();
        // Snapshot of the logged-in user; getSettings, done and log_out all read the member id
        // from it, so it must be set before getSettings runs below.
        user = Session.getDetails(context);

        final Toolbar toolbar = root.findViewById(R.id.settings_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Zero insets let the custom layout added below span the toolbar from edge to edge.
        toolbar.setContentInsetsAbsolute(0, 0);

        switchNewMatches = root.findViewById(R.id.settings_switchNewMatches);
        switchMessages = root.findViewById(R.id.settings_switchMessages);
        switchInAppVibration = root.findViewById(R.id.settings_switchInAppVibration);
        txtPrivacyPolicy = root.findViewById(R.id.settings_txtPrivacyPolicy);
        txtTermsOfService = root.findViewById(R.id.settings_txtTermsOfService);
        txtLogOut = root.findViewById(R.id.settings_txtLogOut);

        LayoutInflater li = LayoutInflater.from(context);
        // Inflated with no parent because it is attached by hand through toolbar.addView further
        // down.
        @SuppressLint("InflateParams") View actionLayout = li.inflate(R.layout.custom_actionbar_with_badge, null);

        TextViewBold actionBarTitle = actionLayout.findViewById(R.id.txtActionTitle);
        actionBarTitle.setText(getString(R.string.settings));
        actionBarTitle.setVisibility(View.VISIBLE);

        ImageView actionBarHome = actionLayout.findViewById(R.id.imgActionHome);
        actionBarHome.setVisibility(View.VISIBLE);
        actionBarHome.setImageResource(R.drawable.ic_drawer);
        actionBarHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDrawerOpen();
            }
        });

        TextViewRegular actionDone = actionLayout.findViewById(R.id.txtActionText);
        actionDone.setVisibility(View.VISIBLE);
        actionDone.setText(R.string.DONE);
        actionDone.setTextColor(getResources().getColor(R.color.app_pink));
        actionDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is saved unless the dialog reports the message "Yes", which matches the
                // first button label passed here; "No" only closes the dialog.
                CommonView.showCustomDialog(activity, "Do you want to save these settings?", new CommonView.DialogClickListener() {
                    @Override
                    public void onClick(int which, String message) {
                        if (message.equals("Yes")) {
                            FragmentSettings.this.done();
                        }
                    }
                }, "Yes", "No");
            }
        });

        actionBadge = actionLayout.findViewById(R.id.txtActionBadgeCount);
        actionBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDrawerOpen();
            }
        });

        toolbar.addView(actionLayout);
        // Runs only after the switches are looked up, because the response handler calls
        // setChecked on them.
        getSettings();

        txtPrivacyPolicy.setOnClickListener(this);
        txtTermsOfService.setOnClickListener(this);
        txtLogOut.setOnClickListener(this);

        // Any broadcast it receives just re-reads the count from Session; the intent's contents
        // are ignored.
        badgeRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshBadge();
            }
        };

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Appodeal.hide(getActivity(), Appodeal.BANNER);
        // Any broadcast with the action "BADGE_REFRESH" refreshes the badge while the fragment is
        // resumed.
        badgeRefreshFilter = new IntentFilter("BADGE_REFRESH");
        context.registerReceiver(badgeRefreshReceiver, badgeRefreshFilter);

        // Reads the count right away so that changes made while the fragment was paused show up
        // without waiting for a broadcast.
        refreshBadge();
    }

    @Override
    public void onPause() {
        // Undoes the registration made in onResume; the two calls must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        context.unregisterReceiver(badgeRefreshReceiver);
        super.onPause();
    }

    /**
     * Shows the stored total as text when it is positive, so 3 becomes "3". Zero or a negative
     * count sets GONE, which hides the badge and frees its space.
     */
    private void refreshBadge() {
        int badge = Session.getTotalBageCount(context);
        if (badge > 0) {
            actionBadge.setVisibility(View.VISIBLE);
            actionBadge.setText(Integer.toString(badge));
        } else {
            actionBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Turns each switch into "Yes" or "No" and sends them in a changeSettings request. For
     * example, only messages checked gives new_matches "No", messages "Yes" and in_app_vibrations
     * "No".
     */
    private void done() {
        String new_matches, messages, vibrations;

        if (switchNewMatches.isChecked()) {
            new_matches = "Yes";
        } else {
            new_matches = "No";
        }

        if (switchMessages.isChecked()) {
            messages = "Yes";
        } else {
            messages = "No";
        }

        if (switchInAppVibration.isChecked()) {
            vibrations = "Yes";
        } else {
            vibrations = "No";
        }

        try {
            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(user.getMember_id()));
            jParams.put("new_matches", new_matches);
            jParams.put("messages", messages);
            jParams.put("in_app_vibrations", vibrations);
            // The request also carries the two keys that have no switch on this screen, sent as
            // empty strings.
            jParams.put("msg_likes", "");
            jParams.put("super_likes", "");

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "changeSettings");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://app.example/client/", jRequest, true, "Checking...", new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // getBoolean accepts a JSON boolean or the strings "true"/"false". Any
                        // other value throws a JSONException, which the catch below turns into the
                        // generic error dialog. Both branches show the server's message with a
                        // single OK button.
                        if (response.getBoolean("status")) {
                            CommonView.showCustomDialog(activity, response.getString("message"), new CommonView.DialogClickListener() {
                                @Override
                                public void onClick(int which, String message) {
                                }
                            }, "OK");
                        } else {
                            CommonView.showCustomDialog(activity, response.getString("message"), new CommonView.DialogClickListener() {
                                @Override
                                public void onClick(int which, String message) {
                                }
                            }, "OK");
                        }
                    } catch (JSONException e) {
                        Print.exception(e);
                        ShowDialoge.somethinWentWrong(context);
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

    @Override
    public void onClick(View view) {
        // Each link opens WebActivity with a "url" extra for the page and a "title" extra for its
        // heading; the log-out text asks for confirmation first.
        switch (view.getId()) {
            case R.id.settings_txtPrivacyPolicy:
                Intent browserIntent = new Intent(activity, WebActivity.class);
                browserIntent.putExtra("url", "http://app.example/interest/page_view/2");
                browserIntent.putExtra("title", "Privacy Policy");
                startActivity(browserIntent);
                break;

            case R.id.settings_txtTermsOfService:
                Intent browserIntent2 = new Intent(activity, WebActivity.class);
                browserIntent2.putExtra("url", "http://app.example/interest/page_view/1");
                browserIntent2.putExtra("title", "Terms of Service");
                startActivity(browserIntent2);
                break;


            case R.id.settings_txtLogOut:
                // log_out runs only when the dialog reports "Yes"; any other answer leaves the
                // session untouched.
                CommonView.showCustomDialog(activity, "Sure to log out?", new CommonView.DialogClickListener() {
                    @Override
                    public void onClick(int which, String message) {
                        if (message.equals("Yes")) {
                            FragmentSettings.this.log_out();
                        }
                    }
                }, "Yes", "No");
                break;

            default:
                break;
        }
    }

    /**
     * Requests getSettingsInfo for the current member. When status is false the switches keep
     * their layout defaults and no dialog appears.
     */
    private void getSettings() {
        try {
            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(user.getMember_id()));

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "getSettingsInfo");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://app.example/client/", jRequest, true, "Checking...", new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getBoolean("status")) {
                            JSONObject details = response.getJSONObject("details");
                            // The match is case-sensitive and accepts only "Yes" or "YES", so
                            // "yes" or "Y" leaves the switch off. A missing key throws and leads
                            // to the generic error dialog.
                            boolean new_matches = details.getString("new_matches").equals("Yes") || details.getString("new_matches").equals("YES");
                            boolean messages = details.getString("messages").equals("Yes") || details.getString("messages").equals("YES");
                            boolean vibrations = details.getString("in_app_vibrations").equals("Yes") || details.getString("in_app_vibrations").equals("YES");
                            switchNewMatches.setChecked(new_matches);
                            switchMessages.setChecked(messages);
                            switchInAppVibration.setChecked(vibrations);
                        }
                    } catch (JSONException e) {
                        Print.exception(e);
                        ShowDialoge.somethinWentWrong(context);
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
     * Sends a logout request to a different endpoint than the settings calls, using the overload
     * without a progress text. Every failure path here uses the *Exit dialog variants, while the
     * settings requests use the plain ones.
     */
    private void log_out() {
        try {
            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(user.getMember_id()));

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "logout");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://app.example/interest/", jRequest, true, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Unlike the settings calls, status is read as a number here: only 1
                        // counts as success, and a boolean status would throw and reach the catch
                        // below.
                        if (response.getInt("status") == 1) {
                            // The stored session is cleared before the home screen starts, so the
                            // new screen no longer finds this user in Session.
                            Session.clear(context);
                            Intent intent = new Intent(context, ActivityHome.class);
                            // With CLEAR_TOP, an ActivityHome already in the task has the
                            // activities above it closed. finish() then removes the host activity
                            // in case it is not among them.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            ShowDialoge.messageExit(activity, response.getString("message"));
                        }
                    } catch (JSONException e) {
                        Print.exception(e);
                        ShowDialoge.somethinWentWrongExit(activity);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    ShowDialoge.titledMessageExit(activity, error.getTitle(), error.getMessage());
                }
            });
        } catch (JSONException e) {
            Print.exception(e);
            ShowDialoge.somethinWentWrongExit(activity);
        }
    }

}
