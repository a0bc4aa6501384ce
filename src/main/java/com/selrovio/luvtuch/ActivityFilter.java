/*
 * Lets a signed-in member view and edit their match filter: location, maximum distance, age range
 * and gender preference. On create it fetches the saved filter from the backend and fills the
 * labels and seek bars. Tapping a row opens a dialog that writes the choice back into a label and,
 * for location, into the latitude and longitude fields. Location comes either from the device fix,
 * reverse-geocoded into deviceLocation whenever the base class reports one, or from a city search
 * whose coordinates arrive later from a place-details lookup. Done reads the labels, seek bars and
 * coordinates and posts them as the new filter, closing the screen on success.
 */
package com.selrovio.luvtuch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selrovio.adapter.PlaceSuggestionListAdapter;
import com.selrovio.base.LocationActivity;
import com.selrovio.common.Print;
import com.selrovio.common.dialog.DialogListenerOK;
import com.selrovio.common.dialog.DialogWindow;
import com.selrovio.config.Session;
import com.selrovio.config.UserModel;
import com.selrovio.model.PlaceSuggestionModel;
import com.selrovio.view.EditTextRegular;
import com.selrovio.view.RangeSeekBar;
import com.selrovio.view.ShowDialoge;
import com.selrovio.view.TextViewBold;
import com.selrovio.view.TextViewRegular;
import com.selrovio.view.Toast;
import com.selrovio.volley.VolleyJsonBodyRequest;
import com.selrovio.volley.VolleyResponseError;
import com.selrovio.volley.VolleyResponseListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFilter extends LocationActivity implements View.OnClickListener{
    //locals
    private Context context;
    private Activity activity;
    private UserModel user;
    /**
     * Filled only by a successful reverse-geocode response; it stays null until then, which the
     * location-type dialog checks before offering the device location.
     */
    private PlaceSuggestionModel deviceLocation;
    /**
     * Place last chosen in a location dialog; the place-details response stores its coordinates on
     * this object.
     */
    private PlaceSuggestionModel currentLocation;

    //UI
    private TextViewRegular txtLocation,txtMaximumDistance,txtGender,txtAge;
    /**
     * Saving reads the selected values of these bars for distance and age, not the int fields
     * below.
     */
    private RangeSeekBar seekDistance,seekAge;
    //values
    private String location;
    /**
     * These are the only coordinates sent on save; a zero in either one blocks saving with an
     * "Invalid location" toast.
     */
    private double latitude,longitude;
    /**
     * These hold what the load response returned and only seed the UI; saving uses local copies
     * read back from the views. For gender, setGender maps 0, 1 and 2 to the men, women and
     * men-and-women labels.
     */
    private int max_distance, min_age, max_age, gender;
    /**
     * Set from the load response; the value 3 unlocks searching for another location, and it stays
     * 0 until that response is parsed.
     */
    private int subscription_id=0;

    @Override
    protected void onLocationReceived(Location mLastLocation) {
        // A null fix is ignored, so deviceLocation keeps whatever an earlier geocode produced.
        if(mLastLocation!=null){
            getAddressFromLatLong(mLastLocation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        context=this;
        activity=this;
        // The member id from this session is sent with both the load and the save requests.
        user= Session.getDetails(activity);
        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.filter_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar.setContentInsetsAbsolute(0, 0);
        View customNav = LayoutInflater.from(context).inflate(R.layout.custom_actionbar, null);
        TextViewBold actionBarTitle = (TextViewBold) customNav.findViewById(R.id.txtActionTitle);
        actionBarTitle.setText(getString(R.string.FIND_YOUR_MATCHES));
        actionBarTitle.setVisibility(View.VISIBLE);
        // This literal replaces the string resource set just above, so the bar shows this text.
        actionBarTitle.setText("Filter");
        ImageView actionBarHome = (ImageView) customNav.findViewById(R.id.imgActionHome);
        actionBarHome.setImageResource(R.drawable.ic_action_back);
        actionBarHome.setVisibility(View.VISIBLE);
        actionBarHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The custom view is added only after its title and back image are configured; the back
        // image closes the screen without saving.
        toolbar.addView(customNav);

        //Initializing
        txtLocation=(TextViewRegular)findViewById(R.id.filter_txtLocation);
        txtMaximumDistance=(TextViewRegular)findViewById(R.id.filter_txtDistance);
        seekDistance=(RangeSeekBar)findViewById(R.id.filter_seekDistance);

        txtGender=(TextViewRegular)findViewById(R.id.filter_txtGender);
        txtAge=(TextViewRegular)findViewById(R.id.filter_txtAgeRange);
        seekAge=(RangeSeekBar)findViewById(R.id.filter_seekAgeRange);

        // Only the upper thumb of the distance bar is used; this keeps the label in step while the
        // user drags.
        seekDistance.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                setDistance((Integer) maxValue);
            }
        });
        seekAge.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                setAge((Integer) minValue,(Integer) maxValue);
            }
        });

        //get existing
        getFilterDetails(activity);

        // All three rows route through onClick, which switches on the view id.
        findViewById(R.id.filter_layerLocation).setOnClickListener(this);
        findViewById(R.id.filter_layerGender).setOnClickListener(this);
        findViewById(R.id.filter_btnDone).setOnClickListener(this);
    }

    /**
     * Loads the saved filter and applies it to the fields and views. Status 1 copies every stored
     * value into the UI; any other status resets to defaults. JSON errors show a generic error
     * dialog, and network errors show the title and message from the error object.
     */
    private void getFilterDetails(final Activity activity){
        try{
            //request
            JSONObject jParams=new JSONObject();
            // The member id is sent as a string, matching the save request.
            jParams.put("member_id",Integer.toString(user.getMember_id()));

            JSONObject jRequest=new JSONObject();
            jRequest.put("parameters",jParams);
            jRequest.put("function", "user_filter");
            jRequest.put("token","");


            //request
            VolleyJsonBodyRequest.execute(activity, "https://api.example/interest/", jRequest, true, "Checking...", new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        //response
                        JSONObject detailsJObject=response.getJSONObject("details");

                        if(response.getInt("status")==1){
                            //values
                            location=detailsJObject.getString("location");
                            latitude=detailsJObject.getDouble("latitude");
                            longitude=detailsJObject.getDouble("longitude");
                            max_distance=detailsJObject.getInt("max_distance");
                            min_age=detailsJObject.getInt("min_age");
                            max_age=detailsJObject.getInt("max_age");
                            gender=detailsJObject.getInt("gender");

                            //set
                            txtLocation.setText(location);

                            setDistance(max_distance);
                            seekDistance.setSelectedMaxValue(max_distance);

                            setGender(gender);

                            setAge(min_age,max_age);
                            seekAge.setSelectedMaxValue(max_age);
                            seekAge.setSelectedMinValue(min_age);
                        }
                        else{
                            //values
                            txtLocation.setText(R.string.choose_location);
                            // Zero coordinates keep saving blocked until a location is picked
                            // through the location dialog.
                            latitude=0d;
                            longitude=0d;
                            // Defaults are distance 0 and ages 18 to 99. The gender label shows a
                            // placeholder, so getGenderId returns -1 and saving is refused until a
                            // gender is chosen.
                            setDistance(0);
                            seekDistance.setSelectedMaxValue(0);
                            txtGender.setText(R.string.select_gender);
                            setAge(18,99);
                            seekAge.setSelectedMaxValue(99);
                            seekAge.setSelectedMinValue(18);
                        }

                        // Read after either branch has already updated the UI; if the subscription
                        // object or its key is missing, the catch runs with the screen already
                        // filled.
                        subscription_id=detailsJObject.getJSONObject("subscription").getInt("subscription_id");
                    } catch (JSONException e) {
                        Print.exception(e);
                        ShowDialoge.somethinWentWrong(context);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    ShowDialoge.titledMessage(activity,error.getTitle(),error.getMessage());
                }
            });
        }
        catch (JSONException e){
            Print.exception(e);
            ShowDialoge.somethinWentWrong(activity);
        }
    }

    //set values
    private void setGender(int value){
        // A value outside 0 to 2 leaves the label unchanged.
        switch (value){
            case 0:
                txtGender.setText(R.string.men);
                break;
            case 1:
                txtGender.setText(R.string.women);
                break;
            case 2:
                txtGender.setText(R.string.men_and_women);
                break;
        }
    }
    /**
     * Reverses setGender by comparing the displayed label with the three string resources. For
     * example, a label equal to the women string gives 1, and the select-gender placeholder gives
     * -1, which saving rejects.
     */
    private int getGenderId(String value){
        return (value.equals(getResources().getString(R.string.men)))?0:
                (value.equals(getResources().getString(R.string.women)))?1:
                        (value.equals(getResources().getString(R.string.men_and_women)))?2:-1;
    }
    private void setAge(int minAge,int maxAge){
        // Label only; for example 18 and 99 show "18-99". The seek bar is moved separately by the
        // caller.
        txtAge.setText(minAge+"-"+maxAge);
    }
    private void setDistance(int distanceValue){
        // For example 25 shows "25mi"; the saved distance comes from the seek bar, not this text.
        txtMaximumDistance.setText(distanceValue+"mi");
    }

    //dialogs
    private void dialogGenderSelection(String currentGender){
        // The dialog pre-checks the radio button whose text matches the current label. If the
        // label holds the placeholder, no button starts checked.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_gender);

        final RadioGroup rgGender=(RadioGroup)dialog.findViewById(R.id.dialog_gender_rgGender);
        RadioButton rbMen=(RadioButton)dialog.findViewById(R.id.dialog_gender_rbMale);
        RadioButton rbWomen=(RadioButton)dialog.findViewById(R.id.dialog_gender_rbFemale);
        RadioButton rbMenAndWomen=(RadioButton)dialog.findViewById(R.id.dialog_gender_rbOther);

        rbMen.setText(R.string.men);
        rbWomen.setText(R.string.women);
        rbMenAndWomen.setText(R.string.men_and_women);

        if(currentGender.equals(getResources().getString(R.string.men))){
            rgGender.check(R.id.dialog_gender_rbMale);
        }
        else if(currentGender.equals(getResources().getString(R.string.women))){
            rgGender.check(R.id.dialog_gender_rbFemale);
        }
        else if(currentGender.equals(getResources().getString(R.string.men_and_women))){
            rgGender.check(R.id.dialog_gender_rbOther);
        }

        // The listener is attached after the pre-check, so the programmatic check does not fire it
        // and dismiss the dialog at once.
        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.dialog_gender_rbMale){
                    txtGender.setText(R.string.men);
                }
                else if(i== R.id.dialog_gender_rbFemale){
                    txtGender.setText(R.string.women);
                }
                else if(i== R.id.dialog_gender_rbOther){
                    txtGender.setText(R.string.men_and_women);
                }
                // Any change closes the dialog. Only the label changes here; the numeric gender id
                // is derived from the label when saving.
                dialog.dismiss();
            }
        });


        dialog.show();
    }
    /**
     * Offers the device location or, for subscription 3 only, a city search. Both choices update
     * the location label and, when coordinates are known, the latitude and longitude fields.
     */
    private void dialogLocationTypeSelection(){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_location_type);

        RadioGroup rgLocationMode=(RadioGroup)dialog.findViewById(R.id.dialog_location_type_rgLocationType);
        rgLocationMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i==R.id.dialog_location_type_rbCurrent){
                    // deviceLocation is non-null only after a reverse-geocode has succeeded.
                    if(deviceLocation!=null){
                        currentLocation=deviceLocation;
                        txtLocation.setText(currentLocation.getDisplayAddress());
                        // Saving checks these fields, not currentLocation, so they must be copied
                        // here.
                        latitude=currentLocation.getLatitude();
                        longitude=currentLocation.getLongitude();
                    }
                    else{
                        DialogWindow.showOK(activity, "Your device's location not available", new DialogListenerOK() {
                            @Override
                            public void onOK() {

                            }
                        });
                    }
                }
                else if(i==R.id.dialog_location_type_rbOther){
                    // Searching for another place is allowed only when the loaded subscription id
                    // is 3; otherwise an upgrade message is shown.
                    if(subscription_id==3){
                        dialogLocationSearch();
                    }
                    else{
                        ShowDialoge.message(context,getResources().getString(R.string.Please_upgrade_your_subscription_to_enable_this_feature));
                    }
                }
                // Dismissed in every branch, including after the search dialog has been opened on
                // top.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Searches cities as the user types and shows the suggestions in a list. Picking one sets the
     * label, clears the coordinates and starts a details lookup to fill them in.
     */
    private void dialogLocationSearch(){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_location_search);

        final EditTextRegular txtSearchLocation=(EditTextRegular)dialog.findViewById(R.id.dialog_location_search_txtLocation);
        final ListView lvLocation =(ListView)dialog.findViewById(R.id.dialog_location_search_lvLocation);

        //location search
        txtSearchLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Needs more than three characters: "Rom" does nothing, while "Rome" starts a
                // lookup. Each qualifying edit starts its own task, and whichever task finishes
                // last sets the list.
                if(editable.toString().length()>3){
                    new AsyncTask<String,Void,ArrayList<PlaceSuggestionModel>>(){
                        @Override
                        protected ArrayList<PlaceSuggestionModel> doInBackground(String... strings) {
                            ArrayList<PlaceSuggestionModel> searchPlaceList=new ArrayList<PlaceSuggestionModel>();
                            try{
                                URL googlePlaces = new URL(
                                        "https://maps.googleapis.com/maps/api/place/autocomplete/json?input="+ URLEncoder.encode(strings[0].toString(),"UTF-8")+"&sensor=false&language=en&types=(cities)&key=YOUR_API_KEY");
                                URLConnection tc = googlePlaces.openConnection();
                                BufferedReader in = new BufferedReader(
                                        new InputStreamReader(
                                                tc.getInputStream()));

                                String line;
                                StringBuffer sb = new StringBuffer();
                                // readLine drops line breaks, which does not affect JSON parsing
                                // of the joined text.
                                while ((line = in.readLine()) != null) {
                                    sb.append(line);
                                }
                                in.close();
                                JSONObject result=new JSONObject(sb.toString());
                                if(result.getString("status").equals("OK")){
                                    JSONArray placeJArray=new JSONArray(result.getString("predictions"));
                                    searchPlaceList=new ArrayList<PlaceSuggestionModel>();
                                    for(int i=0;i<placeJArray.length();i++){
                                        JSONObject placeJObject=placeJArray.getJSONObject(i);
                                        PlaceSuggestionModel placeModel=new PlaceSuggestionModel();
                                        placeModel.setId(placeJObject.getString("place_id"));
                                        placeModel.setFullAddress(placeJObject.getString("description"));
                                        // The description serves as both the full and the display
                                        // address; coordinates are not in this response.
                                        placeModel.setDisplayAddress(placeJObject.getString("description"));
                                        searchPlaceList.add(placeModel);
                                    }
                                }
                            }
                            catch (Exception e){
                                Print.exception(e);
                            }
                            return searchPlaceList;
                        }
                        @Override
                        protected void onPostExecute(ArrayList<PlaceSuggestionModel> result) {
                            // Runs on the main thread, so the list view can be updated here.
                            PlaceSuggestionListAdapter adapter=new PlaceSuggestionListAdapter(ActivityFilter.this, result);
                            lvLocation.setAdapter(adapter);
                        }
                    }.execute(editable.toString());
                }
            }
        });

        lvLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is taken by position from whichever adapter is current when the row is
                // tapped.
                currentLocation=((PlaceSuggestionListAdapter)lvLocation.getAdapter()).getItem(i);
                txtLocation.setText(currentLocation.getDisplayAddress());
                //no place coordinates until the details answer
                latitude=0d;
                longitude=0d;

                //getLatLong
                getLatLongFromPlaceId(currentLocation.getId());

                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Fetches place details and copies the location's lat and lng into the fields and into
     * currentLocation. If status, result, geometry or location is missing, the coordinates stay
     * zero. Errors are only logged, with no message to the user.
     */
    private void getLatLongFromPlaceId(String place_id){
        try{
            String url="https://maps.googleapis.com/maps/api/place/details/json?sensor=false&placeid="+ URLEncoder.encode(place_id,"UTF-8")+"&key=YOUR_API_KEY";
            JSONObject jRequest=new JSONObject();

            VolleyJsonBodyRequest.execute(activity, url, jRequest, false, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if(response.getString("status").equals("OK")){

                            if(response.has("result")){
                                JSONObject resultJObject=response.getJSONObject("result");

                                if(resultJObject.has("geometry")){
                                    JSONObject geometryJObject=resultJObject.getJSONObject("geometry");

                                    if(geometryJObject.has("location")){
                                        JSONObject locationJObject=geometryJObject.getJSONObject("location");
                                        latitude=locationJObject.getDouble("lat");
                                        longitude=locationJObject.getDouble("lng");
                                        // Stored on the model as well; saving itself reads only
                                        // the latitude and longitude fields.
                                        currentLocation.setLatitude(latitude);
                                        currentLocation.setLongitude(longitude);
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e){
                        Print.exception(e);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    Print.exception(error.getDetails());
                }
            });
        }
        catch (Exception e){
            Print.exception(e);
        }
    }

    @Override
    public void onClick(View view) {
        // The gender dialog receives the current label text so it can pre-select the matching
        // option.
        switch (view.getId()){
            case R.id.filter_layerLocation:
                dialogLocationTypeSelection();
                break;
            case R.id.filter_layerGender:
                dialogGenderSelection(txtGender.getText().toString());
                break;
            case R.id.filter_btnDone:
                getSaveFilter();
                break;
        }
    }
    /**
     * Gathers the filter from the views and fields, validates it, and posts it to the backend.
     * Location text, distance and ages come straight from the label and seek bars; coordinates
     * come from the fields set by the location dialogs.
     */
    private void getSaveFilter(){
        String location=txtLocation.getText().toString();
        int max_distance=seekDistance.getSelectedMaxValue();
        int min_age=seekAge.getSelectedMinValue();
        int max_age=seekAge.getSelectedMaxValue();
        // Coordinates are checked first, then gender. For example, with a location picked but the
        // gender still on the placeholder, getGenderId gives -1 and "Invalid gender" is shown.
        int gender=getGenderId(txtGender.getText().toString());

        //validation
        if(longitude==0d || latitude==0d){
            Toast.showLong(context,"Invalid location");
        }
        else if(gender<0 || gender>2){
            Toast.showLong(context,"Invalid gender");
        }
        else{
            try{
                //request
                JSONObject jParams=new JSONObject();
                jParams.put("member_id",Integer.toString(user.getMember_id()));
                jParams.put("latitude",Double.toString(latitude));
                jParams.put("longitude",Double.toString(longitude));
                jParams.put("max_distance",Integer.toString(max_distance));
                jParams.put("min_age",Integer.toString(min_age));
                jParams.put("max_age",Integer.toString(max_age));
                // Gender is sent as a number, unlike the other values, which are sent as strings.
                jParams.put("gender",gender);
                jParams.put("location",location);

                JSONObject jRequest=new JSONObject();
                jRequest.put("parameters",jParams);
                jRequest.put("function", "create_filter");
                jRequest.put("token","");

                //request
                VolleyJsonBodyRequest.execute(activity, "https://api.example/interest/", jRequest, true, new VolleyResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //response
                        try{
                            String message=response.getString("message");
                            // Status 1 shows the server message and closes the screen. Any other
                            // status shows the message in a dialog and keeps the screen open for
                            // changes.
                            if(response.getInt("status")==1){
                                Toast.showLong(context, message);
                                finish();
                            }
                            else{
                                ShowDialoge.message(context,message);
                            }
                        }
                        catch (JSONException e){
                            Print.exception(e);
                            ShowDialoge.somethinWentWrong(context);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyResponseError error) {
                        Print.exception(error.getDetails());
                        ShowDialoge.titledMessage(activity,error.getTitle(),error.getMessage());
                    }
                });
            }
            catch (JSONException e){
                Print.exception(e);
                ShowDialoge.somethinWentWrong(activity);
            }
        }
    }

    /**
     * Reverse-geocodes a device fix into a PlaceSuggestionModel with id, full address, a short
     * display name and coordinates. On an OK status the model replaces deviceLocation; on any
     * other status a short toast appears and deviceLocation keeps its earlier value.
     */
    private void getAddressFromLatLong(Location location){
        try{
            // The "lat,lng" pair is encoded as one value, so the comma is sent percent-encoded.
            String url="https://maps.googleapis.com/maps/api/geocode/json?latlng="+URLEncoder.encode(Double.toString(location.getLatitude())+","+Double.toString(location.getLongitude()),"UTF-8")+"&types=geocode|establishment&language=en&sensor=true&key=YOUR_API_KEY";

            JSONObject jRequest=new JSONObject();

            VolleyJsonBodyRequest.execute(activity, url, jRequest, false, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    PlaceSuggestionModel searchPlace=new PlaceSuggestionModel();
                    String place_name="";
                    try {
                        if(response.getString("status").equals("OK")){
                            // Only the first result is used; an empty results array throws and
                            // lands in the catch below, leaving deviceLocation unchanged.
                            JSONObject placeJObject=response.getJSONArray("results").getJSONObject(0);
                            searchPlace.setId(placeJObject.getString("place_id"));
                            searchPlace.setFullAddress(placeJObject.getString("formatted_address"));

                            JSONArray termsJArray=placeJObject.getJSONArray("address_components");
                            String locality="",administrative_area_level_2="",administrative_area_level_1="",country="";
                            for(int i=0;i<termsJArray.length();i++){
                                try{
                                    JSONObject termJO=termsJArray.getJSONObject(i);

                                    if(termJO.has("types")){
                                        // Only the first type of each address component is
                                        // compared, and a component that fails to parse is
                                        // skipped.
                                        String typeZeroElement = termJO.getJSONArray("types").getString(0);
                                        String long_name = termJO.getString("long_name");

                                        if(typeZeroElement.equals("locality")) {
                                            locality = long_name;
                                        }
                                        if(typeZeroElement.equals("administrative_area_level_2")) {
                                            administrative_area_level_2 = long_name;
                                        }
                                        if(typeZeroElement.equals("administrative_area_level_1")) {
                                            administrative_area_level_1 = long_name;
                                        }
                                        if(typeZeroElement.equals("country")) {
                                            country = long_name;
                                        }
                                    }
                                }
                                catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                            // Builds the display name from the most specific area found. For
                            // example, locality "Austin", level 2 "Travis County", level 1 "Texas"
                            // and country "United States" give "Travis County, Texas, United
                            // States"; with level 2 empty, the name starts from "Austin" instead.
                            place_name=(administrative_area_level_2.equals(""))?locality:administrative_area_level_2;
                            place_name=(place_name.equals(""))?administrative_area_level_1:place_name+", "+administrative_area_level_1;
                            place_name=(place_name.equals(""))?country:place_name+", "+country;
                            searchPlace.setDisplayAddress(place_name);

                            //lat long
                            if(placeJObject.has("geometry")){
                                JSONObject geometryJObject=placeJObject.getJSONObject("geometry");
                                if(geometryJObject.has("location")){
                                    JSONObject locationJObject=geometryJObject.getJSONObject("location");
                                    searchPlace.setLatitude(locationJObject.getDouble("lat"));
                                    searchPlace.setLongitude(locationJObject.getDouble("lng"));
                                }
                            }
                            // Assigned only after the name and coordinates are set, so the
                            // location dialog never sees a half-filled model.
                            deviceLocation = searchPlace;
                        }
                        else{
                            android.widget.Toast.makeText(context,"Location not available",android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e){
                        Print.exception(e);
                    }

                    // Logs the coordinates on every response; when the status was not OK, this
                    // prints whatever the new model holds by default.
                    Print.e(searchPlace.getLatitude() + "," + searchPlace.getLongitude());
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    Print.exception(error.getDetails());
                }
            });
        }
        catch (Exception e){
            Print.exception(e);
        }
    }
}
