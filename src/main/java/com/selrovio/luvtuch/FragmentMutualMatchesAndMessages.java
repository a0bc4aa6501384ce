/*
 * Shows the signed-in member's mutual matches in a horizontal list and their conversations in a
 * swipeable list, with a search bar that filters the conversations by first name. Each time the
 * fragment resumes, it chains three server calls: the "friends" list, then the "message_list"
 * list, then "clear_mutual_notification". The last call zeroes the stored mutual-match badge and
 * broadcasts "BADGE_REFRESH". The toolbar badge listens for that broadcast only between onResume
 * and onPause. Deleting a conversation through the swipe menu sends "delete_conversation" and, on
 * success, reloads the message list, which runs the notification-clearing call again.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selrovio.adapter.MessageInboxAdapter;
import com.selrovio.adapter.MutualMatchesListAdapter;
import com.selrovio.common.Common;
import com.selrovio.common.Print;
import com.selrovio.config.Session;
import com.selrovio.config.UserModel;
import com.selrovio.model.FavoriteListModel;
import com.selrovio.model.MessageHeadModel;
import com.selrovio.view.ButtonRegular;
import com.selrovio.view.CommonView;
import com.selrovio.view.EditTextRegular;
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

public class FragmentMutualMatchesAndMessages extends Fragment implements View.OnClickListener {

    private UserModel user;
    private Context context;
    private FragmentActivity activity;
    private View root;
    private ActionBar actionBar;
    private EditTextRegular txtSearch;
    private ImageView imgBtnClear, actionBarSearch;
    private ButtonRegular btnClose;
    private RelativeLayout lyrSearch;
    private Animation animationGrow, animationShrink;
    private RecyclerView rcylViewMutualMatches;
    private ArrayList<FavoriteListModel> mutualFriendList;
    private MutualMatchesListAdapter mutualMatchAdapter;
    /**
     * Starts as an empty list so that typing in the search box before the first message load
     * filters nothing instead of iterating a null list. It is replaced by a new list on every
     * message load.
     */
    private ArrayList<MessageHeadModel> messageHeadList = new ArrayList<>();
    // List currently shown in lvViewMessageHead (full or filtered by search)
    private ArrayList<MessageHeadModel> displayedMessageHeadList;
    /**
     * Rebuilt each time the search text changes or messages load, always over the same list that
     * is stored in displayedMessageHeadList.
     */
    private MessageInboxAdapter messageHeadAdapter;
    private SwipeMenuListView lvViewMessageHead;
    private TextView actionBadge;
    private BroadcastReceiver badgeRefreshReceiver;
    private IntentFilter badgeRefreshFilter;
    private TextViewRegular txtMutualMessage, txtMessageMessage;

    private View ll_adView;
    /**
     * Receives the drawer-open requests from the toolbar's menu icon and badge. Only the
     * constructor that takes a listener sets it.
     */
    private FragmentActionReturnListener listener;

    public FragmentMutualMatchesAndMessages() {

    }

    /**
     * The lint suppression permits a fragment constructor that takes an argument; this is the only
     * place the listener is assigned.
     */
    @SuppressLint("ValidFragment")
    public FragmentMutualMatchesAndMessages(FragmentActionReturnListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_mutual_matches_and_messages, container, false);
        // The context, activity and session user are cached here and reused by every later
        // callback and request builder in this fragment.
        context = getContext();
        activity = getActivity();
        user = Session.getDetails(context);
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar.setContentInsetsAbsolute(0, 0);
        txtSearch = (EditTextRegular) root.findViewById(R.id.txtSearch);
        imgBtnClear = (ImageView) root.findViewById(R.id.imgClearSearch);
        btnClose = (ButtonRegular) root.findViewById(R.id.btnCloseSearch);
        lyrSearch = (RelativeLayout) root.findViewById(R.id.lyr_search);
        rcylViewMutualMatches = (RecyclerView) root.findViewById(R.id.rcylViewMutualMatches);
        lvViewMessageHead = (SwipeMenuListView) root.findViewById(R.id.rcylViewMessageHead);
        txtMutualMessage = (TextViewRegular) root.findViewById(R.id.txtMutualMessage);
        txtMessageMessage = (TextViewRegular) root.findViewById(R.id.txtMessageMessage);
        ll_adView = root.findViewById(R.id.ll_adView);
        // Mutual matches scroll sideways in a single row; the message heads use the swipe list
        // view instead.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rcylViewMutualMatches.setLayoutManager(linearLayoutManager);
        // The search bar starts hidden, so openSearchView's check for GONE lets the first tap on
        // the search icon open it.
        lyrSearch.setVisibility(View.GONE);
        // The custom title, drawer icon, search icon and badge come from a separate layout that is
        // inflated without a parent and added to the toolbar at the end of setup.
        View actionLayout = LayoutInflater.from(context).inflate(R.layout.custom_actionbar_with_badge, null);
        TextViewBold actionBarTitle = (TextViewBold) actionLayout.findViewById(R.id.txtActionTitle);
        actionBarTitle.setText(R.string.mutual_matches_and_messages);
        actionBarTitle.setVisibility(View.VISIBLE);
        ImageView actionBarHome = (ImageView) actionLayout.findViewById(R.id.imgActionHome);
        actionBarHome.setImageResource(R.drawable.ic_drawer);
        actionBarHome.setVisibility(View.VISIBLE);
        actionBarHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDrawerOpen();
            }
        });
        actionBarSearch = (ImageView) actionLayout.findViewById(R.id.imgActionIcon);
        actionBarSearch.setImageResource(R.drawable.ic_search);
        actionBarSearch.setVisibility(View.VISIBLE);
        actionBarSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchView();
            }
        });
        actionBadge = (TextView) actionLayout.findViewById(R.id.txtActionBadgeCount);
        actionBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDrawerOpen();
            }
        });
        toolbar.addView(actionLayout);
        imgBtnClear.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        // Only afterTextChanged does any work. It filters the full message list with a
        // case-insensitive substring match on the first name, so "an" keeps both "Anna" and "Dan".
        // An empty query matches every entry, which restores the full list.
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String searchWord = editable.toString();
                ArrayList<MessageHeadModel> messageTempHeadList = new ArrayList<>();
                for (MessageHeadModel messageHead : messageHeadList) {
                    if (messageHead.getFirst_name().toLowerCase().contains(searchWord.toLowerCase())) {
                        messageTempHeadList.add(messageHead);
                    }
                }
                // The filtered list is saved so that row clicks and swipe deletions can map an
                // adapter position back to the head that is actually shown.
                displayedMessageHeadList = messageTempHeadList;
                messageHeadAdapter = new MessageInboxAdapter(activity, messageTempHeadList);
                lvViewMessageHead.setAdapter(messageHeadAdapter);
                messageHeadAdapter.notifyDataSetChanged();
            }
        });
        // The receiver is created once per view but registered in onResume and unregistered in
        // onPause, so badge broadcasts sent while paused are not received.
        badgeRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshBadge();
            }
        };
        // Each row gets a single swipe action, a pink 300-pixel-wide remove button. Because it is
        // the first and only item added, it arrives as index 0 in the menu click handler.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);
                deleteItem.setBackground(R.color.app_pink);
                deleteItem.setWidth(300);
                deleteItem.setIcon(R.drawable.ic_remove_fav);
                menu.addMenuItem(deleteItem);
            }
        };
        lvViewMessageHead.setMenuCreator(creator);
        lvViewMessageHead.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Deletion waits for confirmation. The choice is recognised by comparing
                        // the returned text with the "Yes" label passed as the first button, and
                        // either answer closes the open swipe menu.
                        CommonView.showCustomDialog(activity, "Delete Message?", new CommonView.DialogClickListener() {
                            @Override
                            public void onClick(int index, String text) {
                                if (text.equals("Yes")) {
                                    lvViewMessageHead.smoothCloseMenu();
                                    // The position is resolved against the displayed list, so a
                                    // deletion made while a search filter is active removes the
                                    // conversation the user actually swiped.
                                    MessageHeadModel messageHead = displayedMessageHeadList.get(position);
                                    remove_message(messageHead.getMember_id());
                                } else {
                                    lvViewMessageHead.smoothCloseMenu();
                                }
                            }
                        },"Yes","No");
                        break;
                }

                // Returning true tells the swipe list that the click was handled.
                return true;
            }
        });
        lvViewMessageHead.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The tapped row's name, image and member id are passed as extras, which lets the
                // chat screen open on that conversation.
                MessageHeadModel messageHead = displayedMessageHeadList.get(position);
                Intent chatIntent = new Intent(context, ActivityMessage.class);
                // setFlags replaces any existing flags with CLEAR_TOP, and addFlags then adds
                // NEW_TASK, so the intent carries both flags.
                chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chatIntent.putExtra("opponent_name", messageHead.getFirst_name());
                chatIntent.putExtra("opponent_image", messageHead.getImage());
                chatIntent.putExtra("opponent_id", messageHead.getMember_id());
                context.startActivity(chatIntent);
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is shown only when the user's subscription id is not 3 and the user's
        // display-ads flag is set; otherwise the ad container is collapsed.
        if(user.getSubscription_id() != 3 && user.isDisplay_ads()){
            Appodeal.show(getActivity(), Appodeal.BANNER_BOTTOM);
            ll_adView.setVisibility(View.VISIBLE);
        }else{
            ll_adView.setVisibility(View.GONE);
        }
        // Data is reloaded on every resume, so returning from a chat shows updated lists.
        loadMutualMatches();
        // A new filter for "BADGE_REFRESH" is built on each resume and paired with the unregister
        // in onPause.
        badgeRefreshFilter = new IntentFilter("BADGE_REFRESH");
        context.registerReceiver(badgeRefreshReceiver, badgeRefreshFilter);
        // The badge is read once right away, because any broadcast sent while the fragment was
        // paused was missed.
        refreshBadge();
    }

    @Override
    public void onPause() {
        // Hiding the banner and unregistering the receiver here balance the show and register
        // calls made in onResume.
        Appodeal.hide(getActivity(), Appodeal.BANNER);
        context.unregisterReceiver(badgeRefreshReceiver);
        super.onPause();
    }

    /**
     * Reads the total badge count from the session and shows it as text when it is positive; for
     * example, 5 shows "5", and 0 or less hides the badge.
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
     * Opens the search bar only if it is currently hidden. The grow animation is loaded on first
     * use and then reused. The search icon is hidden once the animation starts, so the bar and
     * icon do not appear together.
     */
    private void openSearchView() {
        if (lyrSearch.getVisibility() == View.GONE) {
            Print.check();
            if (animationGrow == null) {
                Print.check();
                animationGrow = AnimationUtils.loadAnimation(getContext(), R.anim.from_top);
            }
            lyrSearch.setVisibility(View.VISIBLE);
            lyrSearch.startAnimation(animationGrow);
            animationGrow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Print.check();
                    lyrSearch.setVisibility(View.VISIBLE);
                    actionBarSearch.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Print.check();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Print.check();
                }
            });
        } else {
            Print.check();
        }
    }

    /**
     * Clearing the text first triggers the text watcher with an empty query, which restores the
     * full message list before the bar slides away. The keyboard is hidden in every case.
     */
    private void closeSearchView() {
        txtSearch.setText("");
        Common.hideSoftKeyboard(activity);
        if (lyrSearch.getVisibility() == View.VISIBLE) {
            if (animationShrink == null) {
                animationShrink = AnimationUtils.loadAnimation(getContext(), R.anim.to_top);
            }
            // The bar is set to GONE and the search icon is restored only in onAnimationEnd, so
            // the shrink animation plays on a visible view.
            lyrSearch.startAnimation(animationShrink);
            animationShrink.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    lyrSearch.setVisibility(View.GONE);
                    actionBarSearch.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            Print.e("lyrSearch not VISIBLE");
        }
    }

    /**
     * First step of the resume-time chain. It clears the mutual-match status text, posts the
     * "friends" request with the member id sent as a string (member 42 is sent as "42"), and fills
     * the horizontal list from the "details" array.
     */
    private void loadMutualMatches() {
        try {
            txtMutualMessage.setText(null);
            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(user.getMember_id()));

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "friends");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://datingapp.example/interest/", jRequest, true, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A fresh list is made for each response, so that a reload replaces the
                        // previous matches instead of appending to them.
                        mutualFriendList = new ArrayList<>();
                        // A status other than 1 leaves the list empty and shows the server's
                        // message in its place. The adapter is still reset, which clears any old
                        // rows.
                        if (response.getInt("status") == 1) {
                            JSONArray detailsJArray = response.getJSONArray("details");
                            for (int i = 0; i < detailsJArray.length(); i++) {
                                JSONObject favoriteJObject = detailsJArray.getJSONObject(i);
                                FavoriteListModel favorite = new FavoriteListModel();
                                favorite.setMember_id(favoriteJObject.getInt("member_id"));
                                favorite.setFirst_name(favoriteJObject.getString("first_name"));
                                favorite.setLast_name(favoriteJObject.getString("last_name"));
                                favorite.setLocation(favoriteJObject.getString("location"));
                                favorite.setImage(favoriteJObject.getString("image"));
                                mutualFriendList.add(favorite);
                            }
                        } else {
                            txtMutualMessage.setText(response.getString("message"));
                        }

                        // Only a successful parse reaches the message-head load. A JSON error or a
                        // network error ends the chain here and shows a dialog.
                        mutualMatchAdapter = new MutualMatchesListAdapter(mutualFriendList);
                        rcylViewMutualMatches.setAdapter(mutualMatchAdapter);
                        mutualMatchAdapter.notifyDataSetChanged();
                        loadMessageHead();
                    } catch (JSONException e) {
                        Print.exception(e);
                        ShowDialoge.somethinWentWrong(context);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    ShowDialoge.titledMessage(context, error.getTitle(), error.getMessage());
                }
            });
        } catch (JSONException e) {
            Print.exception(e);
            ShowDialoge.somethinWentWrong(context);
        }
    }

    /**
     * Second step of the chain, also called after a deletion. It fetches the conversation list,
     * including block flags and the last message and date, and replaces both the full list and the
     * displayed list.
     */
    private void loadMessageHead() {
        try {
            txtMessageMessage.setText("");
            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(user.getMember_id()));

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "message_list");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://datingapp.example/interest/", jRequest, true, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        messageHeadList = new ArrayList<>();
                        if (response.getInt("status") == 1) {
                            JSONArray detailsJArray = response.getJSONArray("details");
                            for (int i = 0; i < detailsJArray.length(); i++) {
                                JSONObject messageHeadJObject = detailsJArray.getJSONObject(i);
                                MessageHeadModel messageHead = new MessageHeadModel();
                                messageHead.setMember_id(messageHeadJObject.getInt("member_id"));
                                messageHead.setFirst_name(messageHeadJObject.getString("first_name"));
                                messageHead.setLast_name(messageHeadJObject.getString("last_name"));
                                messageHead.setImage(messageHeadJObject.getString("image"));
                                messageHead.setMessage(messageHeadJObject.getString("message"));
                                messageHead.setDate(messageHeadJObject.getString("date"));
                                messageHead.setTo_blocked(messageHeadJObject.getInt("to_blocked"));
                                messageHead.setFrom_blocked(messageHeadJObject.getInt("from_blocked"));
                                messageHeadList.add(messageHead);
                            }
                        } else {
                            txtMessageMessage.setText(response.getString("message"));
                        }

                        // The displayed list and the full list share one instance until the next
                        // search edit creates a separate filtered list.
                        displayedMessageHeadList = messageHeadList;
                        messageHeadAdapter = new MessageInboxAdapter(activity, messageHeadList);
                        lvViewMessageHead.setAdapter(messageHeadAdapter);
                        messageHeadAdapter.notifyDataSetChanged();
                        // The mutual-match notification is cleared after every message load that
                        // parses, including loads where the status is not 1.
                        clear_mutual_notification(user.getMember_id());
                    } catch (JSONException e) {
                        Print.exception(e);
                        ShowDialoge.somethinWentWrong(context);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    ShowDialoge.titledMessage(context, error.getTitle(), error.getMessage());
                }
            });
        } catch (JSONException e) {
            Print.exception(e);
            ShowDialoge.somethinWentWrong(context);
        }
    }

    @Override
    public void onClick(View view) {

        // The close button animates the search bar away. The clear icon only empties the field,
        // and the watcher then treats that as an empty query and shows all messages.
        switch (view.getId()) {
            case R.id.btnCloseSearch:
                closeSearchView();
                break;
            case R.id.imgClearSearch:
                txtSearch.setText(null);
                break;
        }
    }

    /**
     * Final step of the chain. It is passed false where the other requests are passed true. On
     * success it zeroes the stored mutual-match badge and broadcasts "BADGE_REFRESH". Any
     * registered receiver, including this fragment's, then re-reads the total count.
     */
    private void clear_mutual_notification(int member_id) {
        try {
            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(member_id));

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "clear_mutual_notification");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://datingapp.example/interest/", jRequest, false, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("status") == 1) {
                            Session.setMutualMatchesBadge(context, 0);
                            context.sendBroadcast(new Intent("BADGE_REFRESH"));
                        } else {
                            ShowDialoge.message(context, response.getString("message"));
                        }
                    } catch (JSONException e) {
                        Print.exception(e);
                        ShowDialoge.somethinWentWrong(context);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    ShowDialoge.titledMessage(context, error.getTitle(), error.getMessage());
                }
            });
        } catch (JSONException e) {
            Print.exception(e);
            ShowDialoge.somethinWentWrong(context);
        }
    }

    /**
     * Sends the signed-in member id together with the other participant's member id as profile_id,
     * both as strings. On success it reloads the message list rather than removing the row
     * locally, so the list always reflects the server's state.
     */
    private void remove_message(int profile_id) {
        try {
            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(user.getMember_id()));
            jParams.put("profile_id", Integer.toString(profile_id));

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "delete_conversation");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://datingapp.example/interest/", jRequest, true, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("status") == 1) {
                            loadMessageHead();
                        } else {
                            // When the server refuses the deletion, its message is shown and the
                            // list is left unchanged.
                            ShowDialoge.message(context, response.getString("message"));
                        }
                    } catch (JSONException e) {
                        Print.exception(e);
                        ShowDialoge.somethinWentWrong(context);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    ShowDialoge.titledMessage(context, error.getTitle(), error.getMessage());
                }
            });
        } catch (JSONException e) {
            Print.exception(e);
            ShowDialoge.somethinWentWrong(context);
        }
    }
}
