/*
 * Collects a new user's profile (name, email, age, gender, location and picture), prefilled from
 * the launching intent, then checks the email with the backend before passing everything to
 * ActivityInterestSelection. The location is either the device fix from the base class, turned
 * into an address with the Google Geocoding API and kept in deviceLocation, or a city picked from
 * a Google Places autocomplete search; the choice is held in currentLocation. The picture is taken
 * with the camera or picked from the gallery and cropped square, or it is downloaded with Fresco
 * from an image URL passed in; its file Uri is kept in profilePictureUri. onClick sends each
 * tappable view to its dialog or action, and onActivityResult passes a pick or capture on to the
 * cropper.
 */
package com.selrovio.luvtuch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.selrovio.adapter.PlaceSuggestionListAdapter;
import com.selrovio.base.BaseActivity;
import com.selrovio.base.LocationActivity;
import com.selrovio.common.Common;
import com.selrovio.common.Print;
import com.selrovio.common.Validate;
import com.selrovio.config.Config;
import com.selrovio.model.PlaceSuggestionModel;
import com.selrovio.view.ButtonRegular;
import com.selrovio.view.CommonView;
import com.selrovio.view.EditTextRegular;
import com.selrovio.view.ShowDialoge;
import com.selrovio.view.TextViewRegular;
import com.selrovio.view.Toast;
import com.selrovio.volley.VolleyJsonBodyRequest;
import com.selrovio.volley.VolleyResponseError;
import com.selrovio.volley.VolleyResponseListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every tappable view uses this activity as its click listener, so all taps arrive at the single
 * onClick below, which switches on the view id.
 */
public class ActivityRegistration extends LocationActivity implements View.OnClickListener {
    /**
     * activity and context both hold this activity, so the anonymous listeners and callbacks below
     * can reach it where plain this would mean the listener itself.
     */
    private Activity activity;
    private Context context;
    private Intent intent;
    private SimpleDraweeView imgProfilePicture;
    private ImageView btnChooseImage;
    private EditTextRegular txtName, txtEmail;
    private TextViewRegular txtAge, txtGender, txtLocation;
    private ButtonRegular btnContinue;

    /**
     * Set only by the geocoding callback in getAddressFromLatLong, and copied into currentLocation
     * when the user picks "current" in the location type dialog.
     */
    private PlaceSuggestionModel deviceLocation;
    /**
     * The location forwarded to the next screen. It is null until the user picks one in either
     * location dialog.
     */
    private PlaceSuggestionModel currentLocation;
    /**
     * Written only by the date picker. Continue reads the age back from txtAge's text, not from
     * this field.
     */
    private int age;
    /**
     * A "yyyy-MM-dd" string taken from the intent or built by the date picker, and forwarded
     * unchanged to the next screen.
     */
    private String dob;
    private String gender;

    /**
     * These fields are filled from intent extras and default to "" when an extra is absent.
     * username and password are forwarded unchanged; name and email only prefill the fields, and
     * Continue reads the forwarded values back from the views.
     */
    private String reg_type;
    private String username;
    private String password;
    private String name;
    private String email;
    private String image;

    /**
     * The two request codes differ from each other and from CropImage's own code, so
     * onActivityResult can tell gallery, camera and cropper results apart.
     */
    private static final int ACTION_GALLERY = 456;
    private static final int ACTION_CAMERA = 457;
    /**
     * The FileProvider Uri the camera app writes into. The cropper is started with it when the
     * capture returns, so it is kept across recreation.
     */
    private Uri cameraImageUri;
    /**
     * The file Uri of the cropped or downloaded picture. Null means no picture, and Continue then
     * sends "".
     */
    private Uri profilePictureUri = null;

    /**
     * facebook_id and instagram_id come only from the intent and are passed to the next screen
     * unchanged.
     */
    private String facebook_id;
    private String instagram_id;

    @Override
    protected void onLocationReceived(Location location) {
        // Fixes delivered by LocationActivity are reverse-geocoded; a null fix is ignored and
        // leaves deviceLocation as it was.
        if (location != null)
            getAddressFromLatLong(location);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        activity = this;
        context = this;
        intent = getIntent();
        // Restores the capture target saved in onSaveInstanceState, so a camera result that
        // arrives after recreation can still be cropped.
        if (savedInstanceState != null)
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");

        // Keeps the soft keyboard closed when the screen opens, even though the name field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        imgProfilePicture = (SimpleDraweeView) findViewById(R.id.registration_imgProfilePict);
        btnChooseImage = (ImageView) findViewById(R.id.registration_imgBtnChoose);
        txtName = (EditTextRegular) findViewById(R.id.registration_txtName);
        txtEmail = (EditTextRegular) findViewById(R.id.registration_txtEmail);
        txtAge = (TextViewRegular) findViewById(R.id.registration_txtAge);
        txtGender = (TextViewRegular) findViewById(R.id.registration_txtGender);
        txtLocation = (TextViewRegular) findViewById(R.id.filter_txtLocation);
        btnContinue = (ButtonRegular) findViewById(R.id.registration_btnContinue);

        /** Receiving values from previous activity */
        if (intent != null) {
            // Each extra falls back to "" when missing, so the Validate.String checks below
            // compare against an empty string rather than a missing value.
            if (intent.hasExtra("reg_type"))
                reg_type = intent.getStringExtra("reg_type");
            else
                reg_type = "";

            if (intent.hasExtra("username"))
                username = intent.getStringExtra("username");
            else
                username = "";

            if (intent.hasExtra("password"))
                password = intent.getStringExtra("password");
            else
                password = "";

            if (intent.hasExtra("name"))
                name = intent.getStringExtra("name");
            else
                name = "";

            if (intent.hasExtra("email"))
                email = intent.getStringExtra("email");
            else
                email = "";

            if (intent.hasExtra("dob"))
                dob = intent.getStringExtra("dob");
            else
                dob = "";

            if (intent.hasExtra("gender"))
                gender = Common.getProperCase(intent.getStringExtra("gender"));
            else
                gender = "";

            if (intent.hasExtra("image"))
                image = intent.getStringExtra("image");
            else
                image = "";

            if (intent.hasExtra("facebook_id"))
                facebook_id = intent.getStringExtra("facebook_id");
            else
                facebook_id = "";

            if (intent.hasExtra("instagram_id"))
                instagram_id = intent.getStringExtra("instagram_id");
            else
                instagram_id = "";
        }

        /** Setting received details in proper UI components for further operation */
        if (Validate.String(name)) {
            txtName.setText(name);
            // Moves the cursor to the end of the prefilled text so typing continues after it.
            txtName.setSelection(txtName.getText().length());
        }
        if (Validate.String(email)) {
            txtEmail.setText(email);
            txtEmail.setSelection(txtEmail.getText().length());
        }
        if (Validate.String(gender)) {
            txtGender.setText(gender);
        }
        // A dob from the intent only fills the age when it parses as yyyy-MM-dd. The dob string
        // itself is kept and forwarded whether or not it parses.
        if (Validate.dob("yyyy-MM-dd", dob)) {
            int[] dobArray = Common.getYearMonthDayFromString("yyyy-MM-dd", dob);
            // A zero year from the parse leaves the age field unfilled, so the user has to pick a
            // date before Continue accepts the form.
            if (dobArray[0] != 0)
                txtAge.setText(Integer.toString(Common.getAge(dobArray[0], dobArray[1], dobArray[2])));
        }
        if (Validate.String(image)) {
            // A picture URL from the intent is downloaded and saved locally in
            // downloadProfilePicture, so it can be forwarded as a file path like a cropped
            // picture.
            downloadProfilePicture(context, Uri.parse(image));
        }

        /** Adding listeners to buttons defined */
        btnChooseImage.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        txtAge.setOnClickListener(this);
        txtGender.setOnClickListener(this);
        txtLocation.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.registration_imgBtnChoose:
                // Offers camera, gallery and cancel. The choice is matched by its label text, so
                // Cancel matches neither branch and simply closes the dialog.
                CommonView.showCustomDialog(activity,
                        getResources().getString(R.string.select_photo_source), new CommonView.DialogClickListener() {
                            @Override
                            public void onClick(int which, String text) {
                                if (text.equals(getResources().getString(R.string.camera)))
                                    chooseImageByCamera();
                                else if (text.equals(getResources().getString(R.string.gallery)))
                                    chooseImageByGallery();
                            }
                        }, getResources().getString(R.string.camera), getResources().getString(R.string.gallery), getResources().getString(R.string.cancel));
                break;

            case R.id.registration_btnContinue:
                // The && chain stops at the first failing check, in the order name, email, age,
                // gender, so only that check's feedback appears.
                if (Validate.username(txtName) && Validate.email(txtEmail) && Validate.age(context, txtAge) && Validate.gender(context, txtGender)) {
                    if (!txtLocation.getText().equals("")) {
                        // These locals shadow the fields and are read from the views at tap time,
                        // so any edits the user made override the values prefilled from the
                        // intent.
                        String name = txtName.getText().toString();
                        String email = txtEmail.getText().toString();
                        String age = txtAge.getText().toString();
                        String gender = txtGender.getText().toString();
                        // Empty when no picture was picked or downloaded. Otherwise the file Uri's
                        // path, the picture's file on the device.
                        String profilePicture = profilePictureUri == null ? "" : profilePictureUri.getPath();

                        // Only the email is checked with the server; the other arguments are
                        // carried along so the next screen receives them if the check passes.
                        checkEmail(reg_type, username, password, name, email, age, dob, gender, facebook_id, instagram_id, currentLocation, profilePicture);

                    } else {
                        Toast.showLong(context, "Invalid Location");
                    }
                }
                break;

            case R.id.registration_txtAge:
                // currentCalendar becomes today minus Config.MINIMUM_AGE years. It is both the
                // date the picker opens on and the latest date it allows.
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.add(Calendar.YEAR, -Config.MINIMUM_AGE);
                final DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // Pads to two digits: picking 5 January 1990 gives monthOfYear 0 and
                        // dayOfMonth 5, so dob becomes "1990-01-05". That is the same yyyy-MM-dd
                        // format onCreate checks.
                        NumberFormat f = new DecimalFormat("00");

                        // monthOfYear is zero-based, the stored date is not
                        dob = year + "-" + f.format(monthOfYear + 1) + "-" + f.format(dayOfMonth);
                        age = Common.getAge(year, monthOfYear, dayOfMonth);
                        txtAge.setText(Integer.toString(age));
                    }
                }, currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));

                Calendar minimumCalendar = Calendar.getInstance();
                // today minus Config.MAXIMUM_AGE years is the earliest selectable date, so
                // together with the max date the picker only offers birth dates within the allowed
                // age range.
                minimumCalendar.add(Calendar.YEAR, -Config.MAXIMUM_AGE);
                dpd.setMaxDate(currentCalendar);
                dpd.setMinDate(minimumCalendar);
                dpd.show(getFragmentManager(), "DatePickerDialog");
                break;

            case R.id.registration_txtGender:
                // Passes the current text so the dialog opens with that gender already selected.
                dialogGenderSelection(txtGender.getText().toString());
                break;

            case R.id.filter_txtLocation:
                dialogLocationTypeSelection();
                break;
        }
    }

    /**
     * Builds a request of the form
     * {"parameters":{"email_id":email},"function":"checkEmailUsernameExist","token":""}. Every
     * argument is final because the response listener captures them for the next screen's intent.
     */
    private void checkEmail(final String reg_type, final String username, final String password, final String name, final String email, final String age, final String dob, final String gender, final String facebook_id, final String instagram_id, final PlaceSuggestionModel location, final String profilePicture) {
        try {
            JSONObject jParams = new JSONObject();
            jParams.put("email_id", email);

            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "checkEmailUsernameExist");
            jRequest.put("token", "");

            // Sends jRequest through VolleyJsonBodyRequest. onResponse receives the JSON reply and
            // onErrorResponse receives a failed request.
            VolleyJsonBodyRequest.execute(activity, "https://app-server.example/client/", jRequest, true, "Checking...", new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // status true lets registration continue. status false shows the server's
                        // "message" text and keeps the user on this screen.
                        if (response.getBoolean("status")) {
                            Intent intent = new Intent(context, ActivityInterestSelection.class);
                            intent.putExtra("TYPE", "NEW");
                            // CLEAR_TOP together with NEW_TASK, followed by finish(), means the
                            // back button does not return to this form.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            intent.putExtra("reg_type", reg_type);
                            intent.putExtra("username", username);
                            intent.putExtra("password", password);
                            // The name is forwarded under "first_name", not "name", which is the
                            // key this screen reads its own prefill from.
                            intent.putExtra("first_name", name);
                            intent.putExtra("email", email);
                            intent.putExtra("age", age);
                            intent.putExtra("dob", dob);
                            intent.putExtra("gender", gender);
                            intent.putExtra("facebook_id", facebook_id);
                            intent.putExtra("instagram_id", instagram_id);
                            // about_me starts empty because this form has no field for it.
                            intent.putExtra("about_me", "");
                            intent.putExtra("location", location);
                            intent.putExtra("image", profilePicture);

                            startActivity(intent);
                            finish();
                        }
                        else
                            ShowDialoge.message(context, response.getString("message"));
                    } catch (JSONException e) {
                        // A reply missing "status", or missing "message" on failure, ends up here
                        // and shows the generic error dialog.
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
            // Only a failing JSONObject.put can reach this, before any request has been sent.
            Print.exception(e);
            ShowDialoge.somethinWentWrong(context);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_GALLERY) {
            if (resultCode == RESULT_OK) {
                // The gallery returns the chosen image as a content Uri in the result data.
                Uri imageUri = data.getData();
                // Opens the cropper with guidelines and a fixed 1:1 ratio, so every profile
                // picture comes out square. Its result comes back under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(imageUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1, 1)
                        .start(this);
            }
        } else if (requestCode == ACTION_CAMERA) {
            if (resultCode == RESULT_OK) {
                // With EXTRA_OUTPUT set, the camera writes to the given file instead of returning
                // a Uri, so the stored cameraImageUri is cropped.
                CropImage.activity(cameraImageUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1, 1)
                        .start(this);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Read before the result code is checked because the error branch also needs it.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    // Points at the cropper's output file. Continue forwards this Uri's path,
                    // replacing any picture downloaded earlier.
                    profilePictureUri = result.getUri();
                    InputStream imageStream = getContentResolver().openInputStream(profilePictureUri);
                    // Decodes the whole cropped image to show it as the preview.
                    Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    imgProfilePicture.setImageBitmap(selectedImage);
                } catch (IOException e) {
                    Print.exception(e);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Print.exception(result.getError());
            }
        }
    }

    @SuppressLint("InlinedApi")
    private void chooseImageByGallery() {
        checkPermissionStatus(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new BaseActivity.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, ACTION_GALLERY);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> arrayPermission) {
                Toast.showLong(context, "Permission not granted for accessing Gallery");
            }
        });
    }

    private void chooseImageByCamera() {
        // Capturing needs both camera and write permission, because the photo is saved to external
        // storage.
        checkPermissionStatus(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new BaseActivity.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // A fixed name in the external storage root, so each capture overwrites the
                // previous one.
                File profilePictureFile = new File(Environment.getExternalStorageDirectory(), "luvtuch_camera.jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // FileProvider turns the file into a content Uri under this authority, which the
                // camera app is allowed to write to.
                cameraImageUri = FileProvider.getUriForFile(activity, "com.selrovio.luvtuch.provider", profilePictureFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(intent, ACTION_CAMERA);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> arrayPermission) {
                Toast.showLong(context, "Permission not granted for capturing");
            }
        });
    }

    private void dialogGenderSelection(String gender) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_gender);

        // find views and set up UI
        RadioGroup rgGender = (RadioGroup) dialog.findViewById(R.id.dialog_gender_rgGender);
        // Pre-selects the radio button that matches the current text, ignoring case. Empty or
        // unknown text leaves none selected.
        if (gender.toLowerCase().equals("male")) {
            rgGender.check(R.id.dialog_gender_rbMale);
        } else if (gender.toLowerCase().equals("female")) {
            rgGender.check(R.id.dialog_gender_rbFemale);
        } else if (gender.toLowerCase().equals("other")) {
            rgGender.check(R.id.dialog_gender_rbOther);
        }

        // The listener is attached after the pre-selection so that check() does not fire it and
        // close the dialog at once. Each choice writes a proper-case label and dismisses the
        // dialog.
        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.dialog_gender_rbMale) {
                    txtGender.setText("Male");
                } else if (checkedId == R.id.dialog_gender_rbFemale) {
                    txtGender.setText("Female");
                } else if (checkedId == R.id.dialog_gender_rbOther) {
                    txtGender.setText("Other");
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void dialogLocationTypeSelection() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_location_type);

        // find views and set up UI
        RadioGroup rgLocationMode = (RadioGroup) dialog.findViewById(R.id.dialog_location_type_rgLocationType);
        // Nothing is pre-selected, so either choice fires the listener. "Other" opens the search
        // dialog and this dialog closes in both cases.
        rgLocationMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.dialog_location_type_rbCurrent) {
                    // Null until a device fix has been geocoded
                    if (deviceLocation != null) {
                        currentLocation = deviceLocation;
                        txtLocation.setText(currentLocation.getDisplayAddress());
                    } else {
                        Toast.showLong(context, "Location not available");
                    }
                } else if (checkedId == R.id.dialog_location_type_rbOther) {
                    dialogLocationSearch();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void dialogLocationSearch() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_location_search);

        // find views and set up UI
        final EditTextRegular txtSearchLocation = (EditTextRegular) dialog.findViewById(R.id.dialog_location_search_txtLocation);
        final ListView lvLocation = (ListView) dialog.findViewById(R.id.dialog_location_search_lvLocation);

        txtSearchLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searching starts only once the text is longer than 3 characters. Each later
                // change starts its own background request.
                if (s.toString().length() > 3) {
                    new AsyncTask<String, Void, ArrayList<PlaceSuggestionModel>>() {
                        @Override
                        protected ArrayList<PlaceSuggestionModel> doInBackground(String... args) {
                            ArrayList<PlaceSuggestionModel> searchPlaceList = new ArrayList<>();

                            try {
                                URL googlePlaces = new URL("https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + URLEncoder.encode(args[0].toString(), "UTF-8") + "&sensor=false&language=en&types=(cities)&key=YOUR_GOOGLE_API_KEY");
                                URLConnection tc = googlePlaces.openConnection();
                                BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream()));

                                // Reads the whole response body into one string before parsing it.
                                StringBuffer sb = new StringBuffer();
                                String line;
                                while ((line = in.readLine()) != null) {
                                    sb.append(line);
                                }
                                in.close();

                                JSONObject result = new JSONObject(sb.toString());
                                // Any status other than "OK", or any exception, returns an empty
                                // list, so the shown list is cleared.
                                if (result.getString("status").equals("OK")) {
                                    JSONArray placeJArray = new JSONArray(result.getString("predictions"));
                                    searchPlaceList = new ArrayList<PlaceSuggestionModel>();
                                    for (int i = 0; i < placeJArray.length(); i++) {
                                        JSONObject placeJObject = placeJArray.getJSONObject(i);

                                        PlaceSuggestionModel placeModel = new PlaceSuggestionModel();
                                        placeModel.setId(placeJObject.getString("place_id"));
                                        placeModel.setFullAddress(placeJObject.getString("description"));
                                        // The description is used as both full and display
                                        // address. These suggestions carry no latitude or
                                        // longitude.
                                        placeModel.setDisplayAddress(placeJObject.getString("description"));
                                        searchPlaceList.add(placeModel);
                                    }
                                }
                            } catch (Exception e) {
                                Print.exception(e);
                            }
                            return searchPlaceList;
                        }

                        @Override
                        protected void onPostExecute(ArrayList<PlaceSuggestionModel> result) {
                            PlaceSuggestionListAdapter adapter = new PlaceSuggestionListAdapter(ActivityRegistration.this, result);
                            lvLocation.setAdapter(adapter);
                        }
                    }.execute(s.toString());
                }
            }
        });
        lvLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Reads from whatever adapter is set at the moment, so the position matches the
                // list the user sees.
                currentLocation = ((PlaceSuggestionListAdapter) lvLocation.getAdapter()).getItem(position);
                txtLocation.setText(currentLocation.getDisplayAddress());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void getAddressFromLatLong(final Location location) {
        try {
            // Latitude and longitude are joined with a comma and URL-encoded, so 18.52 and 73.85
            // become "18.52%2C73.85".
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + URLEncoder.encode(Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude()), "UTF-8") +
                    "&types=geocode|establishment&language=en&sensor=true" +
                    "&key=YOUR_GOOGLE_API_KEY";

            JSONObject jRequest = new JSONObject();

            VolleyJsonBodyRequest.execute(activity, url, jRequest, false, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    // Created empty and filled only when the status is "OK".
                    PlaceSuggestionModel searchPlace = new PlaceSuggestionModel();

                    try {
                        if (response.getString("status").equals("OK")) {
                            // Only the first, most specific result is used.
                            JSONObject placeJObject = response.getJSONArray("results").getJSONObject(0);

                            searchPlace.setId(placeJObject.getString("place_id"));
                            searchPlace.setFullAddress(placeJObject.getString("formatted_address"));

                            JSONArray termsJArray = placeJObject.getJSONArray("address_components");
                            String locality = "";
                            String administrative_area_level_2 = "";
                            String administrative_area_level_1 = "";
                            String country = "";

                            // Each component is classified by the first entry of its "types"
                            // array. A later component of the same type overwrites an earlier one.
                            for (int i = 0; i < termsJArray.length(); i++) {
                                // The try sits inside the loop, so one malformed component is
                                // skipped and the others are still read.
                                try {
                                    JSONObject termJO = termsJArray.getJSONObject(i);
                                    if (termJO.has("types")) {

                                        String typeZeroElement = termJO.getJSONArray("types").getString(0);
                                        String long_name = termJO.getString("long_name");

                                        if (typeZeroElement.equals("locality"))
                                            locality = long_name;
                                        if (typeZeroElement.equals("administrative_area_level_2"))
                                            administrative_area_level_2 = long_name;
                                        if (typeZeroElement.equals("administrative_area_level_1"))
                                            administrative_area_level_1 = long_name;
                                        if (typeZeroElement.equals("country"))
                                            country = long_name;
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Builds the display name from the most specific part to the country.
                            // For example, locality "Pune", an empty level_2, level_1
                            // "Maharashtra" and country "India" give "Pune, Maharashtra, India". A
                            // non-empty level_2 takes the locality's place.
                            String place_name;
                            if (administrative_area_level_2.equals("")) place_name = locality;
                            else place_name = administrative_area_level_2;

                            if (place_name.equals("")) place_name = administrative_area_level_1;
                            else place_name = place_name + ", " + administrative_area_level_1;

                            if (place_name.equals("")) place_name = country;
                            else place_name = place_name + ", " + country;
                            searchPlace.setDisplayAddress(place_name);

                            // Coordinates are set only when the result has geometry.location.
                            if (placeJObject.has("geometry")) {
                                JSONObject geometryJObject = placeJObject.getJSONObject("geometry");
                                if (geometryJObject.has("location")) {
                                    JSONObject locationJObject = geometryJObject.getJSONObject("location");
                                    searchPlace.setLatitude(locationJObject.getDouble("lat"));
                                    searchPlace.setLongitude(locationJObject.getDouble("lng"));
                                }
                            }
                        } else {
                            android.widget.Toast.makeText(context, "Location not available", android.widget.Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Print.exception(e);
                    }
                    // This is what the "current location" choice in dialogLocationTypeSelection
                    // copies into currentLocation.
                    deviceLocation = searchPlace;
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    // A failed geocode is only logged, and deviceLocation keeps its earlier value.
                    Print.exception(error.getDetails());
                }
            });
        } catch (Exception e) {
            Print.exception(e);
        }
    }

    private void downloadProfilePicture(Context context, Uri picturePath) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Both caches are emptied first, so the picture is fetched from its source again instead
        // of being served from cache.
        imagePipeline.clearMemoryCaches();
        imagePipeline.clearDiskCaches();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(picturePath)
                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();

        // The decoded image is delivered to the subscriber below through this data source.
        final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, context);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable final Bitmap bitmap) {
                // CallerThreadExecutor runs this callback on the pipeline's own thread, so the
                // view update is posted to the UI thread while the file write stays here. The
                // pipeline's bitmap lasts only until the data source closes, so the view gets a copy.
                final Bitmap shown = bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imgProfilePicture.setImageBitmap(shown);
                    }
                });

                try {
                    // getDir creates or opens a private app directory, so the saved copy needs no
                    // storage permission.
                    ContextWrapper cw = new ContextWrapper(ActivityRegistration.this);
                    File directory = cw.getDir("LuvTuch", Context.MODE_PRIVATE);
                    // It has the same file name as the camera capture but sits in a different
                    // directory, and each download overwrites the last one.
                    File file = new File(directory, "luvtuch_camera.jpg");
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        // Saved as JPEG at quality 100, the highest quality setting.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } catch (Exception e) {
                        Print.exception(e);
                    } finally {
                        try {
                            // Set only when the file exists, so Continue forwards this path unless
                            // a cropped picture replaces it later.
                            if (file.exists())
                                profilePictureUri = Uri.fromFile(file);
                            fos.close();
                        } catch (IOException e) {
                            Print.exception(e);
                        }
                    }
                } catch (Exception e) {
                    Print.exception(e);
                }
                // Closing the data source releases the pipeline's bitmap, which is why the preview
                // uses its own copy.
                if (dataSource != null)
                    dataSource.close();
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // A failed download is only closed: the preview and profilePictureUri stay as they
                // were.
                if (dataSource != null)
                    dataSource.close();
            }
        }, CallerThreadExecutor.getInstance());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for a camera result that arrives after the screen was recreated
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    @Override
    protected void onDestroy() {
        // Only calls the superclass; this screen has no cleanup of its own.
        super.onDestroy();
    }
}
