/*
 * Shows another member's profile: a swipeable square photo carousel with a dot per photo, basic
 * details, an expandable about-me text, interest tags, and buttons to favourite, like, message,
 * video-call or block. The screen may first draw from a ProfileModel passed in the intent. On
 * every resume it asks the server for the full profile, copies it into that same model, saves the
 * viewer's remaining call minutes into the session and redraws with iniView. Once the details
 * arrive it fetches the member's interests and redraws again. All buttons go through one onClick,
 * and each action request reports its result in a dialog before any button state changes.
 */
package com.selrovio.luvtuch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.common.Common;
import com.selrovio.common.Print;
import com.selrovio.common.dialog.DialogListenerOK;
import com.selrovio.common.dialog.DialogWindow;
import com.selrovio.config.Session;
import com.selrovio.config.UserModel;
import com.selrovio.helper.OnSwipeTouchListener;
import com.selrovio.model.ProfileModel;
import com.selrovio.view.CommonView;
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
 * Acts as its own click listener for the header buttons and the read-more link. The profile and
 * user fields are shared by the drawing code, the click handler and all request callbacks, so
 * every callback reads and writes the same model.
 */
public class ActivityProfileOthers extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private Activity activity;

    private ActionBar actionBar;

    /**
     * Tint for a button whose state is on or available, while inactiveColor marks off or
     * unavailable; iniView reapplies both on every pass.
     */
    private int activeColor = Color.parseColor("#FD2366");
    private int inactiveColor = Color.parseColor("#FFB4B4B4");


    private UserModel user;
    /**
     * Filled from the intent's profile_data extra if present, otherwise created on the first
     * successful response; iniView draws nothing while it is null.
     */
    private ProfileModel profile;
    /**
     * Id of the member being viewed, taken from the profile_id extra; it stays 0 when the extra is
     * absent and is then sent as "0" in the requests that use it.
     */
    private int profile_id = 0;

    private SimpleDraweeView imgProfilePicture;
    private TextViewBold txtProfileName;
    private ImageView imgBtnBack, imgBtnFavorite, imgBtnMessage, imgBtnVideoCall, imgBtnLike, imgBtnBlock;
    private TextViewBold txtAge, txtGender, txtLocation, lblAboutMe;
    private TextViewRegular txtAboutMe, txtReadMore;
    private TextViewBold lblInterest;
    private TagView tagInterests;
    private ArrayList<Tag> tagList;

    private FrameLayout flProfilePicture;
    private RadioGroup rgProfilePictureList;
    /**
     * File names of the non-empty photos in slot order image, image2, image3, image4. A list index
     * equals the radio button id and the position stored in the picture's tag.
     */
    private ArrayList<String> imageArray;

    private Intent intent;

    private FragmentActionReturnListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_others);

        context = this;
        activity = this;

        // The viewer's own record from the session: its member id goes into requests and its
        // remaining minutes gate the video call button.
        user = Session.getDetails(context);

        imgProfilePicture = (SimpleDraweeView) findViewById(R.id.profile_other_imgProfilePict);
        txtProfileName = (TextViewBold) findViewById(R.id.profile_other_txtName);
        imgBtnBack = (ImageView) findViewById(R.id.profile_other_imgBtnBack);
        imgBtnFavorite = (ImageView) findViewById(R.id.profile_other_imgBtnFavorite);
        imgBtnMessage = (ImageView) findViewById(R.id.profile_other_imgBtnMessage);
        imgBtnVideoCall = (ImageView) findViewById(R.id.profile_other_imgBtnVideoCall);
        imgBtnLike = (ImageView) findViewById(R.id.profile_other_imgBtnLike);
        imgBtnBlock = (ImageView) findViewById(R.id.profile_other_imgBtnBlock);
        txtAge = (TextViewBold) findViewById(R.id.profile_other_txtAge);
        txtGender = (TextViewBold) findViewById(R.id.profile_other_txtGender);
        txtLocation = (TextViewBold) findViewById(R.id.profile_other_txtLocation);
        lblAboutMe = (TextViewBold) findViewById(R.id.profile_other_lblAboutMe);
        txtReadMore = (TextViewRegular) findViewById(R.id.profile_other_txtReadMore);
        txtAboutMe = (TextViewRegular) findViewById(R.id.profile_other_txtAboutMe);
        lblInterest = (TextViewBold) findViewById(R.id.profile_other_lblInterest);
        tagInterests = (TagView) findViewById(R.id.profile_other_tagInterests);

        flProfilePicture = (FrameLayout) findViewById(R.id.profile_other_flProfilePicture);
        rgProfilePictureList = (RadioGroup) findViewById(R.id.profile_other_rgProfilePictureList);

        // Make the picture frame a square as wide as the screen
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        ViewGroup.LayoutParams layoutParams = flProfilePicture.getLayoutParams();
        layoutParams.width = display.getWidth();
        layoutParams.height = display.getWidth();
        flProfilePicture.setLayoutParams(layoutParams);

        // A profile extra lets the screen draw at once, before the server replies; without it
        // iniView does nothing here and the views stay as laid out until user_profile succeeds.
        intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("profile_data")) {
                profile = (ProfileModel) intent.getSerializableExtra("profile_data");
            }
            if (intent.hasExtra("profile_id")) {
                profile_id = intent.getIntExtra("profile_id", 0);
            }
        }

        imgBtnBack.setOnClickListener(this);
        imgBtnFavorite.setOnClickListener(this);
        imgBtnMessage.setOnClickListener(this);
        imgBtnVideoCall.setOnClickListener(this);
        imgBtnLike.setOnClickListener(this);
        imgBtnBlock.setOnClickListener(this);
        txtReadMore.setOnClickListener(this);

        // Draws whatever the intent supplied; the network load runs from onResume, which follows
        // onCreate.
        iniView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only the first, so details, favourite and like
        // state and the call-minute balance are refreshed after a chat or call screen closes.
        user_profile(profile_id);
    }

    /**
     * Redraws the views from profile and user. It can run repeatedly because the radio group is
     * emptied and rebuilt each time. It is called once from onCreate and again after each profile
     * response and each interests response.
     */
    private void iniView() {

        if (profile != null) {

            imageArray = new ArrayList<String>();

            // A slot is kept only if it holds a real name. The literal "null" is skipped because
            // org.json's getString turns a JSON null into that text. Example: slots "a.jpg",
            // "null", "", "b.jpg" give imageArray ["a.jpg", "b.jpg"].
            if (profile.getImage() != null && !profile.getImage().equals("") && !profile.getImage().equals("null")) {
                imageArray.add(profile.getImage());
            }
            if (profile.getImage2() != null && !profile.getImage2().equals("") && !profile.getImage2().equals("null")) {
                imageArray.add(profile.getImage2());
            }
            if (profile.getImage3() != null && !profile.getImage3().equals("") && !profile.getImage3().equals("null")) {
                imageArray.add(profile.getImage3());
            }
            if (profile.getImage4() != null && !profile.getImage4().equals("") && !profile.getImage4().equals("null")) {
                imageArray.add(profile.getImage4());
            }

            // Clears the dots from the previous pass so repeated iniView calls do not stack them.
            rgProfilePictureList.removeAllViews();

            if (imageArray.size() > 0) {
                RadioButton[] rb = new RadioButton[imageArray.size()];
                for (int i = 0; i < imageArray.size(); i++) {
                    rb[i] = new RadioButton(context);
                    rb[i].setButtonDrawable(R.drawable.button_radio_profile_picture);
                    rb[i].setPadding(0, 0, 10, 0);
                    // Ids are set to the list index so onCheckedChanged can use the checked id
                    // directly as the photo position; the first dot is checked to match picture 0,
                    // which is loaded below.
                    rb[i].setId(i);
                    if (i == 0) {
                        rb[i].setChecked(true);
                    }
                    rgProfilePictureList.addView(rb[i]);
                }
            }

            // Resets the carousel to the first photo on every pass, so a redraw after a response
            // moves the viewer back to picture 0. With no photos nothing is loaded and the tag
            // stays unset.
            loadProfilePicture(imageArray, 0);

            if (profile.getFavourite() == 1) {
                imgBtnFavorite.setColorFilter(activeColor);
            } else {
                imgBtnFavorite.setColorFilter(inactiveColor);
            }

            // Depends on the viewer, not the viewed profile: any minutes left enable the call
            // button, and zero or less disable it.
            if (user.getRemaining_minutes() > 0) {
                imgBtnVideoCall.setColorFilter(activeColor);
                imgBtnVideoCall.setEnabled(true);
            } else {
                imgBtnVideoCall.setColorFilter(inactiveColor);
                imgBtnVideoCall.setEnabled(false);
            }

            // Once liked, the button is disabled so a like cannot be sent again from this screen;
            // the unliked branch only changes the tint.
            if (profile.getLiked() == 1) {
                imgBtnLike.setColorFilter(activeColor);
                imgBtnLike.setEnabled(false);
            } else {
                imgBtnLike.setColorFilter(inactiveColor);
            }

            // Messaging and blocking are offered only on a mutual like. Otherwise the block button
            // is removed from the layout, and the message button is greyed out and disabled.
            if (profile.getMutual_like() == 1) {
                imgBtnBlock.setVisibility(View.VISIBLE);
                imgBtnMessage.setColorFilter(activeColor);
                imgBtnMessage.setEnabled(true);
            } else {
                imgBtnBlock.setVisibility(View.GONE);
                imgBtnMessage.setColorFilter(inactiveColor);
                imgBtnMessage.setEnabled(false);
            }


            txtProfileName.setText(profile.getFirst_name());
            // Age is turned into text first, since setText with an int would be read as a resource
            // id.
            txtAge.setText(Integer.toString(profile.getAge()));
            txtGender.setText(profile.getGender());
            txtLocation.setText(profile.getLocation());
            // Hides both the label and the text when the member wrote nothing, so no empty section
            // appears.
            if (profile.getAbout_me() != null && !profile.getAbout_me().equals("")) {
                lblAboutMe.setVisibility(View.VISIBLE);
                txtAboutMe.setVisibility(View.VISIBLE);
                txtAboutMe.setText(profile.getAbout_me());
                if (txtAboutMe.getLineCount() > 2) {
                    txtReadMore.setVisibility(View.VISIBLE);
                } else {
                    txtReadMore.setVisibility(View.GONE);
                }
            } else {
                lblAboutMe.setVisibility(View.GONE);
                txtAboutMe.setVisibility(View.GONE);
            }

            // This check runs after the about-me block and sets the read-more link's final
            // visibility, replacing whatever the line-count test above chose.
            if (Common.isMoreTextToSHow(txtAboutMe)) {
                txtReadMore.setVisibility(View.VISIBLE);
            } else {
                txtReadMore.setVisibility(View.GONE);
            }

            // Swipe right steps back and swipe left steps forward through the photos; both helpers
            // read the current position from the picture's tag.
            imgProfilePicture.setOnTouchListener(new OnSwipeTouchListener(context) {
                @Override
                public void onSwipeRight() {
                    loadPreviousProfilePicture();
                }

                @Override
                public void onSwipeLeft() {
                    loadNextProfilePicture();
                }
            });

            rgProfilePictureList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int id) {
                    // The id is the photo index set when the dots were built; the size check
                    // ignores an id with no photo behind it.
                    if (imageArray.size() > id) {
                        loadProfilePicture(imageArray, id);
                    }
                }
            });


            // Tags are rebuilt from profile.getInterests(). That list stays null until
            // loadInterest fills it, so the interests label is hidden on the earlier draws.
            tagList = new ArrayList<Tag>();
            if (profile.getInterests() != null) {
                for (String s : profile.getInterests()) {
                    Tag currentTag = new Tag(s);
                    // Every tag gets the same flat styling and id 0. The tags are only for
                    // display, which is why the view is made unclickable and disabled below.
                    currentTag.id = 0;
                    currentTag.radius = 0F;
                    currentTag.layoutColor = Color.parseColor("#FD2366");
                    currentTag.layoutBorderColor = Color.parseColor("#FD2366");
                    currentTag.tagTextColor = Color.parseColor("#FFFFFF");
                    currentTag.layoutBorderSize = 1F;
                    currentTag.layoutColorPress = Color.parseColor("#FD2366");
                    tagList.add(currentTag);
                }
            }
            if (tagList.size() > 0) {
                lblInterest.setVisibility(View.VISIBLE);
            } else {
                lblInterest.setVisibility(View.GONE);
            }
            tagInterests.setPadding(10, 10, 10, 10);
            tagInterests.addTags(tagList);
            tagInterests.setClickable(false);
            tagInterests.setEnabled(false);
        }
    }

    /**
     * Builds the photo address by joining the profile's image_url prefix and the file name
     * directly, so the prefix must carry any needed separator. It stores the position in the
     * view's tag, where the swipe helpers read it back. An empty list is a no-op, and position
     * must lie within the list.
     */
    private void loadProfilePicture(ArrayList<String> imageArray, int position) {
        if (imageArray.size() > 0) {
            String url = profile.getImage_url() + imageArray.get(position);
            Uri imageUri = Uri.parse(url);
            imgProfilePicture.setImageURI(imageUri);
            imgProfilePicture.setTag(position);
        }
    }


    private void loadNextProfilePicture() {
        // -1 means no picture is loaded: getTag() returns null before the first load, the cast
        // then throws, and the empty catch keeps this value so the step below does nothing.
        int currentPosition = -1;
        try {
            currentPosition = (int) imgProfilePicture.getTag();
        } catch (Exception e) {
        }
        // Example with three photos: tag 1 gives newPosition 2 and loads the last photo; tag 2
        // gives 3, which is not below the size, so nothing happens.
        int newPosition = currentPosition + 1;
        if (currentPosition >= 0) {
            if (newPosition < imageArray.size()) {
                loadProfilePicture(imageArray, newPosition);
                int radioCount = rgProfilePictureList.getChildCount();
                // Checking the dot fires onCheckedChanged, which loads the same position again.
                // The child count test skips a group holding fewer dots than the new position
                // needs.
                if (radioCount > newPosition) {
                    ((RadioButton) rgProfilePictureList.getChildAt(newPosition)).setChecked(true);
                }
            }
        }
    }

    private void loadPreviousProfilePicture() {
        int currentPosition = -1;
        try {
            currentPosition = (int) imgProfilePicture.getTag();
        } catch (Exception e) {
        }
        int newPosition = currentPosition - 1;
        // Needs a current position above 0, so a right swipe on the first photo, or before any
        // load, does nothing. Example: tag 2 loads photo 1 and checks dot 1.
        if (currentPosition > 0) {
            if (newPosition < imageArray.size()) {
                loadProfilePicture(imageArray, newPosition);
                int radioCount = rgProfilePictureList.getChildCount();
                if (radioCount > newPosition) {
                    ((RadioButton) rgProfilePictureList.getChildAt(newPosition)).setChecked(true);
                }
            }
        }
    }


    @Override
    public void onClick(View view) {

        // This activity is the listener only for the six buttons and the read-more link, so only
        // their ids reach this switch.
        switch (view.getId()) {

            case R.id.profile_other_imgBtnBack:
                finish();
                break;
            case R.id.profile_other_imgBtnFavorite:
                // The current favourite flag picks the request. It flips only when the user
                // confirms the success dialog, and a value other than 0 or 1 sends nothing.
                if (profile.getFavourite() == 1) {
                    remove_from_favourite(profile_id);
                } else if (profile.getFavourite() == 0) {
                    add_to_favourite(profile_id);
                }
                break;
            case R.id.profile_other_imgBtnMessage:
                // The chat screen receives the member's name, first photo address and member id.
                // The flags start it as a new task and close any activities above an existing
                // instance of it.
                Intent chatIntent = new Intent(activity, ActivityMessage.class);
                chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chatIntent.putExtra("opponent_name", profile.getFirst_name());
                chatIntent.putExtra("opponent_image", profile.getImage_url() + profile.getImage());
                chatIntent.putExtra("opponent_id", profile.getMember_id());
                startActivity(chatIntent);
                break;
            case R.id.profile_other_imgBtnVideoCall:
                // Checked again here, even though the button is disabled at zero minutes, using
                // the balance held in user.
                if (user.getRemaining_minutes() > 0) {
                    Intent intent = new Intent(activity, ActivityVideoCallMakingScreen.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("from_id", user.getMember_id());
                    intent.putExtra("to_id", profile.getMember_id());
                    intent.putExtra("to_url", profile.getImage_url() + profile.getImage());
                    intent.putExtra("to_name", profile.getFirst_name());
                    startActivity(intent);
                }
                break;
            case R.id.profile_other_imgBtnLike:
                likeProfile(profile_id);
                break;

            case R.id.profile_other_imgBtnBlock:
                // The callback matches on the label text, so "Yes" must stay identical to the
                // first label passed after it; any other label does nothing here.
                CommonView.showCustomDialog(activity, getResources().getString(R.string.Are_you_sure_to_block_the_user), new CommonView.DialogClickListener() {
                    @Override
                    public void onClick(int which, String label) {
                        if (label.equals("Yes")) {
                            // Blocks by the member id from the loaded profile, not by the
                            // profile_id extra.
                            block_user(profile.getMember_id());
                        }
                    }
                }, "Yes", "No");
                break;
            case R.id.profile_other_txtReadMore:
                // Toggles on the link's current text. read_more expands the text to unlimited
                // lines with no ellipsis; anything else collapses it to three lines ending in an
                // ellipsis and restores read_more.
                if (txtReadMore.getText().equals(getResources().getString(R.string.read_more))) {
                    txtAboutMe.setEllipsize(null);
                    txtAboutMe.setMaxLines(Integer.MAX_VALUE);
                    txtReadMore.setText(R.string.read_less);
                } else {
                    txtAboutMe.setEllipsize(TextUtils.TruncateAt.END);
                    txtAboutMe.setMaxLines(3);
                    txtReadMore.setText(R.string.read_more);
                }
                break;

            default:
                break;
        }
    }


    //**************************************** Web Services ****************************************//

    private void user_profile(int profile_id) {

        // Each request here shares one body shape: parameters, a function name and an empty token.
        // This one sends the viewer's member_id and the viewed profile_id to user_profile.
        try {

            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(user.getMember_id()));
            jParams.put("profile_id", Integer.toString(profile_id));

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "user_profile");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://service.example/interest/", jRequest, true, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Status 1 means success. Any other status shows the server message with
                        // the Exit dialog variant, and the parse and network errors of this
                        // request use Exit variants too.
                        if (response.getInt("status") == 1) {
                            JSONObject detailsJObject = response.getJSONObject("details");

                            // Fills the model from the intent in place, or a new one, so later
                            // clicks see the server values. Every key is read with a get method,
                            // so a missing key throws JSONException and reaches the catch.
                            if (profile == null) {
                                profile = new ProfileModel();
                            }

                            profile.setMember_id(detailsJObject.getInt("member_id"));
                            profile.setFirst_name(detailsJObject.getString("first_name"));
                            profile.setLast_name(detailsJObject.getString("last_name"));
                            profile.setAge(detailsJObject.getInt("age"));
                            profile.setGender(detailsJObject.getString("gender"));
                            profile.setLocation(detailsJObject.getString("location"));
                            profile.setAbout_me(detailsJObject.getString("about_me"));
                            profile.setImage(detailsJObject.getString("image"));
                            profile.setImage2(detailsJObject.getString("image2"));
                            profile.setImage3(detailsJObject.getString("image3"));
                            profile.setImage4(detailsJObject.getString("image4"));
                            profile.setImage_url(detailsJObject.getString("image_url"));
                            profile.setFavourite(detailsJObject.getInt("favourite"));
                            profile.setLiked(detailsJObject.getInt("liked"));
                            profile.setMutual_like(detailsJObject.getInt("mutual_like"));
                            profile.setTo_blocked(detailsJObject.getInt("to_blocked"));
                            profile.setFrom_blocked(detailsJObject.getInt("from_blocked"));

                            if (user == null) {
                                user = new UserModel();
                            }
                            // The viewer's balance arrives with the viewed profile. It is saved to
                            // the session because the action requests re-read the user from there.
                            user.setRemaining_minutes(detailsJObject.getInt("remaining_minute"));
                            Session.save(context, user);

                            // Redraws first with the fresh details, then asks for interests by the
                            // returned member id; that reply redraws once more with the tags.
                            iniView();
                            loadInterest(profile.getMember_id());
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


    private void likeProfile(int profile_id) {
        try {

            // Re-reads the viewer from the session before each action, picking up the balance
            // saved by user_profile.
            user = Session.getDetails(context);

            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(user.getMember_id()));
            jParams.put("profile_id", Integer.toString(profile_id));
            // Status "1" and the device name go to the profile_response function; this screen only
            // ever sends a like.
            jParams.put("status", "1");
            jParams.put("device", "android");

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "profile_response");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://service.example/interest/", jRequest, true, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("status") == 1) {

                            // The like button is tinted and disabled only when the user taps OK on
                            // the success dialog, not when the reply arrives. Failures here use
                            // the non-Exit dialog variants.
                            CommonView.showCustomDialog(activity, response.getString("message"), new CommonView.DialogClickListener() {
                                @Override
                                public void onClick(int which, String label) {
                                    if (label.equals("OK")) {
                                        imgBtnLike.setColorFilter(activeColor);
                                        imgBtnLike.setEnabled(false);
                                    }
                                }
                            }, "OK");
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

    private void add_to_favourite(int profile_id) {
        try {

            user = Session.getDetails(context);

            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(user.getMember_id()));
            jParams.put("profile_id", Integer.toString(profile_id));

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "add_to_favourite");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://service.example/interest/", jRequest, true, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("status") == 1) {
                            CommonView.showCustomDialog(activity, response.getString("message"), new CommonView.DialogClickListener() {
                                @Override
                                public void onClick(int which, String label) {
                                    if (label.equals("OK")) {
                                        // The local favourite flag is set only on OK, so the next
                                        // tap on the favourite button sends remove_from_favourite.
                                        imgBtnFavorite.setColorFilter(activeColor);
                                        profile.setFavourite(1);
                                    }
                                }
                            }, "OK");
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

    private void remove_from_favourite(int profile_id) {
        try {

            user = Session.getDetails(context);

            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(user.getMember_id()));
            jParams.put("profile_id", Integer.toString(profile_id));

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "remove_from_favourite");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://service.example/interest/", jRequest, true, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("status") == 1) {
                            CommonView.showCustomDialog(activity, response.getString("message"), new CommonView.DialogClickListener() {
                                @Override
                                public void onClick(int which, String label) {
                                    if (label.equals("OK")) {
                                        // Resetting the flag to 0 makes the next tap on the
                                        // favourite button send add_to_favourite.
                                        imgBtnFavorite.setColorFilter(inactiveColor);
                                        profile.setFavourite(0);
                                    }
                                }
                            }, "OK");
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


    private void block_user(int profile_id) {
        try {

            // Sends block_user with the viewed member's id; on success the screen closes once the
            // user confirms the dialog.
            user = Session.getDetails(context);

            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(user.getMember_id()));
            jParams.put("profile_id", Integer.toString(profile_id));

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "block_user");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://service.example/interest/", jRequest, true, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("status") == 1) {
                            // finish() runs only from the OK callback, so the blocked profile
                            // stays visible until the dialog is confirmed.
                            DialogWindow.showOK(context, response.getString("message"), new DialogListenerOK() {
                                @Override
                                public void onOK() {
                                    finish();
                                }
                            });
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


    private void loadInterest(int member_id) {
        // Fetches the member's chosen interests from a different service endpoint than the other
        // requests, sending only the member id.
        try {
            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(member_id));

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "getSelectedInterests");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://service.example/client/", jRequest, true, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        // No status check here: the reply must hold a details array of objects
                        // with a title, otherwise JSONException leads to the generic error dialog.
                        // Example: two entries give a two-item list and two tags.
                        JSONArray interestJsonArray = response.getJSONArray("details");
                        ArrayList<String> interestList = new ArrayList<String>();
                        for (int i = 0; i < interestJsonArray.length(); i++) {
                            interestList.add(interestJsonArray.getJSONObject(i).getString("title"));
                        }
                        if (profile == null) {
                            profile = new ProfileModel();
                        }
                        // Replaces the interests list as a whole, then redraws so the tags and
                        // their label appear.
                        profile.setInterests(interestList);
                        iniView();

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
