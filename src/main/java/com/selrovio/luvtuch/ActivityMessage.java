/*
 * Runs a one-to-one chat screen over a socket connection and a JSON web endpoint. onCreate reads
 * the opponent from the launching intent, builds the toolbar and the list, starts a ConnectSocket
 * whose callbacks come back through this class, and marks the conversation read. Socket events in
 * on() fill messageList in three ways: they replace it with the full history, append live messages
 * from the opponent, or prepend older pages fetched by swipe-to-refresh using CURRENT_PAGE.
 * Outgoing text and image URLs go through sendMessage, which emits on the socket, shows the
 * message locally and posts a push request. Closing the screen is driven by disconnect:
 * onBackPressed only disconnects, and onDisconnect clears the shared Config flags and finishes.
 */
package com.selrovio.luvtuch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.selrovio.adapter.MessageListAdapter;
import com.selrovio.base.BaseActivity;
import com.selrovio.common.Print;
import com.selrovio.common.dialog.DialogListenerOK;
import com.selrovio.common.dialog.DialogWindow;
import com.selrovio.config.Config;
import com.selrovio.config.Session;
import com.selrovio.config.UserModel;
import com.selrovio.model.MessageModel;
import com.selrovio.socket.ConnectSocket;
import com.selrovio.socket.IOAcknowledge;
import com.selrovio.socket.IOCallback;
import com.selrovio.socket.SocketIOException;
import com.selrovio.view.CommonView;
import com.selrovio.view.EditTextRegular;
import com.selrovio.view.MyProgressDialog;
import com.selrovio.view.TextViewBold;
import com.selrovio.view.Toast;
import com.selrovio.volley.VolleyJsonBodyRequest;
import com.selrovio.volley.VolleyResponseError;
import com.selrovio.volley.VolleyResponseListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMessage extends BaseActivity implements IOCallback, View.OnClickListener {
    /**
     * Request codes for the gallery picker, the camera capture and the image-sending screen. They
     * only need to differ from each other and from the cropper's request code, so that
     * onActivityResult can tell the results apart.
     */
    private static final int ACTION_GALLERY = 456;
    private static final int ACTION_CAMERA = 457;
    private static final int ACTION_SEND_IMAGE = 458;
    private Context context;
    private Activity activity;
    private ConnectSocket connectSocket;
    private MyProgressDialog pDialog;
    private UserModel userModel;
    private Intent intent;
    /**
     * When the launching intent lacks the matching extra, the opponent details default to 0, an
     * empty image and the title "Message".
     */
    private int opponent_id = 0;
    private String opponent_image = "";
    private String opponent_name = "Message";
    private EditTextRegular txtMessage;
    private ImageView imgBtnCamera, imgBtnSend;
    private SwipeRefreshLayout swipeRMessageList;
    private RecyclerView rcvMessageList;
    private ArrayList<MessageModel> messageList;
    private MessageListAdapter adapter;
    private ActionBar actionBar;
    /**
     * Set before the camera is launched, because the capture result intent is not read for the
     * image location; the ACTION_CAMERA branch crops from this field instead.
     */
    private Uri cameraImageUri;
    /**
     * Number of older pages loaded above the history. onCreate and "chat history" reset it to 0,
     * each "old messages" event raises it by one, and the next refresh requests page CURRENT_PAGE
     * + 1.
     */
    private int CURRENT_PAGE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        context = this;
        activity = this;
        CURRENT_PAGE = 0;
        intent = getIntent();
        if (intent.hasExtra("opponent_id")) {
            opponent_id = intent.getIntExtra("opponent_id", 0);
        }
        if (intent.hasExtra("opponent_image")) {
            opponent_image = intent.getStringExtra("opponent_image");
        }
        if (intent.hasExtra("opponent_name")) {
            opponent_name = intent.getStringExtra("opponent_name");
        }
        userModel = Session.getDetails(context);
        // Shared static flags set while this screen is open; onDisconnect resets them to false and
        // 0.
        Config.isMessageScreen = true;
        Config.currentChattingProfile = opponent_id;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar.setContentInsetsAbsolute(0, 0);

        txtMessage = (EditTextRegular) findViewById(R.id.txtMessage);
        imgBtnCamera = (ImageView) findViewById(R.id.imgBtnCamera);
        imgBtnSend = (ImageView) findViewById(R.id.imgBtnSend);
        rcvMessageList = (RecyclerView) findViewById(R.id.rcvMessageList);
        swipeRMessageList = (SwipeRefreshLayout) findViewById(R.id.swipeRMessageList);
        View actionLayout = LayoutInflater.from(context).inflate(R.layout.custom_actionbar, null);
        TextViewBold actionBarTitle = (TextViewBold) actionLayout.findViewById(R.id.txtActionTitle);
        actionBarTitle.setText(opponent_name);
        actionBarTitle.setVisibility(View.VISIBLE);

        ImageView actionBarHome = (ImageView) actionLayout.findViewById(R.id.imgActionHome);
        actionBarHome.setVisibility(View.VISIBLE);
        actionBarHome.setImageResource(R.drawable.ic_action_back);
        actionBarHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.addView(actionLayout);
        // The camera button is shown only when the session's subscription id equals 3; for any
        // other value it is removed from the layout with GONE.
        if (userModel.getSubscription_id() == 3) {
            imgBtnCamera.setVisibility(View.VISIBLE);
        } else {
            imgBtnCamera.setVisibility(View.GONE);
        }
        pDialog = new MyProgressDialog(activity);
        pDialog.setCancelable(false);
        // Whenever history arrives or a message is sent or received, the adapter is replaced by a
        // new one over the current messageList, so this first adapter only fills the view until
        // then.
        messageList = new ArrayList<>();
        adapter = new MessageListAdapter(messageList);
        rcvMessageList.setLayoutManager(new LinearLayoutManager(this));
        rcvMessageList.setAdapter(adapter);
        messageList = new ArrayList<>();
        // The socket reports back through this activity's IOCallback methods. The progress dialog
        // shown next stays up until the first event, an error dialog or a disconnect dismisses it.
        connectSocket = new ConnectSocket(this);
        connectSocket.start();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog.show();
            }
        });
        imgBtnSend.setOnClickListener(this);
        imgBtnCamera.setOnClickListener(this);

        // Pull-to-refresh requests the next older page rather than reloading. Right after "chat
        // history" CURRENT_PAGE is 0, so the request asks for page 1; once that "old messages"
        // reply arrives CURRENT_PAGE becomes 1 and the next pull asks for page 2. The spinner is
        // stopped at once because the reply arrives later through on().
        swipeRMessageList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRMessageList.setRefreshing(false);
                connectSocket.old_messages(userModel.getMember_id(), opponent_id, CURRENT_PAGE + 1);
            }
        });
        // Marks the conversation read on the server as soon as the screen opens, which also
        // updates the stored unread badge.
        mark_message_read(userModel.getMember_id(), opponent_id);
    }

    /**
     * Sends either text typed by the user (is_image false) or an uploaded image URL (is_image
     * true). Text is first escaped with escapeJava, so a typed line break travels as the two
     * characters backslash and n, and a double quote travels as backslash-quote. Image URLs are
     * sent as given. For text, the input box is cleared even when nothing is sent.
     */
    public void sendMessage(final String input, boolean is_image) {
        String message = input;
        if (!is_image) {
            message = StringEscapeUtils.escapeJava(input);
            txtMessage.setText(null);
        }

        final int from_id = userModel.getMember_id();
        // Nothing is sent, stored or pushed while the socket is down, or for text that escapes to
        // an empty string. A message made only of spaces is not empty and is sent.
        if (connectSocket.isConnected() && (is_image || !message.equals(""))) {
            connectSocket.send_message(message, userModel.getMember_id(), opponent_id, is_image);
            if (messageList == null) {
                messageList = new ArrayList<>();
            }
            // The local copy is built here rather than echoed back from the server. It therefore
            // has no id, recipient or date, and it is always marked outgoing with the user's own
            // picture.
            MessageModel messageModel = new MessageModel();
            messageModel.setFrom_id(from_id);
            messageModel.setIs_image(is_image);
            messageModel.setMessage(message);
            messageModel.setIs_incoming(false);
            messageModel.setProfile_image(userModel.getImage_url() + userModel.getImage());
            messageList.add(messageModel);
            final String pushMessage = message;
            // The adapter, layout manager and scroll position change on the UI thread. The push
            // request is also issued there, after the list already shows the message.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter = new MessageListAdapter(messageList);
                    rcvMessageList.setLayoutManager(new LinearLayoutManager(context));
                    rcvMessageList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    rcvMessageList.scrollToPosition(messageList.size() - 1);
                    send_message_push(from_id, opponent_id, pushMessage);
                }
            });
            // Calls add_user again after each send, with the same arguments that onConnect uses.
            connectSocket.add_user(userModel.getMember_id(), opponent_id, 0);
        }

    }

    @Override
    public void onConnect() {
        // Each connection or reconnection registers the user and opponent pair on the socket with
        // page 0.
        connectSocket.add_user(userModel.getMember_id(), opponent_id, 0);
    }

    @Override
    public void onMessage(String data, IOAcknowledge ioAcknowledge) {
        Print.d(data);
    }

    @Override
    public void onMessage(JSONObject jsonObject, IOAcknowledge ioAcknowledge) {
        Print.d(jsonObject.toString());
    }

    /**
     * Handles every named socket event. A JSONObject payload is dispatched by event name: "chat
     * history" replaces the whole list, "receive message" appends one message from the opponent,
     * "old messages" prepends a page, and any other name is only logged. A false Boolean payload
     * shows a server-error dialog whose OK disconnects, which then finishes the screen through
     * onDisconnect. Parsing runs on the calling thread, while list and view changes are posted
     * with runOnUiThread. A missing key throws JSONException, which is logged and ends handling of
     * that event.
     */
    @Override
    public void on(String event, IOAcknowledge ioAcknowledge, Object... objects) {
        // The loading dialog is dismissed on any event, including events with no payload.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog.dismiss();
            }
        });
        try {
            if (objects.length > 0) {
                Print.response(objects[0]);
                if (objects[0] instanceof JSONObject) {
                    JSONObject response = (JSONObject) objects[0];
                    switch (event.trim()) {
                        case "chat history":
                            JSONArray responseJArray = response.getJSONArray("response");
                            // A full history resets paging, so the next pull-to-refresh asks for
                            // page 1 again.
                            CURRENT_PAGE = 0;
                            final ArrayList<MessageModel> history = new ArrayList<>();
                            for (int i = 0; i < responseJArray.length(); i++) {
                                JSONObject messageJObject = responseJArray.getJSONObject(i);
                                MessageModel messageModel = new MessageModel();
                                messageModel.setId(messageJObject.getInt("id"));
                                messageModel.setFrom_id(messageJObject.getInt("from_id"));
                                messageModel.setTo_id(messageJObject.getInt("to_id"));
                                // The server marks image messages with is_image equal to 1; any
                                // other number is treated as text.
                                messageModel.setIs_image(messageJObject.getInt("is_image") == 1);
                                messageModel.setMessage(messageJObject.getString("message"));
                                messageModel.setDateTime(messageJObject.getString("date"));
                                // Direction is decided by sender. A message from the opponent is
                                // incoming and shows the opponent's picture; anything else is
                                // shown as the user's own, using the session image URL joined with
                                // the image file name.
                                if (opponent_id == messageModel.getFrom_id()) {
                                    messageModel.setIs_incoming(true);
                                    messageModel.setProfile_image(opponent_image);
                                } else {
                                    messageModel.setIs_incoming(false);
                                    messageModel.setProfile_image(userModel.getImage_url() + userModel.getImage());
                                }
                                history.add(messageModel);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The fully parsed list is swapped in on the UI thread, so the
                                    // view never shows a partly filled list. A new adapter is
                                    // bound to it and the view jumps to the last message.
                                    messageList = history;
                                    adapter = new MessageListAdapter(messageList);
                                    rcvMessageList.setLayoutManager(new LinearLayoutManager(context));
                                    rcvMessageList.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    rcvMessageList.scrollToPosition(messageList.size() - 1);
                                }
                            });
                            break;

                        //Called when Receive Message
                        case "receive message":
                            int from_id = response.getInt("from_id");
                            // Messages from anyone other than this conversation's opponent are
                            // dropped here, so only this chat's list grows.
                            if (from_id == opponent_id) {
                                if (messageList == null) {
                                    messageList = new ArrayList<>();
                                }
                                MessageModel messageModel = new MessageModel();
                                messageModel.setFrom_id(from_id);
                                // This payload is not read for a date, so the literal "now" is
                                // stored as the message time.
                                messageModel.setDateTime("now");
                                messageModel.setIs_image(response.getInt("is_image") == 1);
                                messageModel.setMessage(response.getString("message"));
                                if (opponent_id == messageModel.getFrom_id()) {
                                    messageModel.setIs_incoming(true);
                                    messageModel.setProfile_image(opponent_image);
                                } else {
                                    messageModel.setIs_incoming(false);
                                    messageModel.setProfile_image(userModel.getImage_url() + userModel.getImage());
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        messageList.add(messageModel);
                                        adapter = new MessageListAdapter(messageList);
                                        rcvMessageList.setLayoutManager(new LinearLayoutManager(context));
                                        rcvMessageList.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                        rcvMessageList.smoothScrollToPosition(messageList.size() - 1);
                                        // Each received message is marked read at once while this
                                        // conversation is open, which keeps the stored unread
                                        // badge current.
                                        mark_message_read(userModel.getMember_id(), opponent_id);
                                    }
                                });
                            }
                            break;
                        case "old messages":
                            JSONArray old_responseJArray = response.getJSONArray("response");
                            // The page count rises when a reply arrives, not when a page is
                            // requested, so a refresh that gets no reply does not skip a page.
                            CURRENT_PAGE++;
                            if (messageList == null) {
                                messageList = new ArrayList<>();
                            }
                            final ArrayList<MessageModel> older = new ArrayList<>();
                            for (int i = 0; i < old_responseJArray.length(); i++) {
                                JSONObject messageJObject = old_responseJArray.getJSONObject(i);
                                MessageModel messageModel = new MessageModel();
                                messageModel.setId(messageJObject.getInt("id"));
                                messageModel.setFrom_id(messageJObject.getInt("from_id"));
                                messageModel.setTo_id(messageJObject.getInt("to_id"));
                                messageModel.setIs_image(messageJObject.getInt("is_image") == 1);
                                messageModel.setMessage(messageJObject.getString("message"));
                                messageModel.setDateTime(messageJObject.getString("date"));
                                if (opponent_id == messageModel.getFrom_id()) {
                                    messageModel.setIs_incoming(true);
                                    messageModel.setProfile_image(opponent_image);
                                } else {
                                    messageModel.setIs_incoming(false);
                                    messageModel.setProfile_image(userModel.getImage_url() + userModel.getImage());
                                }
                                older.add(messageModel);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Older messages are inserted ahead of the existing ones,
                                    // keeping their server order. For example, a page of three
                                    // messages takes positions 0 to 2, and the item that was at
                                    // position 0 moves to position 3.
                                    messageList.addAll(0, older);
                                    adapter.notifyDataSetChanged();
                                    // The scroll to the top is posted 10 ms later on a new
                                    // Handler, so the list lays out the inserted items before
                                    // scrolling.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            rcvMessageList.scrollToPosition(0);
                                        }
                                    }, 10);
                                }
                            });
                            break;
                        default:
                            Print.d("on:" + event + "------data:" + objects[0].toString());
                            break;
                    }
                } else if (objects[0] instanceof Boolean) {
                    // A true Boolean is ignored; only false brings up the error dialog.
                    if (!(boolean) objects[0]) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pDialog.dismiss();
                                DialogWindow.showOK(context,
                                        getResources().getString(R.string.Some_server_error_occured_Please_try_later),
                                        new DialogListenerOK() {
                                            @Override
                                            public void onOK() {
                                                connectSocket.disconnect();
                                            }
                                        });
                            }
                        });
                    }
                }
            }

        } catch (JSONException e) {
            Print.exception(e);
        }
    }

    @Override
    public void onError(SocketIOException e) {
        // An error whose message contains "Timeout Error" replaces the socket with a new one and
        // starts it, and the screen stays open. Any other error shows a dialog whose button
        // finishes the activity.
        if (e.getMessage().contains("Timeout Error")) {
            connectSocket = new ConnectSocket(this);
            connectSocket.start();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pDialog.dismiss();
                    CommonView.showCustomDialog(activity,
                            getResources().getString(R.string.Some_server_error_occured_Please_try_later),
                            new CommonView.DialogClickListener() {
                                @Override
                                public void onClick(int which, String msg) {
                                    finish();
                                }
                            }, "OK");
                }
            });

        }
        Print.e(e.getMessage());
    }

    @Override
    public void onDisconnect() {
        // Resets the shared chat flags set in onCreate before the screen closes.
        Config.isMessageScreen = false;
        Config.currentChattingProfile = 0;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog.dismiss();
            }
        });
        Print.d("onDisconnect");
        // Every disconnect ends the screen, whether it comes from Back, from the error dialog's OK
        // or from the socket itself.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. The activity closes only once the socket reports onDisconnect,
        // which calls finish.
        connectSocket.disconnect();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBtnSend:
                sendMessage(txtMessage.getText().toString(), false);
                break;
            case R.id.imgBtnCamera:
                // The chooser dialog passes back the label of the chosen button. That label is
                // matched against the camera and gallery strings; Cancel or any other label does
                // nothing.
                CommonView.showCustomDialog(activity, getResources().getString(R.string.select_photo_source), new CommonView.DialogClickListener() {
                    @Override
                    public void onClick(int which, String msg) {
                        if (msg.equals(getResources().getString(R.string.camera))) {
                            chooseImageByCamera();
                        } else if (msg.equals(getResources().getString(R.string.gallery))) {
                            chooseImageByGallery();
                        }
                    }
                }, getResources().getString(R.string.camera), getResources().getString(R.string.gallery), getResources().getString(R.string.cancel));
                break;
        }
    }

    /**
     * Posts a push request for a message just sent over the socket. Both ids are sent as strings
     * and the device is fixed to android. A reply with status 0 only has its message logged, and
     * the error callback has no body.
     */
    private void send_message_push(int from_id, int to_id, String message) {
        try {
            JSONObject jParams = new JSONObject();
            jParams.put("from_id", Integer.toString(from_id));
            jParams.put("to_id", Integer.toString(to_id));
            jParams.put("message", message);
            jParams.put("device", "android");
            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "send_message_push");
            jRequest.put("token", "");
            VolleyJsonBodyRequest.execute(activity, "https://chatapp.example/interest/", jRequest, false, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("status") == 0) {
                            Print.d(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        Print.exception(e);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError volleyError) {

                }
            });
        } catch (JSONException e) {
            Print.exception(e);
        }
    }

    /**
     * Reports to the server that the member has read the conversation with the given profile. On
     * status 1, the returned unread count is stored as the message badge and a "BADGE_REFRESH"
     * broadcast is sent; any other status leaves the badge unchanged.
     */
    private void mark_message_read(int from_id, int to_id) {
        try {
            JSONObject jParams = new JSONObject();
            jParams.put("member_id", Integer.toString(from_id));
            jParams.put("profile_id", Integer.toString(to_id));
            JSONObject jRequest = new JSONObject();
            jRequest.put("parameters", jParams);
            jRequest.put("function", "read_message");
            jRequest.put("token", "");
            VolleyJsonBodyRequest.execute(activity, "https://chatapp.example/interest/", jRequest, false, new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("status") == 1) {
                            int count = response.getInt("count");
                            Session.setMessageBadge(context, count);
                            sendBroadcast(new Intent("BADGE_REFRESH"));
                        }
                    } catch (JSONException e) {
                        Print.exception(e);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError volleyError) {
                    Print.exception(volleyError.getMessage());
                }
            });
        } catch (JSONException e) {
            Print.exception(e);
        }
    }

    @SuppressLint("InlinedApi")
    private void chooseImageByGallery() {
        String[] permissionList = {
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // The picker opens only after storage read permission is granted; a denial shows a long
        // toast and nothing more.
        checkPermissionStatus(permissionList, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, ACTION_GALLERY);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissionList) {
                Toast.showLong(context, "Permission not granted for accessing Gallery");
            }
        });
    }

    private void chooseImageByCamera() {
        String[] permissionList = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        checkPermissionStatus(permissionList, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // The photo is written to one fixed file in external storage, so each capture
                // overwrites the previous one. FileProvider turns that file into a content URI
                // that is handed to the camera app as its output.
                File profilePictureFile = new File(Environment.getExternalStorageDirectory(), "luvtuch_camera.jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraImageUri = FileProvider.getUriForFile(activity, "com.selrovio.luvtuch.provider", profilePictureFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(intent, ACTION_CAMERA);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissionList) {
                Toast.showLong(context, "Permission not granted for capturing");
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive as a chain: gallery or camera, then the cropper, then
        // ActivityMessageImage, then sendMessage. Gallery and camera results are each cropped with
        // guidelines on and a free aspect ratio, and a result other than RESULT_OK stops the
        // chain.
        if (requestCode == ACTION_GALLERY) {
            if (resultCode == RESULT_OK) {
                Uri imageUri = data.getData();
                CropImage.activity(imageUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setFixAspectRatio(false)
                        .start(this);
            }
        } else if (requestCode == ACTION_CAMERA) {
            if (resultCode == RESULT_OK) {
                CropImage.activity(cameraImageUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setFixAspectRatio(false)
                        .start(this);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is read before resultCode is checked; a crop error is only logged.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri uri = result.getUri();
                // The cropped file's path, both ids and the opponent name go to
                // ActivityMessageImage. Its OK result must carry the image URL in the "URL" extra.
                Intent sendImageIntent = new Intent(context, ActivityMessageImage.class);
                sendImageIntent.putExtra("path", uri.getPath());
                sendImageIntent.putExtra("from_id", userModel.getMember_id());
                sendImageIntent.putExtra("to_id", opponent_id);
                sendImageIntent.putExtra("opponent_name", opponent_name);
                startActivityForResult(sendImageIntent, ACTION_SEND_IMAGE);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Print.exception(result.getError());
            }
        } else if (requestCode == ACTION_SEND_IMAGE) {
            if (resultCode == RESULT_OK) {
                String url = data.getExtras().getString("URL");
                // The URL is sent as an image message, unescaped and without clearing the text
                // box.
                sendMessage(url, true);
            }
        }
    }
}
