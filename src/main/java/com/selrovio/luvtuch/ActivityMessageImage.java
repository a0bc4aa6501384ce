/*
 * Shows a picked image from a file path passed in the launching intent and uploads it to the
 * server with sender and recipient ids, handing the server's file name back to the caller as an
 * activity result. onCreate reads the intent extras into fields and decodes the file through a
 * FileProvider content URI for the preview. It also builds a custom toolbar. Tapping send checks
 * the file again and calls sendImage, whose response listener sets RESULT_OK with the ids and file
 * name and finishes. Back, from the system or the toolbar icon, finishes with RESULT_CANCELED.
 */
package com.selrovio.luvtuch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.selrovio.common.Print;
import com.selrovio.view.ShowDialoge;
import com.selrovio.view.TextViewBold;
import com.selrovio.view.Toast;
import com.selrovio.volley.VolleyJsonMapRequest;
import com.selrovio.volley.VolleyResponseError;
import com.selrovio.volley.VolleyResponseListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMessageImage extends AppCompatActivity {

    /**
     * ivImageSend shows the preview and ivSend is the tap target that starts the upload.
     */
    private ImageView ivImageSend, ivSend;

    private Activity activity;
    private Context context;
    private ActionBar actionBar;

    /**
     * Filled from intent extras in onCreate and read later by the send click handler and
     * sendImage; the ids stay 0 when their extras are absent.
     */
    private String opponent_name;
    private int from_id, to_id;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_image);

        activity = this;
        context = this;

        ivImageSend = (ImageView) findViewById(R.id.ivImageSend);
        ivSend = (ImageView) findViewById(R.id.ivSend);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        // Home and title are hidden so the custom view inflated below fills the toolbar, and zero
        // insets remove the default left gap.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        mToolbar.setContentInsetsAbsolute(0,0);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("path")){
                String path = getIntent().getStringExtra("path");
                file = new File(path);
                // Existence is only logged; the preview is still attempted either way.
                if (file.exists()){
                    Print.e("exists");
                }else{
                    Print.e("Not exists");
                }
                try {
                    // The file is read through a content URI under this authority, not opened
                    // directly.
                    Uri myUri = FileProvider.getUriForFile(activity, "com.selrovio.luvtuch.provider",file);
                    InputStream imageStream = getContentResolver().openInputStream(myUri);
                    // decodeStream returns null when the data cannot be decoded, so the preview is
                    // simply left empty.
                    Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    ivImageSend.setImageBitmap(selectedImage);

                } catch (IOException e) {
                    Print.exception(e);
                }
            }

            if (intent.hasExtra("from_id")) {
                from_id = intent.getIntExtra("from_id", 0);
            }
            if (intent.hasExtra("to_id")) {
                to_id = intent.getIntExtra("to_id", 0);
            }
            if (intent.hasExtra("opponent_name")){
                opponent_name = intent.getStringExtra("opponent_name");
            }
        }
        // Inflated with no parent and added to the toolbar below, carrying the opponent's name as
        // the title and a back icon.
        View mActionBarView = LayoutInflater.from(context).inflate(R.layout.custom_actionbar, null);

        TextViewBold mTitleTxt = (TextViewBold) mActionBarView.findViewById(R.id.txtActionTitle);
        mTitleTxt.setText(opponent_name);
        mTitleTxt.setVisibility(View.VISIBLE);

        ImageView mImgActionBack = (ImageView) mActionBarView.findViewById(R.id.imgActionHome);

        mImgActionBack.setVisibility(View.VISIBLE);
        mImgActionBack.setImageResource(R.drawable.ic_action_back);
        mImgActionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so the icon also returns a cancel result.
                onBackPressed();
            }
        });
        mToolbar.addView(mActionBarView);
        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Checked again at send time, since the file may have gone after the preview was
                // shown.
                if (file.exists()) {
                    sendImage(file);
                } else {

                    Toast.showLong(context, "Image does not exists");

                }
            }
        });
    }

    private void sendImage(File file) {


        Map<String, Object> params = new HashMap<String, Object>();

        // Ids go as strings, e.g. 42 becomes "42", while the image is put in as the File object
        // itself.
        params.put("from_id", Integer.toString(from_id));
        params.put("to_id", Integer.toString(to_id));
        params.put("image", file);

        VolleyJsonMapRequest.execute(activity, "https://app-server.example/interest/send_image/", true, params, new VolleyResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Success here is an integer status equal to 1; any other value shows the
                    // server's message and keeps the screen open.
                    if (response.getInt("status") == 1) {

                        String file_name = response.getString("file_name");
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("from_id", from_id);
                        returnIntent.putExtra("to_id", to_id);
                        // The server's file_name comes back under the key "URL", together with
                        // both ids.
                        returnIntent.putExtra("URL", file_name);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();

                    } else {
                        ShowDialoge.message(context, response.getString("message"));
                    }

                } catch (JSONException ex) {
                    Print.exception(ex);
                    ShowDialoge.somethinWentWrong(context);
                }


            }

            @Override
            public void onErrorResponse(VolleyResponseError error) {
                // Network or server failures are shown using the title and message carried by the
                // error object.
                ShowDialoge.titledMessage(context, error.getTitle(), error.getMessage());
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The caller receives RESULT_CANCELED with an intent that has no extras.
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }
}
