package com.selrovio.luvtuch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selrovio.base.BaseActivity;
import com.selrovio.common.Print;
import com.selrovio.config.Session;
import com.selrovio.view.ButtonRegular;

/**
 * Landing screen after the splash. A signed-in user goes straight on to the dashboard; anyone
 * else chooses between sign-in and sign-up with email.
 */
public class ActivityHome extends BaseActivity implements View.OnClickListener
{
	private Context context;
	private Activity activity;
	
	private ButtonRegular btnSignIn, btnSignUpWithEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Print.page();
		
		context = this;
		activity = this;
		
		if(Session.check(context))
		{
			Intent dashboardIntent = new Intent(context, ActivityDashboard.class);
			dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dashboardIntent);
			finish();
			return;
		}
		
		setContentView(R.layout.activity_home);
		
		btnSignIn = (ButtonRegular) findViewById(R.id.home_btnSignIn);
		btnSignUpWithEmail = (ButtonRegular) findViewById(R.id.home_btnSignUpWithEmail);
		
		btnSignIn.setOnClickListener(this);
		btnSignUpWithEmail.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		Intent intent;
		if(id == R.id.home_btnSignIn)
		{
			intent = new Intent(context, ActivitySignInWithEmail.class);
		}
		else if(id == R.id.home_btnSignUpWithEmail)
		{
			intent = new Intent(context, ActivitySignUpWithEmail.class);
		}
		else
		{
			return;
		}
		// Both screens come back here on back, so this one is closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back ends the app: the splash finishes and exits when it gets EXIT = true.
		Intent exitIntent = new Intent(activity, ActivitySplash.class);
		exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		exitIntent.putExtra("EXIT", true);
		startActivity(exitIntent);
		finish();
	}
}
