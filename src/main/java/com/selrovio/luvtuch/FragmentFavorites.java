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
import com.selrovio.adapter.FavoriteListAdapter;
import com.selrovio.common.Common;
import com.selrovio.common.Print;
import com.selrovio.config.Session;
import com.selrovio.config.UserModel;
import com.selrovio.model.FavoriteListModel;
import com.selrovio.model.ProfileModel;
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

public class FragmentFavorites extends Fragment implements View.OnClickListener {

    private FragmentActionReturnListener listener;
    private View root;
    private ImageView actionBarSearch, imgBtnClear;
    private ButtonRegular btnClose;
    private RelativeLayout lyrSearch;
    private TextViewRegular txtMessage;
    private EditTextRegular txtSearch;
    private SwipeMenuListView lvFavorite;
    private FavoriteListAdapter adapter;
    private ArrayList<FavoriteListModel> favoritePermanentList = new ArrayList<>();
    // the list currently bound to the adapter (full or filtered)
    private ArrayList<FavoriteListModel> favoriteShownList;
    private Context context;
    private FragmentActivity activity;
    private UserModel user;
    private ActionBar actionBar;

    private TextView actionBadge;
    private BroadcastReceiver badgeRefreshReceiver;
    private IntentFilter badgeRefreshFilter;

    private Animation animationGrow = null, animationShrink = null;

    public FragmentFavorites() {

    }

    @SuppressLint("ValidFragment")
    public FragmentFavorites(FragmentActionReturnListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_favorites, container, false);
        context = getContext();
        activity = getActivity();
        user = Session.getDetails(context);

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.favorite_toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(false); // show or hide the default home button
        actionBar.setDisplayShowCustomEnabled(true); // enable overriding the default toolbar layout
        actionBar.setDisplayShowTitleEnabled(false); // disable the default title element here (for centered title)
        toolbar.setContentInsetsAbsolute(0, 0);

        txtSearch = (EditTextRegular) root.findViewById(R.id.favorite_txtSearch);
        imgBtnClear = (ImageView) root.findViewById(R.id.favorite_imgClearSearch);
        btnClose = (ButtonRegular) root.findViewById(R.id.favorite_btnCloseSearch);
        lyrSearch = (RelativeLayout) root.findViewById(R.id.favorite_lyr_search);
        lvFavorite = (SwipeMenuListView) root.findViewById(R.id.favorite_lvFavorite);
        txtMessage = (TextViewRegular) root.findViewById(R.id.favorite_txtMessage);

        lyrSearch.setVisibility(View.GONE);

        View actionLayout = LayoutInflater.from(context).inflate(R.layout.custom_actionbar_with_badge, null);

        final TextViewBold actionBarTitle = (TextViewBold) actionLayout.findViewById(R.id.txtActionTitle);
        actionBarTitle.setText(getString(R.string.Favorites));
        actionBarTitle.setVisibility(View.VISIBLE);

        final ImageView actionBarHome = (ImageView) actionLayout.findViewById(R.id.imgActionHome);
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
            public void onClick(View view) {
                Print.e("Onclick");
                openSearchView();
            }
        });


        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);
                // set item background
                deleteItem.setBackground(R.color.app_pink);
                // set item width
                deleteItem.setWidth(300);

                deleteItem.setIcon(R.drawable.ic_remove_fav);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        lvFavorite.setMenuCreator(creator);

        lvFavorite.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        CommonView.showCustomDialog(activity, "Remove Favorite?", new CommonView.DialogClickListener() {
                            @Override
                            public void onClick(int index, String text) {
                                if (text.equals("Yes")) {
                                    lvFavorite.smoothCloseMenu();
                                    FavoriteListModel favorite = favoriteShownList.get(position);
                                    remove_from_favourite(favorite.getMember_id());
                                } else {
                                    lvFavorite.smoothCloseMenu();
                                }
                            }
                        }, "Yes", "No");
                        break;
                }
                return true;
            }
        });

        lvFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                FavoriteListModel favorite = favoriteShownList.get(position);
                ProfileModel data = new ProfileModel();
                data.setMember_id(favorite.getMember_id());
                data.setFirst_name(favorite.getFirst_name());
                data.setLast_name(favorite.getLast_name());
                data.setLocation(favorite.getLocation());
                data.setImage(favorite.getImage());
                Intent i = new Intent(activity, ActivityProfileOthers.class);
                i.putExtra("profile_id", favorite.getMember_id());
                i.putExtra("profile_data", data);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String search = editable.toString();
                ArrayList<FavoriteListModel> tempList = new ArrayList<>();
                for (FavoriteListModel c : favoritePermanentList) {
                    if (c.getFirst_name().toLowerCase().contains(search.toLowerCase())) {
                        tempList.add(c);
                    }
                }
                favoriteShownList = tempList;
                adapter = new FavoriteListAdapter(activity, tempList);
                lvFavorite.setAdapter(adapter);
            }
        });

        imgBtnClear.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        actionBadge = (TextView) actionLayout.findViewById(R.id.txtActionBadgeCount);
        actionBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDrawerOpen();
            }
        });

        toolbar.addView(actionLayout);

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
        loadData(user.getMember_id());

        badgeRefreshFilter = new IntentFilter("BADGE_REFRESH");
        context.registerReceiver(badgeRefreshReceiver, badgeRefreshFilter);
        refreshBadge();
    }

    @Override
    public void onPause() {
        context.unregisterReceiver(badgeRefreshReceiver);
        super.onPause();
    }

    private void refreshBadge() {
        int badge = Session.getTotalBageCount(context);
        if (badge > 0) {
            actionBadge.setVisibility(View.VISIBLE);
            actionBadge.setText(Integer.toString(badge));
        } else {
            actionBadge.setVisibility(View.GONE);
        }
    }

    private void openSearchView() {

        if (lyrSearch.getVisibility() == View.GONE) {
            Print.check();
            if (animationGrow == null) {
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

    private void closeSearchView() {
        txtSearch.setText("");
        Common.hideSoftKeyboard(activity);
        if (lyrSearch.getVisibility() == View.VISIBLE) {

            if (animationShrink == null) {
                animationShrink = AnimationUtils.loadAnimation(getContext(), R.anim.to_top);
            }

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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.favorite_btnCloseSearch:
                closeSearchView();
                break;
            case R.id.favorite_imgClearSearch:
                txtSearch.setText(null);
                break;
        }
    }

    private void loadData(int member_id) {
        try {
            txtMessage.setVisibility(View.GONE);
            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(member_id));

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "favourite_friends");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://api.example/interest/", jRequest, true, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        favoritePermanentList = new ArrayList<>();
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
                                favoritePermanentList.add(favorite);
                            }
                        } else {
                            txtMessage.setText(response.getString("message"));
                            txtMessage.setVisibility(View.VISIBLE);
                        }
                        favoriteShownList = favoritePermanentList;
                        adapter = new FavoriteListAdapter(activity, favoritePermanentList);
                        lvFavorite.setAdapter(adapter);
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

    private void remove_from_favourite(int profile_id) {
        try {
            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(user.getMember_id()));
            jParams.put("profile_id", Integer.toString(profile_id));

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "remove_from_favourite");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://api.example/interest/", jRequest, true, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("status") == 1) {
                            loadData(user.getMember_id());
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
}
