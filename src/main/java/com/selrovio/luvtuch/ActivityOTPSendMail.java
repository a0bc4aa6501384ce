/*
 * First step of a password reset: reads an email from the text field and sends it to the client
 * endpoint as a forgot_password call in a JSON envelope. The email is only checked for being
 * non-empty. On a true status it shows the server message and opens ActivityOTPConfirm with the
 * email as an extra, then finishes itself. A false status or any error keeps the user on this
 * screen with a dialog.
 */
package com.selrovio.luvtuch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.selrovio.common.Print;
import com.selrovio.view.ButtonRegular;
import com.selrovio.view.EditTextRegular;
import com.selrovio.view.ShowDialoge;
import com.selrovio.volley.VolleyJsonBodyRequest;
import com.selrovio.volley.VolleyResponseError;
import com.selrovio.volley.VolleyResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOTPSendMail extends AppCompatActivity {

    private Context context;
    private Activity activity;
    private EditTextRegular txtEmail;
    private ButtonRegular btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_send_mail);

        activity = this;
        context = this;
        txtEmail = (EditTextRegular) findViewById(R.id.txtEmail);
        btnSubmit = (ButtonRegular) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Final so the response listener can pass the same value on to the confirm screen.
                final String email = txtEmail.getText().toString();
                // Only an empty field is rejected; a single space or a malformed address still
                // goes to the server.
                if (!email.equalsIgnoreCase("")) {
                    try {
                        JSONObject jParams = new JSONObject();
                        jParams.put("email", email);

                        JSONObject jRequest = new JSONObject();
                        jRequest.put("parameters", jParams);
                        jRequest.put("function", "forgot_password");
                        jRequest.put("token", "");

                        VolleyJsonBodyRequest.execute(activity, "https://app-server.example/client/", jRequest, true, new VolleyResponseListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {

                                    if (response.getBoolean("status")) {

                                            Toast.makeText(activity, response.getString("message"), Toast.LENGTH_SHORT).show();

                                        // setFlags replaces all flags with CLEAR_TOP, and addFlags
                                        // then adds NEW_TASK, so both are set; swapping the two
                                        // calls would drop CLEAR_TOP.
                                        Intent otpConfirmIntent = new Intent(context, ActivityOTPConfirm.class);
                                        otpConfirmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        otpConfirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // The confirm screen sends this email back in its
                                        // reset_password request, so it must match what was
                                        // submitted here.
                                        otpConfirmIntent.putExtra("email", email);
                                        startActivity(otpConfirmIntent);
                                        // Finishing here means back from the confirm screen does
                                        // not return to this form.
                                        finish();


                                    } else {
                                        // The server's refusal message is shown in a dialog, and
                                        // the typed email stays in place for another try.
                                        ShowDialoge.message(context, response.getString("message"));
                                    }

                                } catch (JSONException ex) {
                                    Print.exception(ex);
                                    ShowDialoge.somethinWentWrong(context);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyResponseError error) {
                                ShowDialoge.titledMessage(context, error.getTitle(), error.getMessage());
                            }
                        });

                    } catch (JSONException ex) {
                        Print.exception(ex);
                        ShowDialoge.somethinWentWrong(context);
                    }


                } else {
                    Toast.makeText(ActivityOTPSendMail.this, "Invalid Email Address", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
