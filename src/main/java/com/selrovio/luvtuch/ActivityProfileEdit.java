/*
 * Lets the signed-in member edit their profile and saves every field in one request. The editable
 * fields are name, birth date and age, gender, location, about text, interests and up to four
 * photos. onCreate shows the session copy of the user at once, then fetches fresh details from the
 * server, which refill the views and trigger the interest fetch. Each photo slot holds either a
 * server file name or a local cropped-image uri; camera or gallery results go through a square
 * crop before they land in a slot. The location comes from a reverse-geocoded device fix or from a
 * place search, and the search resolves the chosen place to coordinates. done() validates the
 * fields and submits them, sending a File for a newly cropped photo and the stored name otherwise.
 */
package com.selrovio.luvtuch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.adapter.PlaceSuggestionListAdapter;
import com.selrovio.base.BaseActivity;
import com.selrovio.base.LocationActivity;
import com.selrovio.common.Common;
import com.selrovio.common.Print;
import com.selrovio.common.Validate;
import com.selrovio.config.Config;
import com.selrovio.config.Session;
import com.selrovio.config.UserModel;
import com.selrovio.model.InterestModel;
import com.selrovio.model.PlaceSuggestionModel;
import com.selrovio.view.ButtonRegular;
import com.selrovio.view.CommonView;
import com.selrovio.view.EditTextRegular;
import com.selrovio.view.ShowDialoge;
import com.selrovio.view.TextViewBold;
import com.selrovio.view.TextViewRegular;
import com.selrovio.view.Toast;
import com.selrovio.volley.VolleyJsonBodyRequest;
import com.selrovio.volley.VolleyJsonMapRequest;
import com.selrovio.volley.VolleyResponseError;
import com.selrovio.volley.VolleyResponseListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.BufferedReader;
import java.io.File;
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
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for editing the member profile. LocationActivity delivers device fixes to
 * onLocationReceived. The activity is also the click listener for every tappable field, and
 * onClick switches on the view id.
 */
public class ActivityProfileEdit extends LocationActivity
        implements View.OnClickListener
{
    /** <h1>Local Constant</h1> */
    private static final int CAMERA_IMAGE_1 = 40;
    /**
     * Each camera code (40–43) and gallery code (50–53) stands for photo slot 1–4.
     * onActivityResult tests these codes in an if/else chain before the cropper's request code. A
     * clash with the cropper's code would therefore send crop results down the wrong branch.
     */
    private static final int CAMERA_IMAGE_2 = 41;
    private static final int CAMERA_IMAGE_3 = 42;
    private static final int CAMERA_IMAGE_4 = 43;
    private static final int GALLERY_IMAGE_1 = 50;
    private static final int GALLERY_IMAGE_2 = 51;
    private static final int GALLERY_IMAGE_3 = 52;
    private static final int GALLERY_IMAGE_4 = 53;
    /**
     * Request code for ActivityInterestEditor; its result replaces selectedInterestList.
     */
    private static final int CODE_INTEREST_SELECTION = 444;
    /** <h1>Local Variables</h1> */
    private Activity activity;
    /**
     * Both hold this activity and are set in onCreate. Anonymous listeners and dialogs use them
     * because inside those classes `this` is the listener.
     */
    private Context context;
    private ActionBar actionBar;
    /**
     * Starts as the session copy. loadUserDetails overwrites its profile fields from the server
     * and saves it back to the session. done() reads the id, email, password and social ids from
     * it.
     */
    private UserModel user;
    /**
     * Content uri of the single capture file. Every camera request code writes to the same file,
     * so this field is read again when any of them returns.
     */
    private Uri cameraImageUri;
    /**
     * Server-side file name per slot. An empty string marks an empty slot, and done() sends this
     * value when the slot has no local uri.
     */
    private String fileNameProfilePic1, fileNameProfilePic2, fileNameProfilePic3, fileNameProfilePic4;
    /**
     * Uri of a newly cropped local picture per slot. When non-null it takes priority over the file
     * name: done() uploads it as a File, and setAsDisplayImage shows it directly.
     */
    private Uri uriProfilePic1, uriProfilePic2, uriProfilePic3, uriProfilePic4;
    /**
     * Tap targets for the four slots; each opens the source dialog for its slot.
     */
    private ImageView imgBtnImage1,imgBtnImage2,imgBtnImage3, imgBtnImage4;
    private EditTextRegular txtName;
    private TextViewRegular txtAge, txtGender, txtLocation;
    private TextViewRegular txtChangePassword, txtEditInterestList, txtEditAboutMe;
    /**
     * Birth date sent by done(): the stored value, or yyyy-MM-dd from the date picker.
     */
    private String dob;
    private String location = "";
    /**
     * Slot (1–4) whose picture is currently in the cropper. It is set when a camera or gallery
     * result arrives and read when the crop result comes back. While it is 0 a crop result updates
     * no slot.
     */
    private int imagePositionIndicator = 0;
    /**
     * Coordinates submitted by done(). They start from the stored profile and are replaced by the
     * device place or by the details of a searched place.
     */
    private double longitude = 0, latitude = 0;
    /**
     * deviceLocation is null until a reverse-geocode reply with status OK arrives. currentLocation
     * holds whichever place the member last chose.
     */
    private PlaceSuggestionModel currentLocation, deviceLocation;
    /**
     * Set only by the date picker; done() submits the text of txtAge, not this field.
     */
    private int age;
    /**
     * Interests passed to the editor and submitted by done(). It is filled by loadSelectedInterest
     * and replaced by the editor's result.
     */
    private ArrayList<InterestModel> selectedInterestList;

    /**
     * Image views for slots 1–4; slot 1 is sent as the primary "image" key.
     */
    private SimpleDraweeView imgProfilePicture1,imgProfilePicture2,imgProfilePicture3,imgProfilePicture4;

    @Override
    protected void onLocationReceived(Location location)
    {
        if (location != null)
        {
            getAddressFromLatLong(location);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The order matters: views must be looked up before loadData writes into them, and the
        // interest list must exist before the editor can be opened.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        Print.page();

        context = this;
        activity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_edit_toolbar); // Attaching the layout to the toolbar object
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The title and home icon are hidden because the inflated custom layout supplies them.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Zero content insets let the custom layout span the whole toolbar width.
        toolbar.setContentInsetsAbsolute(0, 0);
        // Keeps the keyboard hidden when the screen opens, even though the name field can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Session copy of the user; its member id drives the detail and interest requests below.
        user = Session.getDetails(context);

        //------------------------------------------------------------------------------------------
        //	INITIALIZATIONS
        //------------------------------------------------------------------------------------------
        imgBtnImage1 = (ImageView) findViewById(R.id.profile_edit_imgBtnCameraImage1);
        imgBtnImage2 = (ImageView) findViewById(R.id.profile_edit_imgBtnCameraImage2);
        imgBtnImage3 = (ImageView) findViewById(R.id.profile_edit_imgBtnCameraImage3);
        imgBtnImage4 = (ImageView) findViewById(R.id.profile_edit_imgBtnCameraImage4);
        imgProfilePicture1 = (SimpleDraweeView) findViewById(R.id.profile_edit_imgProfilePicture1);
        imgProfilePicture2 = (SimpleDraweeView) findViewById(R.id.profile_edit_imgProfilePicture2);
        imgProfilePicture3 = (SimpleDraweeView) findViewById(R.id.profile_edit_imgProfilePicture3);
        imgProfilePicture4 = (SimpleDraweeView) findViewById(R.id.profile_edit_imgProfilePicture4);
        txtName = (EditTextRegular) findViewById(R.id.profile_edit_txtName);
        txtAge = (TextViewRegular) findViewById(R.id.profile_edit_txtAge);
        txtGender = (TextViewRegular) findViewById(R.id.profile_edit_txtGender);
        txtLocation = (TextViewRegular) findViewById(R.id.profile_edit_txtLocation);
        txtChangePassword = (TextViewRegular) findViewById(R.id.profile_edit_txtPassword);
        txtEditInterestList = (TextViewRegular) findViewById(R.id.profile_edit_txtInterests);
        txtEditAboutMe = (TextViewRegular) findViewById(R.id.profile_edit_txtAbout);
        // All of these views share onClick below, which picks the action by view id.
        imgBtnImage1.setOnClickListener(this);
        imgBtnImage2.setOnClickListener(this);
        imgBtnImage3.setOnClickListener(this);
        imgBtnImage4.setOnClickListener(this);
        txtAge.setOnClickListener(this);
        txtGender.setOnClickListener(this);
        txtLocation.setOnClickListener(this);
        txtChangePassword.setOnClickListener(this);
        txtEditInterestList.setOnClickListener(this);
        txtEditAboutMe.setOnClickListener(this);


        // Inflated without a parent; it only gets its parent when it is added to the toolbar at
        // the end of this block.
        View actionLayout = LayoutInflater.from(context).inflate(R.layout.custom_actionbar, null);
        TextViewBold actionBarTitle = (TextViewBold) actionLayout.findViewById(R.id.txtActionTitle);
        actionBarTitle.setText(getString(R.string.EditProfile));
        actionBarTitle.setVisibility(View.VISIBLE);
        ImageView actionBarHome = (ImageView) actionLayout.findViewById(R.id.imgActionHome);
        actionBarHome.setVisibility(View.VISIBLE);
        actionBarHome.setImageResource(R.drawable.ic_action_back);
        actionBarHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back closes the screen without submitting; unsaved edits are dropped.
                finish();
            }
        });
        TextViewRegular actionDone = (TextViewRegular) actionLayout.findViewById(R.id.txtActionText);
        actionDone.setVisibility(View.VISIBLE);
        actionDone.setText(R.string.DONE);
        actionDone.setTextColor(getResources().getColor(R.color.app_pink));
        actionDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // DONE validates the form and submits it; the screen only closes after the server
                // confirms.
                done();
            }
        });
        toolbar.addView(actionLayout);

        // Created empty so the interest editor can open before the server list arrives.
        // loadSelectedInterest replaces it later.
        selectedInterestList = new ArrayList<>();

        //------------------------------------------------------------------------------------------
        //	LOAD DATA
        //------------------------------------------------------------------------------------------
        loadData();
        // Asynchronous. The session values are already on screen; when the reply arrives, loadData
        // runs again and writes the server values over the views.
        loadUserDetails(user.getMember_id());
    }

    /**
     * Empties one slot by clearing the view, setting the name to "" and the uri to null, so done()
     * sends an empty string for that key. Positions outside 1–4 change nothing.
     */
    private void deletePhoto(int position)
    {
        switch (position)
        {
            case 1:
                imgProfilePicture1.setImageURI((Uri) null);
                fileNameProfilePic1 = "";
                uriProfilePic1 = null;
                break;
            case 2:
                imgProfilePicture2.setImageURI((Uri) null);
                fileNameProfilePic2 = "";
                uriProfilePic2 = null;
                break;
            case 3:
                imgProfilePicture3.setImageURI((Uri) null);
                fileNameProfilePic3 = "";
                uriProfilePic3 = null;
                break;
            case 4:
                imgProfilePicture4.setImageURI((Uri) null);
                fileNameProfilePic4 = "";
                uriProfilePic4 = null;
                break;
        }
    }

    @SuppressLint("InlinedApi")
    private void chooseImageByGallery(final int code)
    {
        String permissions[] = { Manifest.permission.READ_EXTERNAL_STORAGE };
        checkPermissionStatus(permissions, new BaseActivity.PermissionListener()
        {
            @Override
            public void onPermissionGranted()
            {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, code);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissionList)
            {
                Toast.showLong(context, "Permission not granted for accessing Gallery");
            }
        });

    }

    /**
     * Needs both storage and camera permissions. The camera is told to write into a fixed file at
     * the root of external storage, so each capture overwrites the previous one. The authority
     * string must match the FileProvider declared for the app, or getUriForFile throws.
     */
    private void chooseImageByCamera(final int code)
    {
        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
        checkPermissionStatus(permissions, new BaseActivity.PermissionListener()
        {
            @Override
            public void onPermissionGranted()
            {
                final File profilePictureFile = new File(Environment.
                        getExternalStorageDirectory(), "luvtuch_camera.jpg");
                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraImageUri = FileProvider.getUriForFile
                        (activity,	"com.selrovio.luvtuch.provider", profilePictureFile);
                // With EXTRA_OUTPUT set, the picture goes to that uri; onActivityResult crops
                // cameraImageUri instead of reading the returned intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(intent, code);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissionList)
            {
                Toast.showLong(context, "Permission not granted for capturing");
            }
        });
    }

    /**
     * Swaps a slot's name and uri with slot 1, so the chosen photo becomes the primary "image"
     * sent by done(). Each swapped view then shows its local uri if it has one, else image_url
     * plus the file name. Example: slot 1 holds server file "a.jpg" and slot 3 a local crop; after
     * setAsDisplayImage(3), view 1 shows the crop and view 3 loads image_url + "a.jpg". Positions
     * 1 and other values do nothing.
     */
    private void setAsDisplayImage(int position)
    {
        switch (position)
        {
            case 2:
                String tempPath = fileNameProfilePic2;
                Uri tempUri = uriProfilePic2;
                fileNameProfilePic2 = fileNameProfilePic1;
                uriProfilePic2 = uriProfilePic1;
                fileNameProfilePic1 = tempPath;
                uriProfilePic1 = tempUri;

                if (uriProfilePic1 != null)
                {
                    imgProfilePicture1.setImageURI(uriProfilePic1);
                }
                else
                {
                    imgProfilePicture1.setImageURI(Uri.parse(user.getImage_url() + fileNameProfilePic1));
                }
                if (uriProfilePic2 != null)
                {
                    imgProfilePicture2.setImageURI(uriProfilePic2);
                }
                else
                {
                    imgProfilePicture2.setImageURI(Uri.parse(user.getImage_url() + fileNameProfilePic2));
                }
                break;
            case 3:
                tempPath = fileNameProfilePic3;
                tempUri = uriProfilePic3;
                fileNameProfilePic3 = fileNameProfilePic1;
                uriProfilePic3 = uriProfilePic1;
                fileNameProfilePic1 = tempPath;
                uriProfilePic1 = tempUri;

                if (uriProfilePic1 != null)
                {
                    imgProfilePicture1.setImageURI(uriProfilePic1);
                }
                else
                {
                    imgProfilePicture1.setImageURI(Uri.parse(user.getImage_url() + fileNameProfilePic1));
                }
                if (uriProfilePic3 != null)
                {
                    imgProfilePicture3.setImageURI(uriProfilePic3);
                }
                else
                {
                    imgProfilePicture3.setImageURI(Uri.parse(user.getImage_url() + fileNameProfilePic3));
                }
                break;
            case 4:
                tempPath = fileNameProfilePic4;
                tempUri = uriProfilePic4;
                fileNameProfilePic4 = fileNameProfilePic1;
                uriProfilePic4 = uriProfilePic1;
                fileNameProfilePic1 = tempPath;
                uriProfilePic1 = tempUri;

                if (uriProfilePic1 != null)
                {
                    imgProfilePicture1.setImageURI(uriProfilePic1);
                }
                else
                {
                    imgProfilePicture1.setImageURI(Uri.parse(user.getImage_url() + fileNameProfilePic1));
                }
                if (uriProfilePic4 != null)
                {
                    imgProfilePicture4.setImageURI(uriProfilePic4);
                }
                else
                {
                    imgProfilePicture4.setImageURI(Uri.parse(user.getImage_url() + fileNameProfilePic4));
                }
                break;
        }
    }

    /**
     * Copies the user model into the views and the slot fields. It runs once from onCreate with
     * the session copy and again after the server details arrive.
     */
    private void loadData()
    {
        // Sets the name only when one is stored; otherwise the field keeps its current content.
        if (!user.getFirst_name().equals(""))
        {
            txtName.setText(user.getFirst_name());
        }
        dob = user.getDob();
        // The age is shown as stored and is not recomputed from dob; only the date picker
        // recalculates it.
        txtAge.setText(Integer.toString(user.getAge()));
        txtGender.setText(user.getGender());
        txtLocation.setText(user.getLocation());
        txtEditAboutMe.setText(user.getAbout_me());

        // Seeded from the profile so done() resends the same coordinates when the location is not
        // edited.
        latitude = user.getLatitude();
        longitude = user.getLongitude();

        // Puts the cursor after the existing name.
        txtName.setSelection(txtName.getText().toString().length());

        // A slot is filled only when both the base image url and that slot's file name are
        // non-empty; the name alone is kept for done(), and the full url only feeds the view. When
        // the slot is filled, its local uri field is left as it was.
        if (!user.getImage_url().equals("") && !user.getImage().equals(""))
        {
            fileNameProfilePic1 = user.getImage();
            String url = user.getImage_url() + user.getImage();
            Uri imageUri = Uri.parse(url);
            imgProfilePicture1.setImageURI(imageUri);
        }
        else
        {
            fileNameProfilePic1 = "";
            uriProfilePic1 = null;
        }

        if (!user.getImage_url().equals("") && !user.getImage2().equals(""))
        {
            fileNameProfilePic2 = user.getImage2();
            String url = user.getImage_url() + user.getImage2();
            Uri imageUri = Uri.parse(url);
            imgProfilePicture2.setImageURI(imageUri);
        }
        else
        {
            fileNameProfilePic2 = "";
            uriProfilePic2 = null;
        }

        if (!user.getImage_url().equals("") && !user.getImage3().equals(""))
        {
            fileNameProfilePic3 = user.getImage3();
            String url = user.getImage_url() + user.getImage3();
            Uri imageUri = Uri.parse(url);
            imgProfilePicture3.setImageURI(imageUri);
        }
        else
        {
            fileNameProfilePic3 = "";
            uriProfilePic3 = null;
        }

        if (!user.getImage_url().equals("") && !user.getImage4().equals(""))
        {
            fileNameProfilePic4 = user.getImage4();
            String url = user.getImage_url() + user.getImage4();
            Uri imageUri = Uri.parse(url);
            imgProfilePicture4.setImageURI(imageUri);
        }
        else
        {
            fileNameProfilePic4 = "";
            uriProfilePic4 = null;
        }
    }

    @Override
    public void onClick(View view)
    {
        // Photo dialogs match the tapped label against string resources rather than by index. The
        // labels offered and the labels compared must therefore come from the same resources.
        // Cancel matches no branch and does nothing.
        switch(view.getId())
        {
            case R.id.profile_edit_imgBtnCameraImage1:
                // Slot 1 offers no "set as display photo" entry because it already is the display
                // photo.
                CommonView.showCustomDialog(
                        activity,
                        getResources().getString(R.string.select_photo_source),
                        new CommonView.DialogClickListener()
                        {
                            @Override
                            public void onClick(int index, String text)
                            {
                                if (text.equals(getResources().getString(R.string.camera)))
                                {
                                    chooseImageByCamera(CAMERA_IMAGE_1);
                                }
                                else if (text.equals(getResources().getString(R.string.gallery)))
                                {
                                    chooseImageByGallery(GALLERY_IMAGE_1);
                                }
                                else if (text.equals(getResources().getString(R.string.remove)))
                                {
                                    deletePhoto(1);
                                }
                            }
                        },
                        getResources().getString(R.string.camera),
                        getResources().getString(R.string.gallery),
                        getResources().getString(R.string.remove),
                        getResources().getString(R.string.cancel)
                );
                break;
            case R.id.profile_edit_imgBtnCameraImage2:
                CommonView.showCustomDialog(
                        activity,
                        getResources().getString(R.string.select_photo_source),
                        new CommonView.DialogClickListener()
                        {
                            @Override
                            public void onClick(int index, String text)
                            {
                                // "Set as display photo" swaps this slot with slot 1.
                                if (text.equals(getResources().getString(R.string.set_as_Display_Photo)))
                                {
                                    setAsDisplayImage(2);
                                }
                                else if (text.equals(getResources().getString(R.string.camera)))
                                {
                                    chooseImageByCamera(CAMERA_IMAGE_2);
                                }
                                else if (text.equals(getResources().getString(R.string.gallery)))
                                {
                                    chooseImageByGallery(GALLERY_IMAGE_2);
                                }
                                else if (text.equals(getResources().getString(R.string.remove)))
                                {
                                    deletePhoto(2);
                                }
                            }
                        },
                        getResources().getString(R.string.set_as_Display_Photo),
                        getResources().getString(R.string.camera),
                        getResources().getString(R.string.gallery),
                        getResources().getString(R.string.remove),
                        getResources().getString(R.string.cancel)
                );
                break;
            case R.id.profile_edit_imgBtnCameraImage3:
                CommonView.showCustomDialog(
                        activity,
                        getResources().getString(R.string.select_photo_source),
                        new CommonView.DialogClickListener()
                        {
                            @Override
                            public void onClick(int index, String text)
                            {
                                if (text.equals(getResources().getString(R.string.set_as_Display_Photo)))
                                {
                                    setAsDisplayImage(3);
                                }
                                else if (text.equals(getResources().getString(R.string.camera)))
                                {
                                    chooseImageByCamera(CAMERA_IMAGE_3);
                                }
                                else if (text.equals(getResources().getString(R.string.gallery)))
                                {
                                    chooseImageByGallery(GALLERY_IMAGE_3);
                                }
                                else if (text.equals(getResources().getString(R.string.remove)))
                                {
                                    deletePhoto(3);
                                }
                            }
                        },
                        getResources().getString(R.string.set_as_Display_Photo),
                        getResources().getString(R.string.camera),
                        getResources().getString(R.string.gallery),
                        getResources().getString(R.string.remove),
                        getResources().getString(R.string.cancel)
                );
                break;
            case R.id.profile_edit_imgBtnCameraImage4:
                CommonView.showCustomDialog(
                        activity,
                        getResources().getString(R.string.select_photo_source),
                        new CommonView.DialogClickListener()
                        {
                            @Override
                            public void onClick(int index, String text)
                            {
                                if (text.equals(getResources().getString(R.string.set_as_Display_Photo)))
                                {
                                    setAsDisplayImage(4);
                                }
                                else if (text.equals(getResources().getString(R.string.camera)))
                                {
                                    chooseImageByCamera(CAMERA_IMAGE_4);
                                }
                                else if (text.equals(getResources().getString(R.string.gallery)))
                                {
                                    chooseImageByGallery(GALLERY_IMAGE_4);
                                }
                                else if (text.equals(getResources().getString(R.string.remove)))
                                {
                                    deletePhoto(4);
                                }
                            }
                        },
                        getResources().getString(R.string.set_as_Display_Photo),
                        getResources().getString(R.string.camera),
                        getResources().getString(R.string.gallery),
                        getResources().getString(R.string.remove),
                        getResources().getString(R.string.cancel)
                );
                break;
            case R.id.profile_edit_txtAge:
                // The picker opens on the date exactly MINIMUM_AGE years ago, which is also its
                // latest selectable date; the earliest is MAXIMUM_AGE years ago. With a minimum of
                // 18, for example, no birth date later than today 18 years back can be picked.
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.add(Calendar.YEAR, -Config.MINIMUM_AGE);
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener()
                        {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
                            {
                                // Pads month and day to two digits: year 1990, monthOfYear 2, day
                                // 5 gives "1990-03-05".
                                NumberFormat f = new DecimalFormat("00");
                                // monthOfYear is zero-based
                                dob = year + "-" + f.format(monthOfYear + 1) + "-" + f.format(dayOfMonth);
                                // Common.getAge receives the picker's zero-based month unchanged.
                                age = Common.getAge(year, monthOfYear, dayOfMonth);
                                txtAge.setText(Integer.toString(age));
                            }
                        },
                        currentCalendar.get(Calendar.YEAR),
                        currentCalendar.get(Calendar.MONTH),
                        currentCalendar.get(Calendar.DAY_OF_MONTH)
                );
                Calendar minimumCalendar = Calendar.getInstance();
                minimumCalendar.add(Calendar.YEAR, -Config.MAXIMUM_AGE);
                dpd.setMaxDate(currentCalendar);
                dpd.setMinDate(minimumCalendar);
                dpd.show(getFragmentManager(), "DatePickerDialog");
                break;
            case R.id.profile_edit_txtGender:
                // Passes the shown text so the dialog can preselect the current gender.
                dialogGenderSelection(txtGender.getText().toString());
                break;
            case R.id.profile_edit_txtLocation:
                dialogLocationTypeSelection();
                break;
            case R.id.profile_edit_txtPassword:
                dialogChangePassword();
                break;
            case R.id.profile_edit_txtInterests:
                Intent interestIntent = new Intent(context, ActivityInterestEditor.class);
                // The current selection travels as a Serializable extra. The editor's list comes
                // back under INTERESTS_SELECTED.
                interestIntent.putExtra("INTERESTS", selectedInterestList);
                startActivityForResult(interestIntent, CODE_INTEREST_SELECTION);
                break;
            case R.id.profile_edit_txtAbout:
                dialogAboutMe(txtEditAboutMe);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Print.e(requestCode);
        Print.e(resultCode);
        if (requestCode == GALLERY_IMAGE_1)
        {
            imagePositionIndicator = 1;
            if (resultCode == Activity.RESULT_OK)
            {
                // For gallery picks the chosen image arrives as the intent's data uri.
                Uri imageUri = data.getData();
                CropImage.activity(imageUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1, 1)
                        .start(this);
            }
        }
        else if (requestCode == GALLERY_IMAGE_2)
        {
            imagePositionIndicator = 2;
            if (resultCode == Activity.RESULT_OK)
            {
                Uri imageUri = data.getData();
                CropImage.activity(imageUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1, 1)
                        .start(this);
            }
        }
        else if (requestCode == GALLERY_IMAGE_3)
        {
            imagePositionIndicator = 3;
            if (resultCode == Activity.RESULT_OK)
            {
                Uri imageUri = data.getData();
                CropImage.activity(imageUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1, 1)
                        .start(this);
            }
        }
        else if (requestCode == GALLERY_IMAGE_4)
        {
            imagePositionIndicator = 4;
            if (resultCode == Activity.RESULT_OK)
            {
                Uri imageUri = data.getData();
                CropImage.activity(imageUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1, 1)
                        .start(this);
            }
        }
        else if (requestCode == CAMERA_IMAGE_1)
        {
            imagePositionIndicator = 1;
            if (resultCode == Activity.RESULT_OK)
            {
                // The camera wrote into the file behind cameraImageUri, so that uri is cropped.
                CropImage.activity(cameraImageUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1, 1)
                        .start(this);
            }
        }
        else if (requestCode == CAMERA_IMAGE_2)
        {
            imagePositionIndicator = 2;
            if (resultCode == Activity.RESULT_OK)
            {
                CropImage.activity(cameraImageUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1, 1)
                        .start(this);
            }
        }
        else if (requestCode == CAMERA_IMAGE_3)
        {
            imagePositionIndicator = 3;
            if (resultCode == Activity.RESULT_OK)
            {
                CropImage.activity(cameraImageUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1, 1)
                        .start(this);
            }
        }
        else if (requestCode == CAMERA_IMAGE_4)
        {
            imagePositionIndicator = 4;
            if (resultCode == Activity.RESULT_OK)
            {
                CropImage.activity(cameraImageUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1, 1)
                        .start(this);
            }
        }
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            // Reads the cropper's output, either a uri or an error, from the returned intent.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if(resultCode == Activity.RESULT_OK)
            {
                try
                {
                    if (imagePositionIndicator == 1)
                    {
                        // The uri is stored before the stream is opened, so if decoding throws,
                        // the slot still holds it and done() would still send it as a File.
                        uriProfilePic1 = result.getUri();
                        InputStream imageStream = getContentResolver().openInputStream(uriProfilePic1);
                        Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        imgProfilePicture1.setImageBitmap(selectedImage);
                    }
                    else if (imagePositionIndicator == 2)
                    {
                        uriProfilePic2 = result.getUri();
                        InputStream imageStream = getContentResolver().openInputStream(uriProfilePic2);
                        Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        imgProfilePicture2.setImageBitmap(selectedImage);
                    }
                    else if (imagePositionIndicator == 3)
                    {
                        uriProfilePic3 = result.getUri();
                        InputStream imageStream = getContentResolver().openInputStream(uriProfilePic3);
                        Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        imgProfilePicture3.setImageBitmap(selectedImage);
                    }
                    else if (imagePositionIndicator == 4)
                    {
                        uriProfilePic4 = result.getUri();
                        InputStream imageStream = getContentResolver().openInputStream(uriProfilePic4);
                        Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        imgProfilePicture4.setImageBitmap(selectedImage);
                    }
                }
                catch (IOException e)
                {
                    Print.exception(e);
                }
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                Print.exception(result.getError());
            }
        }
        else if(requestCode == CODE_INTEREST_SELECTION)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // Only an OK result replaces the list; a cancelled editor leaves the earlier
                // selection.
                selectedInterestList = (ArrayList<InterestModel>) data.getSerializableExtra("INTERESTS_SELECTED");
            }
        }
    }

    /**
     * Non-cancelable gender picker that writes the choice straight into txtGender and closes on
     * the first checked change.
     */
    private void dialogGenderSelection(String currentGender)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_gender);
        dialog.setCancelable(false);

        RadioGroup rgGender = (RadioGroup) dialog.findViewById(R.id.dialog_gender_rgGender);
        // The preselection compares case-insensitively. It runs before the listener is attached,
        // so it does not close the dialog at once.
        if (currentGender.toLowerCase().equals("male"))
        {
            rgGender.check(R.id.dialog_gender_rbMale);
        }
        else if (currentGender.toLowerCase().equals("female"))
        {
            rgGender.check(R.id.dialog_gender_rbFemale);
        }
        else if (currentGender.toLowerCase().equals("other"))
        {
            rgGender.check(R.id.dialog_gender_rbOther);
        }
        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id)
            {
                if (id == R.id.dialog_gender_rbMale)
                {
                    txtGender.setText("Male");
                }
                else if (id == R.id.dialog_gender_rbFemale)
                {
                    txtGender.setText("Female");
                }
                else if (id == R.id.dialog_gender_rbOther)
                {
                    txtGender.setText("Other");
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Non-cancelable chooser between the device's place and a searched place; it dismisses itself
     * after any selection.
     */
    private void dialogLocationTypeSelection()
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_location_type);
        dialog.setCancelable(false);
        RadioGroup rgLocationMode = (RadioGroup) dialog.findViewById(R.id.dialog_location_type_rgLocationType);
        rgLocationMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id)
            {
                // deviceLocation stays null until a reverse-geocode reply with status OK has
                // arrived, so "current" can be unavailable right after the screen opens.
                if (id == R.id.dialog_location_type_rbCurrent && deviceLocation == null)
                {
                    ShowDialoge.message(context, "Your device's location not available");
                }
                else if (id == R.id.dialog_location_type_rbCurrent)
                {
                    // Takes the geocoded device place whole, with its display address and
                    // coordinates, for done() to submit.
                    currentLocation = deviceLocation;
                    txtLocation.setText(currentLocation.getDisplayAddress());
                    latitude = currentLocation.getLatitude();
                    longitude = currentLocation.getLongitude();
                }
                else if (id == R.id.dialog_location_type_rbOther)
                {
                    // Opens the search dialog; that dialog's selection sets the text at once and
                    // fetches coordinates later.
                    dialogLocationSearch();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Dialog that changes the password on the server and, on success, in the session. done()
     * resends user.getPassword(), so updating the model keeps the two in step.
     */
    private void dialogChangePassword()
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_password);
        dialog.setCancelable(false);
        final EditTextRegular txtCurrentPassword = (EditTextRegular) dialog.findViewById(R.id.dialog_change_password_txtCurrentPassword);
        final EditTextRegular txtNewPassword = (EditTextRegular) dialog.findViewById(R.id.dialog_change_password_txtNewPassword1);
        final EditTextRegular txtConfirmNewPassword = (EditTextRegular) dialog.findViewById(R.id.dialog_change_password_txtNewPassword2);
        ButtonRegular btnSubmit = (ButtonRegular) dialog.findViewById(R.id.dialog_change_password_btnDone);
        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only the current and the new password go through Validate.password; the
                // confirmation is only compared with the new one, and must match it exactly.
                if (Validate.password(txtCurrentPassword) && Validate.password(txtNewPassword))
                {
                    if (txtNewPassword.getText().toString().equals(txtConfirmNewPassword.getText().toString()))
                    {
                        try
                        {
                            JSONObject jRequest = new JSONObject();
                            JSONObject jParams = new JSONObject();
                            jParams.put("member_id", user.getMember_id());
                            jParams.put("old_password", txtCurrentPassword.getText().toString());
                            jParams.put("new_password", txtNewPassword.getText().toString());
                            jRequest.put("parameters", jParams);
                            jRequest.put("function", "change_password");
                            jRequest.put("token", "");
                            VolleyJsonBodyRequest.execute(activity, "https://api.example/interest/", jRequest, true, new VolleyResponseListener()
                            {
                                    @Override
                                    public void onResponse(JSONObject response)
                                    {
                                        try
                                        {
                                            // Status 1 means changed: the model and session get
                                            // the new password and the dialog closes. Otherwise
                                            // the dialog stays open so the member can retry.
                                            if (response.getInt("status") == 1)
                                            {
                                                user.setPassword(txtNewPassword.getText().toString());
                                                Session.save(context, user);
                                                dialog.dismiss();
                                            }
                                            // The server's message is shown on success and on
                                            // failure.
                                            Toast.showLong(context, response.getString("message"));
                                        }
                                        catch (JSONException e)
                                        {
                                            Print.exception(e);
                                            ShowDialoge.somethinWentWrong(context);
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyResponseError error)
                                    {
                                        // On a network or server error the dialog stays open and a
                                        // titled error dialog appears above it.
                                        ShowDialoge.titledMessage(context, error.getTitle(), error.getMessage());
                                    }
                            });
                        }
                        catch (JSONException e)
                        {
                            Print.exception(e);
                            ShowDialoge.somethinWentWrong(context);
                        }
                    }
                    else
                    {
                        Toast.showLong(context, "Password doesn't match");
                    }
                }
            }
        });
        ImageView btnClose = (ImageView) dialog.findViewById(R.id.dialog_change_password_btnClose);
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Edits a copy of the about text. Only Done writes it back to the passed view, and the close
     * button discards it. The text reaches the server only through done().
     */
    private void dialogAboutMe(final TextView txtAbout)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_about_me);
        dialog.setCancelable(false);
        final EditTextRegular txtAboutMe = (EditTextRegular) dialog.findViewById(R.id.dialog_about_me_txtAboutMe);
        // Opens with the current text, cursor at the end.
        txtAboutMe.setText(txtAbout.getText());
        txtAboutMe.setSelection(txtAboutMe.getText().toString().length());
        ButtonRegular btnSubmit = (ButtonRegular) dialog.findViewById(R.id.dialog_about_me_btnDone);
        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String about_me = txtAboutMe.getText().toString();
                txtAbout.setText(about_me);
                dialog.dismiss();
            }
        });
        ImageView btnClose = (ImageView) dialog.findViewById(R.id.dialog_about_me_btnClose);
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Cancelable place search that shows city suggestions as the member types. Picking one sets
     * the location text and starts a lookup of its coordinates.
     */
    private void dialogLocationSearch()
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_location_search);
        EditTextRegular txtSearchLocation = (EditTextRegular) dialog.findViewById(R.id.dialog_location_search_txtLocation);
        final ListView lvLocation = (ListView) dialog.findViewById(R.id.dialog_location_search_lvLocation);
        txtSearchLocation.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {

            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }
            @Override
            public void afterTextChanged(Editable editable)
            {
                // Searches start from four characters: "abc" sends nothing, "abcd" sends a
                // request. Every further keystroke starts another task. Earlier tasks are not
                // cancelled, so whichever finishes last fills the list.
                if (editable.toString().length() > 3)
                {
                    AsyncTask<String, Void, ArrayList<PlaceSuggestionModel>> placeSearchTask = new AsyncTask<String, Void, ArrayList<PlaceSuggestionModel>>()
                    {
                        @Override
                        protected ArrayList<PlaceSuggestionModel> doInBackground(String... args)
                        {
                            ArrayList<PlaceSuggestionModel> searchPlaceList = new ArrayList<>();
                            try
                            {
                                // The autocomplete request is limited to cities in English, and
                                // the typed text is URL-encoded so spaces and symbols survive.
                                URL googlePlaces = new URL(
                                        "https://maps.googleapis.com/maps/api/place/autocomplete/json?" +
                                                "input=" + URLEncoder.encode(args[0].toString(), "UTF-8") +
                                                "&sensor=false&language=en&types=(cities)&key=YOUR_GOOGLE_API_KEY");
                                URLConnection tc = googlePlaces.openConnection();
                                BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream()));
                                StringBuffer sb = new StringBuffer();
                                String line;
                                // Reads the whole response body into one string before parsing it.
                                while ((line = in.readLine()) != null)
                                {
                                    sb.append(line);
                                }
                                in.close();
                                JSONObject result = new JSONObject(sb.toString());
                                // Any status other than OK, such as no results, yields an empty
                                // list. Any exception in the request or the parsing also returns
                                // the list built so far, and the exception is logged.
                                if (result.getString("status").equals("OK"))
                                {
                                    JSONArray placeJArray = new JSONArray(result.getString("predictions"));
                                    searchPlaceList = new ArrayList<>();
                                    for (int i = 0; i < placeJArray.length(); i++)
                                    {
                                        JSONObject placeJObject = placeJArray.getJSONObject(i);
                                        PlaceSuggestionModel placeModel = new PlaceSuggestionModel();
                                        placeModel.setId(placeJObject.getString("place_id"));
                                        // The prediction's description serves as both the full and
                                        // the displayed address.
                                        placeModel.setFullAddress(placeJObject.getString("description"));
                                        placeModel.setDisplayAddress(placeJObject.getString("description"));
                                        searchPlaceList.add(placeModel);
                                    }
                                }
                                return searchPlaceList;
                            }
                            catch (Exception e)
                            {
                                Print.exception(e);
                            }
                            return searchPlaceList;
                        }
                        @Override
                        protected void onPostExecute(ArrayList<PlaceSuggestionModel> result)
                        {
                            // A new adapter replaces the old one on each completed search; an
                            // empty result clears the list.
                            PlaceSuggestionListAdapter adapter = new PlaceSuggestionListAdapter(
                                    ActivityProfileEdit.this,
                                    result);
                            lvLocation.setAdapter(adapter);
                        }
                    };
                    placeSearchTask.execute(editable.toString());
                }
            }
        });
        lvLocation.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // The text is updated at once, but the coordinates only change when the details
                // reply arrives. If that lookup fails, latitude and longitude keep their previous
                // values.
                currentLocation = ((PlaceSuggestionListAdapter) lvLocation.getAdapter()).getItem(position);
                txtLocation.setText(currentLocation.getDisplayAddress());
                getLatLongFromPlaceId(currentLocation.getId());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Resolves a place id to coordinates with the place details endpoint. latitude and longitude
     * change only when result, geometry and location are all present; otherwise they are left
     * untouched.
     */
    private void getLatLongFromPlaceId(String place_id)
    {
        try
        {
            String url = "https://maps.googleapis.com/maps/api/place/details/json?sensor=false&" +
                    "placeid=" + URLEncoder.encode(place_id, "UTF-8") +
                    "&types=(cities)&key=YOUR_GOOGLE_API_KEY";
            // Empty JSON body; all parameters travel in the query string.
            JSONObject jRequest = new JSONObject();
            VolleyJsonBodyRequest.execute(activity, url, jRequest, false, new VolleyResponseListener()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    try
                    {
                        if (response.getString("status").equals("OK"))
                        {
                            if (response.has("result"))
                            {
                                JSONObject resultJObject = response.getJSONObject("result");
                                if (resultJObject.has("geometry"))
                                {
                                    JSONObject geometryJObject = resultJObject.getJSONObject("geometry");
                                    if (geometryJObject.has("location"))
                                    {
                                        JSONObject locationJObject = geometryJObject.getJSONObject("location");
                                        // These fields feed done() directly; currentLocation's own
                                        // coordinates stay as the suggestion left them.
                                        latitude = locationJObject.getDouble("lat");
                                        longitude = locationJObject.getDouble("lng");
                                        Print.e("Place:" + latitude + "," + longitude);
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Print.exception(e);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error)
                {
                    // Failures are only logged; the location text already shows the chosen place.
                    Print.exception(error.getDetails());
                }
            });
        }
        catch (Exception e)
        {
            Print.exception(e);
        }
    }

    /**
     * Fetches the member's profile with the getUserDetails function. On a true status it copies
     * the details into the user model, refreshes the views, starts the interest request and saves
     * the model to the session. Fields not in the reply, such as email or password, keep their
     * session values.
     */
    private void loadUserDetails(final int member_id)
    {
        try
        {
            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(member_id));
            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "getUserDetails");
            jRequest.put("token", "");
            VolleyJsonBodyRequest.execute(activity, "https://api.example/client/", jRequest, true, new VolleyResponseListener()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    try
                    {
                        // A false status is ignored silently; the session values stay on screen.
                        if (response.getBoolean("status"))
                        {
                            JSONObject jDetails = response.getJSONObject("details");
                            // Guards against a missing session user so the setters below have a
                            // model to fill.
                            if (user == null)
                            {
                                user = new UserModel();
                            }
                            // Each getter throws if its key is missing. The catch below then
                            // reports the error, but setters already applied stay in the model,
                            // which is not saved.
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
                            // Refreshes the views from the updated model, including the slot names
                            // and coordinates.
                            loadData();
                            // loading interest

                            loadSelectedInterest(member_id);

                            // Saved so other screens read the refreshed profile.
                            Session.save(context, user);

                            loadData();
                        }
                    }
                    catch (JSONException e)
                    {
                        Print.exception(e);
                        ShowDialoge.somethinWentWrong(context);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error)
                {
                    ShowDialoge.titledMessage(context, error.getTitle(), error.getMessage());
                }
            });
        }
        catch (JSONException e)
        {
            Print.exception(e);
            ShowDialoge.somethinWentWrong(context);
        }
    }

    /**
     * Fetches the member's current interests and rebuilds selectedInterestList from them, marking
     * each one selected so the editor starts with them checked.
     */
    private void loadSelectedInterest(int member_id)
    {
        try
        {
            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(member_id));
            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "getSelectedInterests");
            jRequest.put("token", "");
            VolleyJsonBodyRequest.execute(activity, "https://api.example/client/", jRequest, true, new VolleyResponseListener()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    // The list is reset before parsing, so a failure partway leaves only the
                    // interests parsed before it.
                    selectedInterestList = new ArrayList<>();
                    try
                    {
                        JSONArray interestJArray = response.getJSONArray("details");
                        for (int i = 0; i < interestJArray.length(); i++)
                        {
                            JSONObject interestJObject = interestJArray.getJSONObject(i);
                            InterestModel interestModel = new InterestModel();
                            interestModel.setId(interestJObject.getInt("interest_id"));
                            interestModel.setName(interestJObject.getString("title"));
                            interestModel.setSelected(true);
                            selectedInterestList.add(interestModel);
                        }
                    }
                    catch (JSONException e)
                    {
                        Print.exception(e);
                        ShowDialoge.somethinWentWrong(context);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error)
                {
                    ShowDialoge.titledMessage(context, error.getTitle(), error.getMessage());
                }
            });
        }
        catch (JSONException e)
        {
            Print.exception(e);
            ShowDialoge.somethinWentWrong(context);
        }
    }

    /**
     * Validates name, age and gender in that order. && stops at the first failure, so later checks
     * do not run. It then submits the whole profile as a map of parameters. Values are Strings,
     * except that a slot with a new local crop carries a File.
     */
    private void done()
    {
        if (Validate.username(txtName) &&
                Validate.age(context, txtAge) &&
                Validate.gender(context, txtGender))
        {
            if (!txtLocation.getText().equals(""))
            {
                Map<String, Object> params = new HashMap<>();
                params.put("member_id", Integer.toString(user.getMember_id()));
                params.put("first_name", txtName.getText().toString());
                params.put("last_name", "");
                params.put("email", user.getEmail());
                params.put("phone", "");
                params.put("device_token", Session.getGcmDeviceID(context));
                params.put("username", user.getUsername());
                // The password comes from the model, which the change-password dialog keeps
                // updated.
                params.put("password", user.getPassword());
                params.put("age", txtAge.getText().toString());
                // Either the stored birth date or the one picked this session, as yyyy-MM-dd.
                params.put("dob", dob);
                params.put("gender", txtGender.getText().toString());
                params.put("facebook_id", user.getFacebook_id());
                params.put("instagram_id", user.getInstagram_id());
                // escapeJava turns quotes, backslashes and line breaks into escape sequences; a
                // typed line break is sent as the two characters backslash and n.
                params.put("about_me", StringEscapeUtils.escapeJava(txtEditAboutMe.getText().toString()));
                params.put("reg_type", user.getReg_type());
                params.put("location", txtLocation.getText().toString());
                // Whatever coordinates were set last: the profile's, the device place's or the
                // place details'.
                params.put("latitude", Double.toString(latitude));
                params.put("longitude", Double.toString(longitude));
                params.put("interests", Common.StringArrayListToCommaSeparated(selectedInterestList));
                //----------------------------------------------------------------------------------
                if (uriProfilePic1 != null)
                {
                    params.put("image", new File(uriProfilePic1.getPath()));
                }
                else
                {
                    params.put("image", fileNameProfilePic1);
                }
                //----------------------------------------------------------------------------------
                if (uriProfilePic2 != null)
                {
                    params.put("image2", new File(uriProfilePic2.getPath()));
                }
                else
                {
                    params.put("image2", fileNameProfilePic2);
                }
                //----------------------------------------------------------------------------------
                if (uriProfilePic3 != null)
                {
                    params.put("image3", new File(uriProfilePic3.getPath()));
                }
                else
                {
                    params.put("image3", fileNameProfilePic3);
                }
                //----------------------------------------------------------------------------------
                if (uriProfilePic4 != null)
                {
                    params.put("image4", new File(uriProfilePic4.getPath()));
                }
                else
                {
                    params.put("image4", fileNameProfilePic4);
                }
                //----------------------------------------------------------------------------------
                VolleyJsonMapRequest.execute(
                        activity,
                        "https://api.example/client/register/",
                        true,
                        params,
                        new VolleyResponseListener()
                        {
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                try
                                {
                                    // On a true status a dialog shows the server message, and its
                                    // OK button closes the screen. On a false status only the
                                    // message is shown and editing continues.
                                    if (response.getBoolean("status"))
                                    {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setMessage(response.getString("message"));
                                        builder.setPositiveButton(
                                                context.getResources().getString(R.string.OK),
                                                new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id)
                                                    {
                                                        finish();
                                                    }
                                                }
                                        );
                                        builder.create();
                                        builder.show();
                                    }
                                    else
                                    {
                                        ShowDialoge.message(context, response.getString("message"));
                                    }
                                }
                                catch (JSONException e)
                                {
                                    Print.exception(e);
                                    ShowDialoge.somethinWentWrong(context);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyResponseError error)
                            {
                                // Network and server errors keep the screen open so the member can
                                // retry.
                                ShowDialoge.titledMessage(context, error.getTitle(), error.getMessage());
                            }
                        }
                );
            }
            else
            {
                Toast.showLong(context, "Invalid Location");
            }
        }
    }

    /**
     * Reverse-geocodes a device fix into a place and stores it in deviceLocation for the
     * location-type dialog. Only the first result is used, and the display name is built from its
     * address components.
     */
    private void getAddressFromLatLong(Location location)
    {
        try
        {
            // Sent as "lat,lng"; URLEncoder turns the comma into %2C.
            String latlong = Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());
            String url =   "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + URLEncoder.encode(latlong, "UTF-8")
                    + "&types=geocode|establishment&language=en&sensor=true&key=YOUR_GOOGLE_API_KEY";
            JSONObject jRequest = new JSONObject();
            VolleyJsonBodyRequest.execute(activity, url, jRequest, false, new VolleyResponseListener()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    PlaceSuggestionModel searchPlace = new PlaceSuggestionModel();
                    try
                    {
                        if (response.getString("status").equals("OK"))
                        {
                            JSONArray resultsJArray = response.getJSONArray("results");
                            // An empty results array throws here; the outer catch logs it and
                            // deviceLocation keeps its earlier value.
                            JSONObject placeJObject = resultsJArray.getJSONObject(0);
                            searchPlace.setId(placeJObject.getString("place_id"));
                            searchPlace.setFullAddress(placeJObject.getString("formatted_address"));
                            JSONArray termsJArray = placeJObject.getJSONArray("address_components");
                            String place_name;
                            String locality = "";
                            String administrative_area_level_2 = "";
                            String administrative_area_level_1 = "";
                            String country = "";
                            String long_name;
                            String typeZeroElement;
                            for (int i = 0; i < termsJArray.length(); i++)
                            {
                                // Each component is parsed in its own try, so one malformed entry
                                // is skipped without losing the others. Only the first entry of a
                                // component's types decides where its long_name goes.
                                try
                                {
                                    JSONObject termJO = termsJArray.getJSONObject(i);
                                    if (termJO.has("types"))
                                    {
                                        JSONArray types = termJO.getJSONArray("types");
                                        typeZeroElement = types.getString(0);
                                        long_name = termJO.getString("long_name");
                                        if (typeZeroElement.equals("locality"))
                                        {
                                            locality = long_name;
                                        }
                                        if(typeZeroElement.equals("administrative_area_level_2"))
                                        {
                                            administrative_area_level_2 = long_name;
                                        }
                                        if(typeZeroElement.equals("administrative_area_level_1"))
                                        {
                                            administrative_area_level_1 = long_name;
                                        }
                                        if(typeZeroElement.equals("country"))
                                        {
                                            country = long_name;
                                        }
                                    }
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // The display name prefers the second-level area, then the locality,
                            // then appends the first-level area and the country. With second-level
                            // "X", first-level "Y" and country "Z" this gives "X, Y, Z". With no
                            // second-level area or locality it gives "Y, Z", and with only a
                            // country it gives "Z".
                            place_name = administrative_area_level_2;
                            if (place_name.equals(""))
                            {
                                place_name = locality;
                            }
                            if (place_name.equals(""))
                            {
                                place_name = administrative_area_level_1;
                            }
                            else
                            {
                                place_name += ", " + administrative_area_level_1;
                            }
                            if (place_name.equals(""))
                            {
                                place_name = country;
                            }
                            else
                            {
                                place_name += ", "  + country;
                            }
                            searchPlace.setDisplayAddress(place_name);
                            // LAT,LONG
                            if (placeJObject.has("geometry"))
                            {
                                // Coordinates are copied only when geometry and location are both
                                // present.
                                JSONObject geometryJObject = placeJObject.getJSONObject("geometry");
                                if (geometryJObject.has("location"))
                                {
                                    JSONObject locationJObject = geometryJObject.getJSONObject("location");
                                    searchPlace.setLatitude(locationJObject.getDouble("lat"));
                                    searchPlace.setLongitude(locationJObject.getDouble("lng"));
                                }
                            }
                            // Set only after a reply with status OK; the location-type dialog
                            // reads it.
                            deviceLocation = searchPlace;
                        }
                        else
                        {
                            // A non-OK status only shows a short notice, and any earlier
                            // deviceLocation stays.
                            android.widget.Toast.makeText(context,
                                    "Location not available",
                                    android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e)
                    {
                        Print.exception(e);
                    }
                    Print.e(searchPlace.getLatitude() + "," + searchPlace.getLongitude());
                }

                @Override
                public void onErrorResponse(VolleyResponseError error)
                {
                    // A failed geocode request is only logged; the next fix starts another
                    // request.
                    Print.exception(error.getDetails());
                }
            });
        }
        catch (Exception e)
        {
            Print.exception(e);
        }
    }

}
