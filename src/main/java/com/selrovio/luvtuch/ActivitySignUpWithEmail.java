/*
 * Collects a username, email and password for a new account. onClick validates all three, then
 * checkEmail asks the backend, through the checkEmailUsernameExist function, whether that email
 * and username may be used. On a true status the three values move on to ActivityRegistration as
 * extras. Only the email and username are sent in the check; the password is passed on only inside
 * the intent.
 */
package com.selrovio.luvtuch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.selrovio.base.BaseActivity;
import com.selrovio.common.Print;
import com.selrovio.common.Validate;
import com.selrovio.view.ButtonRegular;
import com.selrovio.view.EditTextRegular;
import com.selrovio.view.ShowDialoge;
import com.selrovio.view.TextViewBold;
import com.selrovio.volley.VolleyJsonBodyRequest;
import com.selrovio.volley.VolleyResponseError;
import com.selrovio.volley.VolleyResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySignUpWithEmail extends BaseActivity implements View.OnClickListener
{
	// Get the context and activity object
	private Context context;
	private Activity activity;
	private static Location lastLocation;
	
	// View object varaible declaration
	private EditTextRegular txtUsername, txtEmail, txtPassword;
	private ButtonRegular btnSignUp;
	private TextViewBold txtSignIn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_with_email);
		
		context = this;
		activity = this;
		
		// Initializing the view objects
		txtUsername = (EditTextRegular) findViewById(R.id.signUp_txtUsername);
		txtEmail = (EditTextRegular) findViewById(R.id.signUp_txtEmail);
		txtPassword = (EditTextRegular) findViewById(R.id.signUp_txtPassword);
		btnSignUp = (ButtonRegular) findViewById(R.id.signUp_btnSignUp);
		txtSignIn = (TextViewBold) findViewById(R.id.signUp_txtSignIn);
		
		// Set the click listener
		btnSignUp.setOnClickListener(this);
		txtSignIn.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(id == R.id.signUp_btnSignUp)
		{
			// The checks run in order (username, then email, then password) and stop at the first
			// failure, so only one field's error is raised per tap.
			if(Validate.username(txtUsername) && Validate.email(txtEmail) && Validate.password(txtPassword))
			{
				checkEmail(txtUsername.getText().toString(), txtEmail.getText().toString(), txtPassword.getText().toString());
			}
		}
		else if(id == R.id.signUp_txtSignIn)
		{
			Intent signInIntent = new Intent(context, ActivitySignInWithEmail.class);
			signInIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			signInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(signInIntent);
			// Finishing drops sign-up from the stack; the sign-in screen does the same when it
			// opens sign-up, so the two never pile up.
			finish();
		}
	}
	
	
	private void checkEmail(final String username, final String email, final String password)
	{
		try
		{
			JSONObject jParams = new JSONObject();
			// The email goes out under the key email_id, not email, and no device or location data
			// is sent with this call.
			jParams.put("email_id", email);
			jParams.put("username", username);
			
			JSONObject jRequest = new JSONObject();
			jRequest.put("parameters", jParams);
			jRequest.put("function", "checkEmailUsernameExist");
			jRequest.put("token", "");
			
			VolleyJsonBodyRequest.execute(activity, "https://app-backend.example/client/", jRequest, true, "Checking...", new VolleyResponseListener()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					try
					{
						// A true status is the only path forward; a false one shows the server's
						// message and leaves the user here to edit the fields.
						if(response.getBoolean("status"))
						{
							Intent registerIntent = new Intent(context, ActivityRegistration.class);
							registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							registerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// reg_type is set to "normal" here, and the other three extras carry
							// the values exactly as typed, already validated.
							registerIntent.putExtra("reg_type", "normal");
							registerIntent.putExtra("username", username);
							registerIntent.putExtra("email", email);
							registerIntent.putExtra("password", password);
							startActivity(registerIntent);
							finish();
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
					// Network or server failures show their title and message, and the form stays
					// filled in.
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
	
	@Override
	public void onBackPressed()
	{
		// Back always goes to the home screen and clears the activities above it, rather than
		// returning to the previous screen.
		Intent homeIntent = new Intent (context, ActivityHome.class);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity (homeIntent);
		finish();
	}
}
