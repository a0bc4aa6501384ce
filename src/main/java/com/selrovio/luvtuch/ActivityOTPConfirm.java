/*
 * Second step of a password reset: takes the email passed in by the previous screen and collects
 * the reset code and a new password. It posts them to the client endpoint as a reset_password call
 * wrapped in a JSON envelope. The only local check is a password of at least six characters, and
 * the reset code is sent as typed. A true status shows the server message as a toast and closes
 * the screen, while false shows it in a dialog.
 */
package com.selrovio.luvtuch;

import android.app.Activity;
import android.content.Context;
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

public class ActivityOTPConfirm extends AppCompatActivity {

    private Context context;
    private Activity activity;
    private EditTextRegular txtResetCode, txtPassword;
    private ButtonRegular btnSubmit;
    /**
     * Defaults to an empty string, so the request still carries an email key when the extra is
     * missing.
     */
    private String email="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpconfirm);

        activity = this;
        context = this;

        if (getIntent().hasExtra("email")){
            email = getIntent().getStringExtra("email");
        }
        txtResetCode = (EditTextRegular) findViewById(R.id.txtResetCode);
        txtPassword = (EditTextRegular) findViewById(R.id.txtPassword);

        btnSubmit = (ButtonRegular) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String reset_code = txtResetCode.getText().toString();
                String password = txtPassword.getText().toString();
                // Length rule only: "abc12" (5 characters) is rejected with a toast, while
                // "abc123" is sent; an empty reset code is not blocked.
                if (password.length()>=6) {
                    try {
                        JSONObject jParams = new JSONObject();
                        jParams.put("email", email);
                        jParams.put("reset_code", reset_code);
                        jParams.put("password", password);

                        // The envelope holds the parameters object, the function name and a token
                        // sent as an empty string.
                        JSONObject jRequest = new JSONObject();
                        jRequest.put("parameters", jParams);
                        jRequest.put("function", "reset_password");
                        jRequest.put("token", "");

                        VolleyJsonBodyRequest.execute(activity, "https://app-server.example/client/", jRequest, true, new VolleyResponseListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {

                                    // Status is read as a boolean here; a missing key throws
                                    // JSONException and falls to the catch below.
                                    if (response.getBoolean("status")) {

                                        Toast.makeText(activity, response.getString("message"), Toast.LENGTH_SHORT).show();
                                       // Closes this screen without setting a result.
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
                                ShowDialoge.titledMessage(context, error.getTitle(), error.getMessage());
                            }
                        });

                    } catch (JSONException ex) {
                        Print.exception(ex);
                        ShowDialoge.somethinWentWrong(context);
                    }


                } else {
                    Toast.makeText(ActivityOTPConfirm.this, "Invalid Password", Toast.LENGTH_SHORT).show();

                }
            }

        });
    }
}
