/*
 * Last step of sign-up, where the user picks interests and the account is then created on the
 * server. Profile fields arrive as intent extras. The interest list is fetched from the server and
 * drawn as tags that are all unselected at first. onResume resolves coordinates for the chosen
 * place, either from the place model or through a Places details lookup. "Done" joins the ids of
 * the selected tags and posts them with the profile fields and the image file to the register
 * endpoint. On success the returned user is saved to Session, and a dialog leads to the dashboard
 * in a fresh task.
 */
package com.selrovio.luvtuch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.cunoraz.tagview.OnTagClickListener;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.selrovio.common.Common;
import com.selrovio.common.Print;
import com.selrovio.config.Session;
import com.selrovio.config.UserModel;
import com.selrovio.model.PlaceSuggestionModel;
import com.selrovio.view.ButtonRegular;
import com.selrovio.view.ShowDialoge;
import com.selrovio.volley.VolleyJsonBodyRequest;
import com.selrovio.volley.VolleyJsonMapRequest;
import com.selrovio.volley.VolleyResponseError;
import com.selrovio.volley.VolleyResponseListener;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInterestSelection extends AppCompatActivity {

    private Activity activity;
    private Context context;
    private TagView tagInterests;
    private List<Tag> tagList;
    /**
     * Ids of the tags selected at the moment "Done" was pressed, as strings, rebuilt on every
     * press.
     */
    private List<String> selectedTagList;
    private ButtonRegular btnDone;
    private String reg_type;
    private String username;
    private String password;
    private String first_name;
    private String email;
    private String age;
    private String dob;
    private String gender;
    private String facebook_id;
    private String instagram_id;
    private String about_me;
    /**
     * Chosen place. It may be null when the extra is absent; register dereferences it, so it is
     * required for registration.
     */
    private PlaceSuggestionModel location;
    /**
     * 0.0 for both latitude and longitude means "not yet resolved". onResume and the Places
     * callback overwrite these values, and register sends whatever they hold at that moment.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_selection);

        activity = this;
        context = this;

        Intent intent = getIntent();
        if(intent != null){
            // Each text extra falls back to "" when absent, so register never sends a missing
            // value for these keys.
            if(intent.hasExtra("reg_type")){reg_type = intent.getStringExtra("reg_type");}else{reg_type = "";}
            if(intent.hasExtra("username")){username = intent.getStringExtra("username");}else{username = "";}
            if(intent.hasExtra("password")){password = intent.getStringExtra("password");}else{password = "";}
            if(intent.hasExtra("first_name")){first_name = intent.getStringExtra("first_name");}else{first_name = "";}
            if(intent.hasExtra("email")){email = intent.getStringExtra("email");}else{email = "";}
            if(intent.hasExtra("age")){age = intent.getStringExtra("age");}else{age = "";}
            if(intent.hasExtra("dob")){dob = intent.getStringExtra("dob");}else{dob = "";}
            if(intent.hasExtra("gender")){gender = intent.getStringExtra("gender");}else{gender = "";}
            if(intent.hasExtra("facebook_id")){facebook_id = intent.getStringExtra("facebook_id");}else{facebook_id = "";}
            if(intent.hasExtra("instagram_id")){instagram_id = intent.getStringExtra("instagram_id");}else{instagram_id = "";}
            if(intent.hasExtra("about_me")){about_me = intent.getStringExtra("about_me");}else{about_me = "";}
            // The place arrives as a Serializable model, not as text, and stays null when absent.
            if(intent.hasExtra("location")){location = (PlaceSuggestionModel) intent.getSerializableExtra("location");} else{location = null;}
            if(intent.hasExtra("image")){image = intent.getStringExtra("image");}else{image = "";}
        }


        tagInterests = (TagView) findViewById(R.id.interest_selection_tagInterests);
        btnDone = (ButtonRegular) findViewById(R.id.interest_selection_btnDone);

        //get interests

        getInterestList();
        // Same toggle as in the editor: border 1.0f becomes 0.0f with filled colours (selected)
        // and back. The tag is reinserted at its original index, and the view is refilled so the
        // change is drawn.
        tagInterests.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int i) {
                tagList = tagInterests.getTags();
                //remove clicked tag, toggle its state and put it back at the same position
                tagList.remove(tag);
                if (tag.layoutBorderSize == 1.0f) {
                    tag.layoutColor = Color.parseColor("#FD2366");
                    tag.layoutBorderColor = Color.parseColor("#FD2366");
                    tag.tagTextColor = Color.parseColor("#FFFFFF");
                    tag.layoutColorPress = Color.WHITE;
                    tag.layoutBorderSize = 0.0f;
                }
                else {
                    tag.layoutColor = Color.parseColor("#FFFFFF");
                    tag.layoutBorderColor = Color.parseColor("#FD2366");
                    tag.tagTextColor = Color.parseColor("#FD2366");
                    tag.layoutColorPress = Color.TRANSPARENT;
                    tag.layoutBorderSize = 1.0f;
                }
                tagList.add(i, tag);
                tagInterests.removeAll();
                tagInterests.addTags(tagList);
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection is read from the view's tags by border size, not tracked separately,
                // so only the drawn state counts.
                tagList = tagInterests.getTags();
                selectedTagList = new ArrayList<String>();
                for(Tag tag : tagList){
                    //selected
                    if(tag.layoutBorderSize == 0.0f){
                        selectedTagList.add(Integer.toString(tag.id));
                    }
                }
                if(selectedTagList.size() > -1) {
                    // The selected ids are joined by the Common helper into a single string, which
                    // becomes the "interests" parameter.
                    register(Common.StringArrayListToCommaSeparated(selectedTagList));
                }
                else{
                    ShowDialoge.message(context, "Select at least 3 Interests");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume while coordinates are unresolved. If the place model carries real
        // coordinates, they are copied directly. If it holds 0.0/0.0, a Places lookup by id is
        // started, which fills the fields later and asynchronously.
        if(latitude == 0.0 && longitude == 0.0 && location != null){
            if(location.getLatitude() == 0.0 && location.getLongitude() == 0.0){
                getLatLongFromPlaceId(location.getId());
            }
            else{
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
    }


    /**
     * get list of all interests
     */
    private void getInterestList() {
        try {

            JSONObject jRequest = new JSONObject();
            jRequest.put("function", "getInterestInfo");
            jRequest.put("token", "");

            VolleyJsonBodyRequest.execute(activity, "https://app.example/client/", jRequest, true, "Loading...", new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        // Unlike the editor, no selection is restored here; every interest starts
                        // unselected, with border 1.0f.
                        JSONArray interestJsonArray = response.getJSONArray("details");
                        tagList = new ArrayList<>();
                        for (int i = 0; i < interestJsonArray.length(); i++) {
                            JSONObject InterestJObject = interestJsonArray.getJSONObject(i);
                            Tag currentTag = new Tag(InterestJObject.getString("title"));
                            currentTag.id = InterestJObject.getInt("interest_id");
                            currentTag.radius = 12.0f;
                            currentTag.layoutColor = Color.parseColor("#FFFFFF");
                            currentTag.layoutBorderColor = Color.parseColor("#FD2366");
                            currentTag.tagTextColor = Color.parseColor("#FD2366");
                            currentTag.layoutBorderSize = 1.0f;
                            // The press colour here is pink, while a toggle back to unselected
                            // sets it to TRANSPARENT; the state test uses only the border size, so
                            // this does not affect selection.
                            currentTag.layoutColorPress = Color.parseColor("#FD2366");
                            tagList.add(currentTag);
                        }
                        // addTags is called without clearing the view first, which relies on this
                        // method running only once, from onCreate.
                        tagInterests.setPadding(10, 10, 10, 10);
                        tagInterests.addTags(tagList);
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
     * get latitude and longitude from place id
     */
    private void getLatLongFromPlaceId(String place_id){
        try{
            // The place id is URL-encoded so that reserved characters cannot break the query. An
            // encoding failure lands in the outer catch and is only logged.
            String url = "https://maps.googleapis.com/maps/api/place/details/json?sensor=false&placeid="
                    + URLEncoder.encode(place_id, "UTF-8")
                    + "&key=YOUR_PLACES_API_KEY";

            JSONObject jRequest = new JSONObject();
            // The false flag with no text is the variant of the helper without a loading message.
            VolleyJsonBodyRequest.execute(activity, url, jRequest, false, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        // The coordinates are written only when the status is "OK" and
                        // result.geometry.location is present. Any other response leaves them at
                        // 0.0 and is silent apart from logging.
                        if(response.getString("status").equals("OK")){
                            if(response.has("result")){
                                JSONObject resultJObject = response.getJSONObject("result");
                                if(resultJObject.has("geometry")){
                                    JSONObject geometryJObject = resultJObject.getJSONObject("geometry");
                                    if(geometryJObject.has("location")){
                                        JSONObject locationJObject = geometryJObject.getJSONObject("location");
                                        latitude = locationJObject.getDouble("lat");
                                        longitude = locationJObject.getDouble("lng");
                                        Print.e("Place:" + latitude + ","+longitude);
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e){Print.exception(e);}
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    // Lookup failures are only logged; the user is not told, and registration can
                    // still go ahead with 0.0 coordinates.
                    Print.exception(error.getDetails());
                }
            });
        }catch(Exception e){Print.exception(e);}
    }

    /**
     * Register user
     */
    private void register(String interests) {

        // The values mix Strings and one File ("image"), which is why the map request helper is
        // used instead of the JSON body helper.
        Map<String, Object> params = new HashMap<>();
        params.put("first_name", first_name);
        params.put("last_name", "");
        params.put("email", email);
        params.put("phone", "");
        params.put("device_token", Session.getGcmDeviceID(context));
        params.put("username", username);
        params.put("password", password);
        params.put("age", age);
        params.put("dob", dob);
        params.put("gender", gender);
        params.put("facebook_id", facebook_id);
        params.put("instagram_id", instagram_id);
        params.put("about_me", about_me);
        params.put("reg_type", reg_type);
        // Fails if location is null, so a place must have been passed in.
        params.put("location", location.getDisplayAddress());
        // Sent as decimal text, for example "0.0" when the Places lookup has not finished yet.
        params.put("latitude", Double.toString(latitude));
        params.put("longitude", Double.toString(longitude));
        params.put("interests", interests);
        // When no image extra was given, this is a File built from "".
        params.put("image", new File(image));


        VolleyJsonMapRequest.execute(activity, "https://app.example/client/register/", true, params, new VolleyResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A false status shows the server's message and leaves the session untouched.
                    if(response.getBoolean("status")){
                        JSONObject detailsJObject = response.getJSONObject("details");

                        UserModel user = new UserModel();
                        user.setPassword(detailsJObject.getString("password"));
                        user.setInterest(detailsJObject.getString("interests"));
                        user.setLongitude(detailsJObject.getDouble("longitude"));
                        user.setDob(detailsJObject.getString("dob"));
                        user.setLast_name(detailsJObject.getString("last_name"));
                        user.setPhone(detailsJObject.getString("phone"));
                        user.setEmail(detailsJObject.getString("email"));
                        user.setRegType(detailsJObject.getString("reg_type"));
                        user.setGender(detailsJObject.getString("gender"));
                        user.setAge(detailsJObject.getInt("age"));
                        user.setLocation(detailsJObject.getString("location"));
                        user.setUsername(detailsJObject.getString("username"));
                        user.setFacebook_id(detailsJObject.getString("facebook_id"));
                        user.setLatitude(detailsJObject.getDouble("latitude"));
                        user.setAbout_me(detailsJObject.getString("about_me"));
                        user.setInstagram_id(detailsJObject.getString("instagram_id"));
                        user.setFirst_name(detailsJObject.getString("first_name"));
                        // An empty value or the literal text "null" counts as no image. Otherwise
                        // splitUrl's result is used as element 0 for the image URL and element 1
                        // for the image.
                        if(!detailsJObject.getString("image").equals("") && !detailsJObject.getString("image").equals("null")){
                            String[] imageAndPath = Common.splitUrl(detailsJObject.getString("image"));
                            user.setImage_url(imageAndPath[0]);
                            user.setImage(imageAndPath[1]);
                        }
                        else{
                            user.setImage_url("");
                            user.setImage("");
                        }
                        user.setMember_id(detailsJObject.getInt("member_id"));
                        user.setSubscription_id(detailsJObject.getInt("subscription_id"));
                        // remaining_minutes is the only optional key and defaults to 0. Any other
                        // missing key throws JSONException before Session.save, so a partial user
                        // is never stored.
                        if(detailsJObject.has("remaining_minutes")) {
                            user.setRemaining_minutes(detailsJObject.getInt("remaining_minutes"));
                        }
                        else{
                            user.setRemaining_minutes(0);
                        }
                        // Only the value 1 turns ads on; any other integer turns them off.
                        user.setDisplay_ads(detailsJObject.getInt("display_ads") == 1);

                        // The user is saved before the dialog appears, so the dashboard reached
                        // from it can read the session.
                        Session.save(context, user);
                        Session.setShowWelcomeScreen(context, true);

                        showCompletedDialog();
                    }
                    else {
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
    }


    /**
     * shows a dialog after successful registration
     */
    private void showCompletedDialog(){
        // The dialog has no title bar and offers one button. The activity stays open until that
        // button is pressed.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_registration_success);
        ButtonRegular btnFind = (ButtonRegular) dialog.findViewById(R.id.dialog_registration_completed_btnFindYourMatches);
        btnFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent dashboardIntent = new Intent(context, ActivityDashboard.class);
                // CLEAR_TASK with NEW_TASK makes the dashboard the root of a fresh task, so back
                // cannot return to the sign-up screens. finish() also closes this one.
                dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dashboardIntent);
                finish();
            }
        });
        dialog.show();
    }
}
