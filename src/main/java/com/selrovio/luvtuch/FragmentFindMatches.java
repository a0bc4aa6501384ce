/*
 * Shows a swipeable deck of candidate profiles loaded from a server and posts each left or right
 * swipe back as a dislike or a like. onResume clears the undo state, reloads the deck, and
 * registers a receiver for "BADGE_REFRESH" broadcasts that redraw a toolbar badge from the session
 * count; onPause unregisters that receiver. Each swipe records the swiped member id, which enables
 * the undo button, and undo sends a rewind request and then reloads the deck. The like and dislike
 * buttons swipe the top card through the deck itself, and the info button opens the profile at the
 * tracked top-card index.
 */
package com.selrovio.luvtuch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.SkippableVideoCallbacks;
import com.daprlabs.cardstack.SwipeDeck;
import com.selrovio.adapter.SwipeDeckAdapter;
import com.selrovio.common.Print;
import com.selrovio.config.Session;
import com.selrovio.config.UserModel;
import com.selrovio.model.ProfileModel;
import com.selrovio.view.CommonView;
import com.selrovio.view.ShowDialoge;
import com.selrovio.view.TextViewBold;
import com.selrovio.view.Toast;
import com.selrovio.volley.VolleyJsonBodyRequest;
import com.selrovio.volley.VolleyResponseError;
import com.selrovio.volley.VolleyResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFindMatches extends Fragment implements View.OnClickListener {

    private View root;
    private Context context;
    /**
     * Receives drawer-open requests from the toolbar home icon; only the one-argument constructor
     * assigns it.
     */
    private FragmentActionReturnListener listener;
    private FragmentActivity activity;
    private UserModel user;
    private ActionBar actionBar;
    private SwipeDeck cardStack;
    private SwipeDeckAdapter adapter;
    /**
     * Replaced by a new list on every load, and the adapter is rebuilt around each new list so
     * that swipe positions index the same cards the deck shows.
     */
    private ArrayList<ProfileModel> matchCardList;
    private ImageButton btnLike, btnDislike, btnUndo, btnInfo;
    /**
     * undo_profile_id holds the member id of the last swiped card, and any value below 1 means
     * there is nothing to undo. current_card_position is the index of the top card in
     * matchCardList, or -1 when the deck is empty.
     */
    private int undo_profile_id = 0, current_card_position = -1;
    private TextViewBold txtMessage;
    private CardView cvMessage;
    private TextView actionBadge;
    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause, so it only
     * receives broadcasts while the fragment is resumed.
     */
    private BroadcastReceiver badgeRefreshReceiver;

    /**
     * Leaves listener unset.
     */
    public FragmentFindMatches() {

    }

    /**
     * Suppresses the lint check that flags fragment constructors with arguments.
     */
    @SuppressLint("ValidFragment")
    public FragmentFindMatches(FragmentActionReturnListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        root = inflater.inflate(R.layout.fragment_find_matches, container, false);
        context = getContext();
        activity = getActivity();
        user = Session.getDetails(context);

        // The toolbar becomes the activity's support action bar, so the host must be an
        // AppCompatActivity or these casts throw ClassCastException.
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.find_matches_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Zero content insets let the custom action layout added below span the toolbar's full
        // width.
        toolbar.setContentInsetsAbsolute(0, 0);

        cardStack = (SwipeDeck) root.findViewById(R.id.find_matches_swipe_deck);
        cardStack.setHardwareAccelerationEnabled(true);
        btnLike = (ImageButton) root.findViewById(R.id.find_matches_imgBtnLike);
        btnDislike = (ImageButton) root.findViewById(R.id.find_matches_imgBtnDisLike);
        btnUndo = (ImageButton) root.findViewById(R.id.find_matches_imgBtnUndo);
        btnInfo = (ImageButton) root.findViewById(R.id.find_matches_imgBtnInfo);
        txtMessage = (TextViewBold) root.findViewById(R.id.find_matches_txtMessage);
        cvMessage = (CardView) root.findViewById(R.id.find_matches_cvMessage);

        btnLike.setOnClickListener(this);
        btnDislike.setOnClickListener(this);
        btnUndo.setOnClickListener(this);
        btnInfo.setOnClickListener(this);

        // Inflated with no parent and added to the toolbar at the end of this block, so it carries
        // the drawer icon, the settings icon and the badge.
        final View actionLayout = LayoutInflater.from(context).inflate(R.layout.custom_actionbar_find_match, null);
        final ImageView actionBarHome = (ImageView) actionLayout.findViewById(R.id.imgActionHome);
        actionBarHome.setImageResource(R.drawable.ic_drawer);
        actionBarHome.setVisibility(View.VISIBLE);
        actionBarHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDrawerOpen();
            }
        });
        final ImageView actionSettings = (ImageView) actionLayout.findViewById(R.id.imgActionIcon);
        actionSettings.setVisibility(View.VISIBLE);
        actionSettings.setImageResource(R.drawable.ic_action_settings);
        actionSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings icon starts ActivityFilter with CLEAR_TOP and NEW_TASK flags.
                Intent settingsIntent = new Intent(context, ActivityFilter.class);
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(settingsIntent);
            }
        });
        // Kept in a field so refreshBadge can show, hide and update it later.
        actionBadge = (TextView) actionLayout.findViewById(R.id.txtActionBadgeCount);
        toolbar.addView(actionLayout);

        /* Card Stack */

        matchCardList = new ArrayList<ProfileModel>();
        // Starts with an empty list so the deck has an adapter before the first load returns.
        adapter = new SwipeDeckAdapter(matchCardList, getActivity());
        cardStack.setAdapter(adapter);

        cardStack.setEventCallback(new SwipeDeck.SwipeEventCallback() {
            @Override
            public void cardSwipedLeft(int position) {
                // Plus one points at the card that is now on top. For example, swiping the card at
                // index 0 sets the position to 1, and the info button then opens that card.
                current_card_position = position + 1;
                ProfileModel cardModel = matchCardList.get(position);
                // Recorded before the request is sent, so the undo button becomes usable as soon
                // as the swipe ends.
                undo_profile_id = cardModel.getMember_id();
                if (matchCardList.size() > position) {
                    // false posts a dislike for the swiped member.
                    profile_response(false, cardModel.getMember_id());
                }
                refreshUndoButton();
            }

            @Override
            public void cardSwipedRight(int position) {
                current_card_position = position + 1;
                ProfileModel cardModel = matchCardList.get(position);
                undo_profile_id = cardModel.getMember_id();
                if (matchCardList.size() > position) {
                    // true posts a like for the swiped member.
                    profile_response(true, cardModel.getMember_id());
                }
                refreshUndoButton();
            }

            @Override
            public void cardsDepleted() {
                // Requests a fresh deck. The buttons stay disabled until loadCards receives a
                // non-empty list and enables them again.
                loadCards();
                current_card_position = -1;
                btnInfo.setEnabled(false);
                btnLike.setEnabled(false);
                btnDislike.setEnabled(false);
            }

            @Override
            public void cardActionDown() {

            }

            @Override
            public void cardActionUp() {

            }
        });

        // undo_profile_id is still 0 here, so this disables undo. The other buttons are disabled
        // next until a load returns cards.
        refreshUndoButton();

        btnDislike.setEnabled(false);
        btnLike.setEnabled(false);
        btnInfo.setEnabled(false);
        btnUndo.setEnabled(false);

        badgeRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshBadge();
            }
        };


        // Each callback only calls Print.check. The video itself is shown from profile_response.
        Appodeal.setSkippableVideoCallbacks(new SkippableVideoCallbacks() {
            @Override
            public void onSkippableVideoLoaded() {
                Print.check();
            }

            @Override
            public void onSkippableVideoFailedToLoad() {
                Print.check();
            }

            @Override
            public void onSkippableVideoShown() {
                Print.check();
            }

            @Override
            public void onSkippableVideoFinished() {
                Print.check();
            }

            @Override
            public void onSkippableVideoClosed(boolean finished) {
                Print.check();
            }
        });


        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the banner ad while this screen is in front.
        Appodeal.hide(getActivity(), Appodeal.BANNER);

        // Clearing the id on every resume means a swipe made before leaving the screen cannot be
        // undone after returning.
        undo_profile_id = 0;
        refreshUndoButton();
        loadCards();

        // The receiver registered here must be unregistered in onPause. Each resume therefore
        // pairs with exactly one unregister.
        IntentFilter badgeRefreshFilter = new IntentFilter("BADGE_REFRESH");
        context.registerReceiver(badgeRefreshReceiver, badgeRefreshFilter);
        refreshBadge();
    }

    @Override
    public void onPause() {
        context.unregisterReceiver(badgeRefreshReceiver);
        super.onPause();
    }

    /**
     * Shows the session's total count when it is positive; zero or a negative count hides the
     * badge. For example, a count of 3 displays the text "3".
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
     * Posts an "interest_match" request whose parameters hold the member id and page "0", so every
     * load asks for the first page only. On success it rebuilds the list, the adapter and the
     * button states from the response.
     */
    private void loadCards() {
        try {
            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(user.getMember_id()));
            jParams.put("page_no", "0");
            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "interest_match");
            jRequest.put("token", "");
            VolleyJsonBodyRequest.execute(activity, "https://matchapp.example/interest/", jRequest, true, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Only status 1 carries cards. Any other status is handled below as an
                        // empty deck.
                        if (response.getInt("status") == 1) {
                            // A new list per load discards the previous cards. The old adapter
                            // keeps its own list until it is replaced below.
                            matchCardList = new ArrayList<ProfileModel>();
                            JSONArray detailsJArray = response.getJSONArray("details");
                            for (int i = 0; i < detailsJArray.length(); i++) {
                                JSONObject matchJObject = detailsJArray.getJSONObject(i);
                                ProfileModel profileModel = new ProfileModel();
                                // Every key is required: a missing or mistyped one throws
                                // JSONException, skips the adapter rebuild and shows the generic
                                // error dialog.
                                profileModel.setMember_id(matchJObject.getInt("member_id"));
                                profileModel.setFirst_name(matchJObject.getString("first_name"));
                                profileModel.setLast_name(matchJObject.getString("last_name"));
                                profileModel.setAge(matchJObject.getInt("age"));
                                profileModel.setGender(matchJObject.getString("gender"));
                                profileModel.setLocation(matchJObject.getString("location"));
                                profileModel.setAbout_me(matchJObject.getString("about_me"));
                                profileModel.setImage(matchJObject.getString("image"));
                                profileModel.setImage2(matchJObject.getString("image2"));
                                profileModel.setImage3(matchJObject.getString("image3"));
                                profileModel.setImage4(matchJObject.getString("image4"));
                                profileModel.setMatch_count(matchJObject.getInt("match_count"));
                                profileModel.setDistance(matchJObject.getDouble("distance"));
                                profileModel.setImage_url(matchJObject.getString("image_url"));
                                // Interests arrive as a JSON array of strings and are copied one
                                // by one into a new list for the model.
                                JSONArray interestJArray = matchJObject.getJSONArray("interests");
                                ArrayList<String> interestArrayList = new ArrayList<String>();
                                for (int j = 0; j < interestJArray.length(); j++) {
                                    interestArrayList.add(interestJArray.getString(j));
                                }
                                profileModel.setInterests(interestArrayList);
                                matchCardList.add(profileModel);
                            }
                            // With at least one card, the top card sits at index 0, the empty
                            // message is hidden and like, dislike and info are enabled.
                            if (matchCardList.size() > 0) {
                                current_card_position = 0;
                                txtMessage.setVisibility(View.GONE);
                                cvMessage.setVisibility(View.GONE);
                                btnInfo.setEnabled(true);
                                btnLike.setEnabled(true);
                                btnDislike.setEnabled(true);
                            } else {
                                current_card_position = -1;
                                txtMessage.setVisibility(View.VISIBLE);
                                cvMessage.setVisibility(View.VISIBLE);
                                btnInfo.setEnabled(false);
                                btnLike.setEnabled(false);
                                btnDislike.setEnabled(false);
                            }
                            // A new adapter over the new list replaces the old one, so the deck
                            // shows exactly the parsed cards.
                            adapter = new SwipeDeckAdapter(matchCardList, getActivity());
                            cardStack.animate();
                            cardStack.setAdapter(adapter);

                        } else {
                            // For a non-1 status, the screen is reset to an empty deck with the
                            // message shown and the card buttons disabled.
                            txtMessage.setVisibility(View.VISIBLE);
                            cvMessage.setVisibility(View.VISIBLE);
                            current_card_position = -1;
                            matchCardList = new ArrayList<ProfileModel>();
                            adapter = new SwipeDeckAdapter(matchCardList, getActivity());
                            cardStack.animate();
                            cardStack.setAdapter(adapter);
                            btnInfo.setEnabled(false);
                            btnLike.setEnabled(false);
                            btnDislike.setEnabled(false);
                        }
                        // Re-applies the undo button state after either branch, based on whatever
                        // undo_profile_id currently holds.
                        refreshUndoButton();
                    } catch (JSONException error) {
                        Print.exception(error);
                        ShowDialoge.somethinWentWrong(context);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    // Network or server errors only show a dialog, and the deck stays as it was.
                    ShowDialoge.titledMessage(context, error.getTitle(), error.getMessage());
                }
            });
        } catch (JSONException error) {
            Print.exception(error);
            ShowDialoge.somethinWentWrong(context);
        }
    }

    /**
     * Posts a "profile_response" request whose status is "1" for a like and "0" for a dislike,
     * along with the device string "android". On success it may show a skippable video ad.
     */
    private void profile_response(boolean isLike, int profile_id) {
        try {
            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(user.getMember_id()));
            jParams.put("profile_id", Integer.toString(profile_id));
            if (isLike) {
                jParams.put("status", "1");
            } else {
                jParams.put("status", "0");
            }
            jParams.put("device", "android");
            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "profile_response");
            jRequest.put("token", "");
            VolleyJsonBodyRequest.execute(activity, "https://matchapp.example/interest/", jRequest, false, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("status") == 1) {
                            // The ad is shown only when all three hold: the server sets show_ad to
                            // 1, the user's subscription id is not 3, and the user's display_ads
                            // flag is true.
                            boolean isAdToShow = response.getInt("show_ad") == 1;
                            /* Code for appodeal  ad */
                            if (user.getSubscription_id()!=3) {
                                if (isAdToShow) {
                                    if (user.isDisplay_ads()) {
                                        Appodeal.show(getActivity(), Appodeal.SKIPPABLE_VIDEO);
                                    }
                                }
                            }
                        } else {
                            // For a non-1 status, the server message is shown in a dialog, and its
                            // CLOSE button reloads the deck from the server.
                            CommonView.showCustomDialog(getActivity(), response.getString("message"), new CommonView.DialogClickListener() {
                                @Override
                                public void onClick(int position, String data) {
                                    loadCards();
                                }
                            }, "CLOSE");
                        }
                    } catch (JSONException error) {
                        Print.exception(error);
                        ShowDialoge.somethinWentWrong(context);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    ShowDialoge.titledMessage(context, error.getTitle(), error.getMessage());
                }
            });
        } catch (JSONException error) {
            // Reached only if building the request JSON throws; it shows the same generic dialog
            // as a parse failure.
            Print.exception(error);
            ShowDialoge.somethinWentWrong(context);
        }
    }

    /**
     * Posts a "rewind_user" request for the given profile and, on status 1, reloads the deck from
     * the server.
     */
    private void undo(int profile_id) {
        try {
            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(user.getMember_id()));
            jParams.put("profile_id", Integer.toString(profile_id));
            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "rewind_user");
            jRequest.put("token", "");
            VolleyJsonBodyRequest.execute(activity, "https://matchapp.example/interest/", jRequest, false, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The id is cleared before the status is checked, so even a failed undo
                        // disables the button and each swipe allows at most one undo request that
                        // gets a response.
                        undo_profile_id = 0;
                        refreshUndoButton();
                        if (response.getInt("status") == 1) {
                            loadCards();
                        } else {
                            // A failed rewind shows the server message as a long toast, and the
                            // deck is left unchanged.
                            Toast.showLong(context, response.getString("message"));
                        }
                    } catch (JSONException error) {
                        Print.exception(error);
                        ShowDialoge.somethinWentWrong(context);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    // On a network error undo_profile_id is not cleared, so the undo button stays
                    // enabled and the user can retry.
                    ShowDialoge.titledMessage(context, error.getTitle(), error.getMessage());
                }
            });
        } catch (JSONException error) {
            Print.exception(error);
            ShowDialoge.somethinWentWrong(context);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.find_matches_imgBtnInfo:
                // A position of -1 makes onCardClicked do nothing, which covers an empty deck.
                onCardClicked(activity, matchCardList, current_card_position);
                break;
            case R.id.find_matches_imgBtnDisLike:
                // Dislike swipes the top card left by calling the deck directly, the same deck
                // whose callback records swipes.
                cardStack.animate();
                cardStack.swipeTopCardLeft(180);
                break;
            case R.id.find_matches_imgBtnUndo:
                // Sends a request only when a swiped id is recorded, as the disabled button
                // already implies.
                if (undo_profile_id > 0) {
                    undo(undo_profile_id);
                }
                break;
            case R.id.find_matches_imgBtnLike:
                // Like mirrors dislike with a right swipe of the top card.
                cardStack.animate();
                cardStack.swipeTopCardRight(180);
                break;
        }
    }

    private void refreshUndoButton() {
        // Any id of 1 or more enables undo. Ids of 0 or less, including the reset value 0, disable
        // it.
        if (undo_profile_id < 1) {
            btnUndo.setEnabled(false);
        } else {
            btnUndo.setEnabled(true);
        }
    }

    /**
     * Static so it can be called with any activity and card list. It opens ActivityProfileOthers
     * with the card's member id and the whole model as extras, which requires ProfileModel to be
     * Serializable or Parcelable. A position of -1 is ignored.
     */
    public static void onCardClicked(Activity activity, ArrayList<ProfileModel> cardList, int position) {
        if (position != -1) {
            ProfileModel profileModel = cardList.get(position);
            Intent profileIntent = new Intent(activity, ActivityProfileOthers.class);
            profileIntent.putExtra("profile_id", profileModel.getMember_id());
            profileIntent.putExtra("profile_data", profileModel);
            profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(profileIntent);
        }
    }

}
