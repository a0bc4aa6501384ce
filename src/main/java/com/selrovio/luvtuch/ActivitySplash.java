/*
 * Shows a splash screen. It starts RegistrationIntentService, paints a gradient background with a
 * logo centred in code, and after 3000 ms opens ActivityHome and finishes. onResume also lets the
 * splash end the process when it is launched with a true EXIT extra.
 */
package com.selrovio.luvtuch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrovio.base.BaseActivity;
import com.selrovio.common.Print;
import com.selrovio.gcm.RegistrationIntentService;

public class ActivitySplash extends BaseActivity
{
	private Activity activity;
	private Intent homeIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		Print.page();
		
		activity = this;
		
		// Fetch GCM device token
		Intent intent = new Intent(this, RegistrationIntentService.class);
		startService(intent);
		
		// Set up the background and the centered logo
		RelativeLayout rLytBackground = (RelativeLayout) findViewById(R.id.splash_rLytBackground);
		
		rLytBackground.setBackgroundResource(R.drawable.bg_window_gradient);
		
		ImageView imgVLogo = new ImageView(activity);
		// The logo is added in code with WRAP_CONTENT and CENTER_IN_PARENT, so it keeps its own
		// size and sits in the middle of the layout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		imgVLogo.setLayoutParams(params);
		imgVLogo.setImageResource(R.drawable.ic_splash_logo);
		rLytBackground.addView(imgVLogo);
		
		homeIntent = new Intent(activity, ActivityHome.class);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// The Handler is created on the UI thread, so run executes there about 3000 milliseconds
		// later.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				startActivity(homeIntent);
				finish();
			}
		}, 3000);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// An EXIT extra set to false is ignored, because getBooleanExtra returns the stored value,
		// and the false default applies only if the extra is absent.
		if(getIntent().hasExtra("EXIT"))
		{
			if(getIntent().getBooleanExtra("EXIT", false))
			{
				finish();
				// finish runs first, and then System.exit(0) ends the whole process.
				System.exit(0);
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back is ignored on the splash screen
	}
}
