/*
 * Shows the member's events, fetched from the server, in a vertical RecyclerView under a custom
 * toolbar with a drawer button and an unread badge. The view is built and the data loaded once per
 * onCreateView. The badge refreshes on every resume and whenever a BADGE_REFRESH broadcast arrives
 * while the fragment is resumed. Drawer requests from the toolbar go to the
 * FragmentActionReturnListener passed to the constructor, and a server status other than 1 shows
 * the server's message in place of the list.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.selrovio.adapter.EventListAdapter;
import com.selrovio.common.Print;
import com.selrovio.config.Session;
import com.selrovio.config.UserModel;
import com.selrovio.model.EventModel;
import com.selrovio.view.ShowDialoge;
import com.selrovio.view.TextViewBold;
import com.selrovio.view.TextViewRegular;
import com.selrovio.volley.VolleyJsonBodyRequest;
import com.selrovio.volley.VolleyResponseError;
import com.selrovio.volley.VolleyResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's fragment-constructor check is suppressed because the class keeps a constructor that takes
 * the listener.
 */
@SuppressLint("ValidFragment")
public class FragmentEvents extends Fragment {

    //Variables
    private View root;
    private Context context;
    private FragmentActivity activity;
    private UserModel userModel;
    private ArrayList<EventModel> eventList;
    private FragmentActionReturnListener listener;
    private EventListAdapter adapter;
    private BroadcastReceiver badgeRefreshReceiver;
    private IntentFilter badgeRefreshFilter;

    //Views
    private ActionBar actionBar;
    private TextView actionBadge;
    private RecyclerView rvEventList;
    private TextViewRegular tvMessage;

    /**
     * Constructor without arguments; it leaves listener null.
     */
    public FragmentEvents() {
    }

    /**
     * Stores the host that opens the drawer when the home icon or the badge is tapped.
     */
    public FragmentEvents(FragmentActionReturnListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_events, container, false);
        context = getContext();
        activity = getActivity();
        userModel = Session.getDetails(context);

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The toolbar becomes the activity's action bar with its title and home hidden; the custom
        // layout inflated below supplies the title, drawer icon and badge.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Zero insets let the custom layout start at the toolbar's edge.
        toolbar.setContentInsetsAbsolute(0, 0);

        rvEventList = (RecyclerView) root.findViewById(R.id.rvEventList);
        tvMessage = (TextViewRegular) root.findViewById(R.id.tvMessage);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        rvEventList.setLayoutManager(linearLayoutManager);

        View actionLayout = LayoutInflater.from(context).inflate(R.layout.custom_actionbar_with_badge, null);
        TextViewBold actionBarTitle = (TextViewBold) actionLayout.findViewById(R.id.txtActionTitle);
        actionBarTitle.setText(R.string.events);
        actionBarTitle.setVisibility(View.VISIBLE);
        ImageView actionBarHome = (ImageView) actionLayout.findViewById(R.id.imgActionHome);
        actionBarHome.setImageResource(R.drawable.ic_drawer);
        actionBarHome.setVisibility(View.VISIBLE);
        actionBarHome.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDrawerOpen();
                    }
                }
        );
        // Tapping the badge also opens the drawer, the same as the home icon.
        actionBadge = (TextView) actionLayout.findViewById(R.id.txtActionBadgeCount);
        actionBadge.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDrawerOpen();
                    }
                }
        );
        toolbar.addView(actionLayout);

        // BADGE REFRESH RECEIVER
        badgeRefreshReceiver = new BroadcastReceiver() {
            // Created here but registered only in onResume.
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshBadge();
            }
        };

        // Loads events every time the view is created, using the member id from the stored
        // session.
        loadData(userModel.getMember_id());

        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Banner ads are hidden while this screen is resumed.
        Appodeal.hide(getActivity(), Appodeal.BANNER);

        badgeRefreshFilter = new IntentFilter("BADGE_REFRESH");
        // Registering in onResume pairs with unregistering in onPause, so broadcasts are handled
        // only while the fragment is resumed.
        context.registerReceiver(badgeRefreshReceiver, badgeRefreshFilter);
        // Refreshes at once, since the count may have changed while the receiver was unregistered.
        refreshBadge();
    }

    @Override
    public void onPause() {
        context.unregisterReceiver(badgeRefreshReceiver);
        super.onPause();
    }

    private void refreshBadge() {
        // Reads the total badge count kept in the session: 3 shows "3", and 0 or less hides the
        // badge.
        int badge = Session.getTotalBageCount(context);
        if (badge > 0) {
            actionBadge.setVisibility(View.VISIBLE);
            actionBadge.setText(Integer.toString(badge));
        } else {
            actionBadge.setVisibility(View.GONE);
        }
    }

    private void loadData(final int member_id) {

        try {
            // Hides any earlier error message before the new request.
            tvMessage.setVisibility(View.GONE);

            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(member_id));

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "events");
            jRequest.put("token", "");

            // The response handler rebuilds the list from scratch on each load.
            VolleyJsonBodyRequest.execute(activity, "https://api.example/interest/", jRequest, true, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        // A new list is made every time, so a failed status still gives an empty
                        // list and an adapter is set in both cases.
                        eventList = new ArrayList<>();

                        if (response.getInt("status") == 1) {

                            JSONArray eventsJArray = response.getJSONArray("events");
                            // Every field read below is required: one missing or mistyped key
                            // throws JSONException, which drops the whole list and shows the
                            // generic error dialog.
                            for (int i = 0; i < eventsJArray.length(); i++) {
                                JSONObject eventJObject = eventsJArray.getJSONObject(i);

                                EventModel event = new EventModel();
                                event.setId(eventJObject.getInt("id"));
                                event.setTitle(eventJObject.getString("title"));
                                event.setPlace(eventJObject.getString("place"));
                                event.setStart_date(eventJObject.getString("start_date"));
                                event.setTime(eventJObject.getString("time"));
                                event.setImage(eventJObject.getString("image"));
                                event.setDescription(eventJObject.getString("description"));
                                event.setLatitude(eventJObject.getDouble("latitude"));
                                event.setLongitude(eventJObject.getDouble("longitude"));
                                event.setLocation(eventJObject.getString("location"));
                                event.setUrl(eventJObject.getString("url"));
                                event.setAdded_date(eventJObject.getString("added_date"));
                                event.setStatus(eventJObject.getInt("status"));
                                event.setEnd_date(eventJObject.getString("end_date"));
                                event.setResponse(eventJObject.getInt("response"));

                                eventList.add(event);
                            }

                        } else {
                            // A non-success status shows the server's message above an empty list.
                            tvMessage.setText(response.getString("message"));
                            tvMessage.setVisibility(View.VISIBLE);
                        }

                        // A fresh adapter replaces any previous one on each load.
                        adapter = new EventListAdapter(eventList);
                        rvEventList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        Print.exception(e);
                        ShowDialoge.somethinWentWrong(context);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    // Network and server errors show their title and message without leaving the
                    // screen.
                    ShowDialoge.titledMessage(context, error.getTitle(), error.getMessage());
                }
            });

        } catch (JSONException e) {
            // Only building the request JSON can fail at this point.
            Print.exception(e);
            ShowDialoge.somethinWentWrong(context);
        }
    }
}
