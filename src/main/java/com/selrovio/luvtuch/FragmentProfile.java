/*
 * Shows the signed-in member's profile: the cached session user fills the screen at once, and each
 * resume fetches fresh details from the server. onCreateView builds the toolbar, the square
 * picture frame and the click handlers, then calls loadData. loadData rebuilds the list of
 * non-empty image names, one radio dot per image, and the text fields. onResume starts
 * loadUserDetails, which stores the fetched details in the shared user field, saves them to the
 * session and calls loadData again. It also starts loadInterest for the interest tags. A broadcast
 * receiver keeps the toolbar badge current while the fragment is resumed.
 */
package com.selrovio.luvtuch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.common.Common;
import com.selrovio.common.Print;
import com.selrovio.config.Session;
import com.selrovio.config.UserModel;
import com.selrovio.helper.OnSwipeTouchListener;
import com.selrovio.view.ButtonRegular;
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

public class FragmentProfile extends Fragment implements View.OnClickListener{
    /**
     * Receives drawer-open requests from the toolbar's home icon and badge, and is told when a
     * fetched profile has been saved.
     */
    private FragmentActionReturnListener listener;
    /**
     * Created in onCreateView but registered only between onResume and onPause, so badge
     * broadcasts that arrive while paused are not received.
     */
    private BroadcastReceiver badgeRefreshReceiver;
    private IntentFilter badgeRefreshFilter;
    /**
     * Badge count view inside the custom toolbar layout; refreshBadge shows it only for a positive
     * count.
     */
    private TextView actionBadge;

    public FragmentProfile(){

    }

    /**
     * Lets the hosting code pass its listener in directly; the lint suppression silences the
     * warning about non-default fragment constructors.
     */
    @SuppressLint("ValidFragment")
    public FragmentProfile(FragmentActionReturnListener listener) {
        this.listener = listener;
    }

    private View root;
    private Context context;
    private Activity activity;
    private ActionBar actionBar;

    private UserModel user;
    private SimpleDraweeView imgProfilePicture;
    private TextViewBold txtProfileName;
    private TextViewBold txtAge;
    private TextViewBold txtGender;
    private TextViewBold txtLocation;
    private TextViewBold lblAboutMe;
    private TextViewRegular txtAboutMe;
    private TextViewRegular txtReadMore;
    private TextViewBold txtInterest;
    private TagView tagInterests;
    /**
     * Rebuilt from scratch on each interest response.
     */
    private ArrayList<Tag> tagList;
    private ButtonRegular btnEditProfile;
    private FrameLayout flProfilePicture;
    private RadioGroup rgProfilePictureList;

    /**
     * Image file names in slot order with empty and "null" entries skipped, so an index here
     * matches a radio button id and the picture view's tag, not the user's slot number.
     */
    private ArrayList<String> imageArray;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_profile, container, false);
        context = getContext();
        activity = getActivity();
        // The session copy of the user supplies the first render and the member id that onResume
        // sends with its request.
        user = Session.getDetails(context);

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.profile_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Zero insets let the custom layout start at the toolbar's left edge.
        toolbar.setContentInsetsAbsolute(0, 0);

        imgProfilePicture = (SimpleDraweeView) root.findViewById(R.id.profile_imgProfilePict);
        txtProfileName = (TextViewBold) root.findViewById(R.id.profile_txtName);
        txtAge = (TextViewBold) root.findViewById(R.id.profile_txtAge);
        txtGender = (TextViewBold) root.findViewById(R.id.profile_txtGender);
        txtLocation = (TextViewBold) root.findViewById(R.id.profile_txtLocation);
        lblAboutMe = (TextViewBold) root.findViewById(R.id.profile_lblAboutMe);
        txtAboutMe = (TextViewRegular) root.findViewById(R.id.profile_txtAboutMe);
        txtReadMore = (TextViewRegular) root.findViewById(R.id.profile_txtReadMore);
        txtInterest = (TextViewBold) root.findViewById(R.id.profile_txtInterest);
        btnEditProfile = (ButtonRegular) root.findViewById(R.id.profile_btnEditProfile);
        tagInterests = (TagView) root.findViewById(R.id.profile_tagInterests);
        flProfilePicture = (FrameLayout) root.findViewById(R.id.profile_flProfilePicture);
        rgProfilePictureList = (RadioGroup) root.findViewById(R.id.profile_rgProfilePictureList);

        btnEditProfile.setOnClickListener(this);

        // The home icon and the badge both open the drawer through the listener.
        View actionLayout = LayoutInflater.from(context).inflate(R.layout.custom_actionbar_with_badge, null);
        TextViewBold actionBarTitle = (TextViewBold) actionLayout.findViewById(R.id.txtActionTitle);
        actionBarTitle.setText(getString(R.string.MyProfile));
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
        ImageView actionBarIcon = (ImageView) actionLayout.findViewById(R.id.imgActionIcon);
        actionBarIcon.setVisibility(View.GONE);

        actionBadge = (TextView) actionLayout.findViewById(R.id.txtActionBadgeCount);
        actionBadge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onDrawerOpen();
            }
        });

        toolbar.addView(actionLayout);

        // Width and height are both set to the display width, so the picture frame is a square as
        // wide as the screen.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        ViewGroup.LayoutParams layoutParams = flProfilePicture.getLayoutParams();
        layoutParams.width = display.getWidth();
        layoutParams.height = display.getWidth();
        flProfilePicture.setLayoutParams(layoutParams);

        txtReadMore.setOnClickListener(this);
        loadData();

        // Any broadcast registered for this receiver only re-reads the badge count from the
        // session; the intent's contents are ignored.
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
        // The banner ad is hidden each time this screen comes back to the front.
        Appodeal.hide(getActivity(), Appodeal.BANNER);

        loadUserDetails(user.getMember_id());

        // The receiver is registered here and unregistered in onPause, so the calls stay paired
        // across pause and resume.
        badgeRefreshFilter = new IntentFilter("BADGE_REFRESH");
        context.registerReceiver(badgeRefreshReceiver, badgeRefreshFilter);
        // Re-reads the count at once to cover changes made while the receiver was unregistered.
        refreshBadge();
    }

    @Override
    public void onPause() {
        context.unregisterReceiver(badgeRefreshReceiver);
        super.onPause();
    }

    private void refreshBadge() {
        // The count is read from the session each time, so this view keeps no count of its own.
        int badge = Session.getTotalBageCount(context);
        if (badge > 0) {
            actionBadge.setVisibility(View.VISIBLE);
            actionBadge.setText(Integer.toString(badge));
        } else
            actionBadge.setVisibility(View.GONE);
    }

    /**
     * Called once from onCreateView and again after each successful details fetch, so every step
     * here must be safe to repeat on views that are already filled.
     */
    private void loadData(){
        imageArray = new ArrayList<>();
        // Each of the four image slots is kept only if it is non-null, non-empty and not the
        // literal text "null". For example, with slots "a.jpg", "", "c.jpg" and null, imageArray
        // becomes ["a.jpg", "c.jpg"].
        if(user.getImage() != null && !user.getImage().equals("") && !user.getImage().equals("null"))
            imageArray.add(user.getImage());
        if(user.getImage2() != null && !user.getImage2().equals("") && !user.getImage2().equals("null"))
            imageArray.add(user.getImage2());
        if(user.getImage3() != null && !user.getImage3().equals("") && !user.getImage3().equals("null"))
            imageArray.add(user.getImage3());
        if(user.getImage4() != null && !user.getImage4().equals("") && !user.getImage4().equals("null"))
            imageArray.add(user.getImage4());

        // Clearing the old dots first stops a second call from adding a duplicate set.
        rgProfilePictureList.removeAllViews();

        if(imageArray.size() > 0){
            RadioButton[] rb = new RadioButton[imageArray.size()];
            for(int i = 0; i < imageArray.size(); i++) {
                rb[i]  = new RadioButton(context);
                rb[i].setButtonDrawable(R.drawable.button_radio_profile_picture);
                rb[i].setPadding(0, 0, 10, 0);
                // The id equals the index into imageArray, which lets the checked-change listener
                // below use the checked id directly as an image position.
                rb[i].setId(i);
                if (i == 0) {
                    rb[i].setChecked(true);
                }
                rgProfilePictureList.addView(rb[i]);
            }
        }

        // Shows the first image and sets the view's tag to 0, the position the swipe handlers
        // start from; with no images nothing is loaded and the tag stays unset.
        loadProfilePicture(imageArray, 0);

        txtProfileName.setText(user.getFirst_name());
        txtAge.setText(Integer.toString(user.getAge()));
        txtGender.setText(user.getGender());
        txtLocation.setText(user.getLocation());

        if(!user.getAbout_me().equals("")){
            lblAboutMe.setVisibility(View.VISIBLE);
            txtAboutMe.setVisibility(View.VISIBLE);
            txtAboutMe.setText(user.getAbout_me());

        } else {
            lblAboutMe.setVisibility(View.GONE);
            txtAboutMe.setVisibility(View.GONE);
            txtReadMore.setVisibility(View.GONE);
        }

        // Runs after the about-me text is set, so the read-more link is shown only when that text
        // does not fit in the visible lines.
        if(Common.isMoreTextToSHow(txtAboutMe))
            txtReadMore.setVisibility(View.VISIBLE);
        else
            txtReadMore.setVisibility(View.GONE);

        // A right swipe steps back one image and a left swipe steps forward.
        imgProfilePicture.setOnTouchListener(new OnSwipeTouchListener(context){
            public void onSwipeRight(){
                loadPreviousProfilePicture();
            }
            public void onSwipeLeft(){
                loadNextProfilePicture();
            }
        });

        rgProfilePictureList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int position) {
                // The guard skips ids outside the current image list.
                if(imageArray.size() > position )
                    loadProfilePicture(imageArray, position);
            }
        });
    }

    private void loadNextProfilePicture()
    {
        // The position comes from the tag set by loadProfilePicture. If no image was ever loaded
        // the tag is null and the cast throws, so the position stays -1 and nothing happens.
        int currentPosition = -1;
        try {
            currentPosition = (int) imgProfilePicture.getTag();
        } catch (Exception ex) {  }

        int newPosition = currentPosition + 1;
        // With 3 images and the tag at 1, position 2 is loaded. At the tag value 2 the new
        // position 3 fails the size test, so the last image stays.
        if(currentPosition >= 0 && newPosition < imageArray.size()){
            loadProfilePicture(imageArray, newPosition);
            int radioCount = rgProfilePictureList.getChildCount();
            if(radioCount > newPosition){
                ((RadioButton) rgProfilePictureList.getChildAt(newPosition)).setChecked(true);
            }
        }

    }

    private void loadPreviousProfilePicture()
    {
        int currentPosition =  -1;
        try {
            currentPosition = (int) imgProfilePicture.getTag();
        } catch (Exception ex) {  }

        int newPosition = currentPosition - 1;
        // Requiring a current position above 0 makes a right swipe on the first image do nothing.
        // From position 2, image 1 is loaded and its dot is checked.
        if(currentPosition > 0 && newPosition < imageArray.size()){
            loadProfilePicture(imageArray, newPosition);
            int radioCount = rgProfilePictureList.getChildCount();
            if(radioCount > newPosition){
                ((RadioButton) rgProfilePictureList.getChildAt(newPosition)).setChecked(true);
            }
        }
    }

    private void loadProfilePicture(ArrayList<String> imageArray, int position){
        if(imageArray.size() > 0){
            // The full address is the user's image base URL followed by the stored file name.
            String url = user.getImage_url() + imageArray.get(position);
            Uri imageUri = Uri.parse(url);
            imgProfilePicture.setImageURI(imageUri);

            // The tag records which image is shown, for the swipe handlers to read.
            imgProfilePicture.setTag(position);
        }
    }

    private void loadUserDetails(final int member_id) {
        try {
            JSONObject jParams = new JSONObject();
            // The member id is sent as a string; the body has the form
            // {"parameters":{"member_id":"42"},"function":"getUserDetails","token":""}.
            jParams.put("member_id", Integer.toString(member_id));

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "getUserDetails");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://api.example/client/", jRequest, true, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject jDetails;
                        boolean status = response.getBoolean("status");
                        // A false status leaves the screen and session as they were, with no
                        // message shown.
                        if(status) {
                            jDetails = response.getJSONObject("details");

                            // Creates a user when none was loaded, so the setters below have an
                            // object to fill.
                            if(user == null)
                                user = new UserModel();

                            // Each getter throws JSONException when its key is missing or of the
                            // wrong type, so one absent field aborts the whole update and shows
                            // the error dialog.
                            user.setFirst_name(jDetails.getString("first_name"));
                            user.setLast_name(jDetails.getString("last_name"));
                            user.setDob(jDetails.getString("dob"));
                            user.setAge(jDetails.getInt("age"));
                            user.setGender(jDetails.getString("gender"));
                            user.setLocation(jDetails.getString("location"));
                            user.setAbout_me(jDetails.getString("about_me"));

                            user.setImage(jDetails.getString("image"));
                            user.setImage2(jDetails.getString("image2"));
                            user.setImage3(jDetails.getString("image3"));
                            user.setImage4(jDetails.getString("image4"));
                            user.setImage_url(jDetails.getString("image_url"));

                            user.setLatitude(jDetails.getDouble("latitude"));
                            user.setLongitude(jDetails.getDouble("longitude"));

                            // The interests come from a separate request, and their tags are drawn
                            // whenever that response arrives.
                            loadInterest(member_id);
                            // Saving before notifying the listener means the listener already
                            // finds the new details in the session.
                            Session.save(context, user);
                            listener.onProfileRefreshed();

                            // Redraws the screen from the updated user, rebuilding the image list
                            // and its radio dots.
                            loadData();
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
        } catch (JSONException e){
            Print.exception(e);
            ShowDialoge.somethinWentWrong(context);
        }
    }

    private void loadInterest(int member_id){
        try {
            JSONObject jParams = new JSONObject();
            // Same request shape as loadUserDetails, naming the selected-interests function.
            jParams.put("member_id", Integer.toString(member_id));

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "getSelectedInterests");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://api.example/client/", jRequest, true, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject InterestJObject;
                        Tag currentTag;
                        // Expects "details" to be an array of objects, each with a "title" and an
                        // integer "interest_id".
                        JSONArray interestJsonArray = response.getJSONArray("details");
                        tagList = new ArrayList<Tag>();
                        for(int i = 0; i<interestJsonArray.length(); i++){
                            InterestJObject = interestJsonArray.getJSONObject(i);

                            currentTag = new Tag(InterestJObject.getString("title"));
                            currentTag.id = InterestJObject.getInt("interest_id");
                            // Every tag gets the same square corners, fill, border and pressed
                            // color, with white text.
                            currentTag.radius = 0f;
                            currentTag.layoutColor = Color.parseColor("#FD2366");
                            currentTag.layoutBorderColor = Color.parseColor("#FD2366");
                            currentTag.tagTextColor = Color.parseColor("#FFFFFF");
                            currentTag.layoutBorderSize = 1f;
                            currentTag.layoutColorPress = Color.parseColor("#FD2366");

                            tagList.add(currentTag);
                        }

                        // The Interests heading is hidden when the member has selected none.
                        if(tagList.size() > 0)
                            txtInterest.setVisibility(View.VISIBLE);
                        else
                            txtInterest.setVisibility(View.GONE);

                        tagInterests.setPadding(10, 10, 10, 10);
                        tagInterests.addTags(tagList);
                        // Turning off click and enabled state makes the tags display-only.
                        tagInterests.setClickable(false);
                        tagInterests.setEnabled(false);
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
        }catch (JSONException e){
            Print.exception(e);
            ShowDialoge.somethinWentWrong(context);
        }
    }



    @Override
    public void onClick(View view) {
        Intent profileIntent;
        // One handler serves both the edit button and the read-more link, told apart by view id.
        switch(view.getId()){
            case R.id.profile_btnEditProfile :
                profileIntent = new Intent(context, ActivityProfileEdit.class);
                // CLEAR_TOP removes activities above an existing edit screen. NEW_TASK is needed
                // because the intent is started from the stored context.
                profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(profileIntent);
                break;
            case R.id.profile_txtReadMore :
                // The link's current label is the state: the read-more text means the about-me
                // text is collapsed, so it expands. Any other label collapses it.
                if(txtReadMore.getText().equals(getResources().getString(R.string.read_more))){
                    txtAboutMe.setEllipsize(null);
                    // Unlimited lines with no ellipsis show the whole about-me text.
                    txtAboutMe.setMaxLines(Integer.MAX_VALUE);
                    txtReadMore.setText(R.string.read_less);
                }else{
                    txtAboutMe.setEllipsize(TextUtils.TruncateAt.END);
                    // Collapsing returns to three lines with a trailing ellipsis.
                    txtAboutMe.setMaxLines(3);
                    txtReadMore.setText(R.string.read_more);
                }
                break;
        }
    }
}
