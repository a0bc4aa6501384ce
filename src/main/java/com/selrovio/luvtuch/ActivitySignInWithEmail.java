/*
 * Signs a user in with a username and password. onCreate wires three clickable views, and onClick
 * validates the two fields before handing them to logIn. logIn posts a login request and, on a
 * true status, copies the returned details into a UserModel, stores it with Session.save and opens
 * the dashboard. The most recent fix from onLocationReceived is kept in the static lastLocation
 * and read only when a request is built, so a login sent before any fix reports zero coordinates.
 */
package com.selrovio.luvtuch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selrovio.base.LocationActivity;
import com.selrovio.common.Common;
import com.selrovio.common.Print;
import com.selrovio.common.Validate;
import com.selrovio.config.Session;
import com.selrovio.config.UserModel;
import com.selrovio.gcm.RegistrationIntentService;
import com.selrovio.view.ButtonRegular;
import com.selrovio.view.EditTextRegular;
import com.selrovio.view.ShowDialoge;
import com.selrovio.view.TextViewBold;
import com.selrovio.volley.VolleyJsonBodyRequest;
import com.selrovio.volley.VolleyResponseError;
import com.selrovio.volley.VolleyResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySignInWithEmail extends LocationActivity implements View.OnClickListener
{
	// Get the context and activity object
	private Context context;
	private Activity activity;
	/**
	 * Static, so it is shared by every instance of this activity and outlives a recreated one; it
	 * stays null until the first location callback arrives.
	 */
	private static Location lastLocation;
	
	// View object varaible declaration
	private EditTextRegular txtUsername, txtPassword;
	private ButtonRegular btnSignIn;
	private TextViewBold txtSignUp;
	private ImageView ivForgotPassword;
	
	@Override
	protected void onLocationReceived(Location location)
	{
		// Only stores the fix; nothing is sent here, and the value is read later when logIn builds
		// its parameters.
		lastLocation = location;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in_with_email);
		
		context = this;
		activity = this;
		
		// The service is started only when Session holds an empty device ID; logIn reads the ID
		// again at click time, so a login sent before one is stored sends that empty value as
		// device_token.
		if(Session.getGcmDeviceID(context).equals(""))
		{
			// Fetch GCM device token
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}
		
		// Initializing the view objects
		txtUsername = (EditTextRegular) findViewById(R.id.signIn_txtUsername);
		txtPassword = (EditTextRegular) findViewById(R.id.signIn_txtPassword);
		btnSignIn = (ButtonRegular) findViewById(R.id.signIn_btnSignIn);
		txtSignUp = (TextViewBold) findViewById(R.id.signIn_txtSignUp);
		ivForgotPassword = (ImageView) findViewById(R.id.ivForgotPassword);
		
		// Set the click listener
		btnSignIn.setOnClickListener(this);
		txtSignUp.setOnClickListener(this);
		ivForgotPassword.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(id == R.id.signIn_btnSignIn)
		{
			// The && short-circuits, so the password is validated only after the username passes,
			// and logIn runs only when both pass.
			if(Validate.username(txtUsername) && Validate.password(txtPassword))
			{
				logIn(txtUsername.getText().toString(), txtPassword.getText().toString());
			}
		}
		else if(id == R.id.signIn_txtSignUp)
		{
			Intent signUpIntent = new Intent(context, ActivitySignUpWithEmail.class);
			signUpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			signUpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(signUpIntent);
			// Finishing removes sign-in from the back stack, so leaving sign-up goes wherever that
			// screen sends it, not back here.
			finish();
		}
		else if(id == R.id.ivForgotPassword)
		{
			Intent forgotPasswordIntent = new Intent(context, ActivityOTPSendMail.class);
			forgotPasswordIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			forgotPasswordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// No finish here, unlike the sign-up branch, so going back from the forgot-password
			// screen returns to this one.
			startActivity(forgotPasswordIntent);
		}
	}
	
	private void logIn(final String username, final String password)
	{
		try
		{
			// Coordinates are sent as strings: a fix at latitude 12.5 gives "12.5", and with no
			// fix both fields fall back to the fixed text "0.0000000".
			JSONObject jParams = new JSONObject();
			jParams.put("username", username);
			jParams.put("password", password);
			jParams.put("device_token", Session.getGcmDeviceID(context));
			jParams.put("device", "android");
			jParams.put("version", Common.getVersionCode(context));
			jParams.put("latitude", (lastLocation != null) ? Double.toString(lastLocation.getLatitude()) : "0.0000000");
			jParams.put("longitude", (lastLocation != null) ? Double.toString(lastLocation.getLongitude()) : "0.0000000");
			
			JSONObject jRequest = new JSONObject();
			jRequest.put("parameters", jParams);
			// The envelope names the backend function and carries an empty token, since no session
			// exists before login.
			jRequest.put("function", "login");
			jRequest.put("token", "");
			
			VolleyJsonBodyRequest.execute(activity, "https://app-backend.example/client/", jRequest, true, "Checking...", new VolleyResponseListener()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					try
					{
						// A missing status key throws JSONException and ends in the catch below; a
						// false status shows the server's own message.
						if(response.getBoolean("status"))
						{
							// Every field is read with a throwing getter, so one missing or
							// mistyped key jumps to the catch before Session.save, and no partial
							// user is stored.
							JSONObject jDetails = response.getJSONObject("details");
							
							UserModel user = new UserModel();
							user.setRegType(jDetails.getString("reg_type"));
							user.setMember_id(jDetails.getInt("member_id"));
							user.setUsername(jDetails.getString("username"));
							user.setPassword(jDetails.getString("password"));
							user.setFacebook_id(jDetails.getString("facebook_id"));
							user.setInstagram_id(jDetails.getString("instagram_id"));
							user.setFirst_name(jDetails.getString("first_name"));
							user.setLast_name(jDetails.getString("last_name"));
							user.setEmail(jDetails.getString("email"));
							user.setPhone(jDetails.getString("phone"));
							user.setDob(jDetails.getString("dob"));
							user.setAge(jDetails.getInt("age"));
							user.setGender(jDetails.getString("gender"));
							user.setLocation(jDetails.getString("location"));
							user.setAbout_me(jDetails.getString("about_me"));
							// Both an empty string and the literal text "null" count as no image;
							// otherwise element 0 of splitUrl becomes image_url and element 1
							// becomes image, so the split must yield at least two parts.
							if(!jDetails.getString("image").equals("") && !jDetails.getString("image").equals("null"))
							{
								String[] imageAndPath = Common.splitUrl(jDetails.getString("image"));
								user.setImage_url(imageAndPath[0]);
								user.setImage(imageAndPath[1]);
							}
							else
							{
								user.setImage_url("");
								user.setImage("");
							}
							user.setImage2(jDetails.getString("image2"));
							user.setImage3(jDetails.getString("image3"));
							user.setImage4(jDetails.getString("image4"));
							user.setLatitude(jDetails.getDouble("latitude"));
							user.setLongitude(jDetails.getDouble("longitude"));
							user.setSubscription_id(jDetails.getInt("subscription_id"));
							user.setRemaining_minutes(jDetails.getInt("remaining_minutes"));
							// Only the value 1 turns ads on; 0 or any other integer gives false.
							user.setDisplay_ads((jDetails.getInt("display_ads") == 1) ? true : false);
							
							// The user is saved before the dashboard is started, so the stored
							// session is already in place when the next screen opens.
							Session.save(context, user);
							
							Intent dashboardIntent = new Intent(context, ActivityDashboard.class);
							dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(dashboardIntent);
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
					// Transport or server errors come back through this callback and are shown
					// with their own title and message.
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
		// Back always opens the home screen with CLEAR_TOP and finishes, instead of returning to
		// whatever screen came before.
		Intent homeIntent = new Intent (context, ActivityHome.class);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity (homeIntent);
		finish();
	}
}
