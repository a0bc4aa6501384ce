package com.selrovio.luvtuch;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.appodeal.ads.Appodeal;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.base.BaseActivity;
import com.selrovio.common.Print;
import com.selrovio.config.Session;
import com.selrovio.config.UserModel;
import com.selrovio.service.BackgroundLocationService;
import com.selrovio.view.ShowDialoge;
import com.selrovio.view.TextViewBold;

/**
 * Main screen after login: a navigation drawer over the six sections. It also schedules the
 * background location updates, sets up ads for members whose subscription shows them, and opens
 * the welcome screen once after registration.
 */
public class ActivityDashboard extends BaseActivity implements FragmentActionReturnListener, View.OnClickListener
{
	private static final int LOCATION_ALARM_REQUEST_CODE = 1001;
	// The ad service's app key is not in the project.
	private static final String APPODEAL_APP_KEY = "";
	
	private Context context;
	private Activity activity;
	private UserModel user;
	
	private DrawerLayout drawerLayout;
	private SimpleDraweeView sdvProfilePicture;
	private TextViewBold txtName;
	private BroadcastReceiver mutualMatchReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Sections are rebuilt below with their listener, so the framework restores no fragments.
		super.onCreate(null);
		setContentView(R.layout.activity_dashboard);
		Print.page();
		
		context = this;
		activity = this;
		user = Session.getDetails(context);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.dashboard_drawerLayout);
		sdvProfilePicture = (SimpleDraweeView) findViewById(R.id.dashboard_sdvProfilePicture);
		txtName = (TextViewBold) findViewById(R.id.dashboard_txtName);
		
		findViewById(R.id.dashboard_txtFindMatches).setOnClickListener(this);
		findViewById(R.id.dashboard_txtMutualMatches).setOnClickListener(this);
		findViewById(R.id.dashboard_txtFavorites).setOnClickListener(this);
		findViewById(R.id.dashboard_txtEvents).setOnClickListener(this);
		findViewById(R.id.dashboard_txtMyProfile).setOnClickListener(this);
		findViewById(R.id.dashboard_txtSettings).setOnClickListener(this);
		
		refreshHeader();
		showSection(R.id.dashboard_txtFindMatches);
		
		// Same gate as the fragments use before showing ads
		if(user.getSubscription_id() != 3 && user.isDisplay_ads())
		{
			Appodeal.initialize(activity, APPODEAL_APP_KEY, Appodeal.BANNER | Appodeal.SKIPPABLE_VIDEO);
		}
		
		mutualMatchReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String message = intent.getStringExtra("message");
				if(message != null)
				{
					ShowDialoge.message(activity, message);
				}
			}
		};
		
		// Set after registration; the welcome screen clears it.
		if(Session.isShowWelcomeScreen(context))
		{
			Intent welcomeIntent = new Intent(context, ActivityWelcomeScreen.class);
			welcomeIntent.putExtra("name", user.getFirst_name());
			startActivity(welcomeIntent);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		context.registerReceiver(mutualMatchReceiver, new IntentFilter("MUTUAL_MATCH"));
		
		// BackgroundLocationService cancels the alarm when it finds the app in the background, so
		// it is set again each time the dashboard shows.
		startAlarm(context);
	}
	
	@Override
	protected void onPause()
	{
		context.unregisterReceiver(mutualMatchReceiver);
		super.onPause();
	}
	
	@Override
	public void onClick(View v)
	{
		showSection(v.getId());
		drawerLayout.closeDrawer(GravityCompat.START);
	}
	
	private void showSection(int rowId)
	{
		Fragment fragment;
		switch (rowId)
		{
			case R.id.dashboard_txtMutualMatches:
				fragment = new FragmentMutualMatchesAndMessages(this);
				break;
			case R.id.dashboard_txtFavorites:
				fragment = new FragmentFavorites(this);
				break;
			case R.id.dashboard_txtEvents:
				fragment = new FragmentEvents(this);
				break;
			case R.id.dashboard_txtMyProfile:
				fragment = new FragmentProfile(this);
				break;
			case R.id.dashboard_txtSettings:
				fragment = new FragmentSettings(this);
				break;
			default:
				fragment = new FragmentFindMatches(this);
				break;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_flContainer, fragment).commit();
	}
	
	private void refreshHeader()
	{
		txtName.setText((user.getFirst_name() + " " + user.getLast_name()).trim());
		sdvProfilePicture.setImageURI(Uri.parse(user.getImage_url() + user.getImage()));
	}
	
	@Override
	public void onDrawerOpen()
	{
		drawerLayout.openDrawer(GravityCompat.START);
	}
	
	@Override
	public void onProfileRefreshed()
	{
		user = Session.getDetails(context);
		refreshHeader();
	}
	
	@Override
	public void onBackPressed()
	{
		if(drawerLayout.isDrawerOpen(GravityCompat.START))
		{
			drawerLayout.closeDrawer(GravityCompat.START);
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	// The alarm and cancelAlarm must build the same PendingIntent.
	private static PendingIntent getLocationPendingIntent(Context context)
	{
		Intent intent = new Intent(context, BackgroundLocationService.class);
		return PendingIntent.getService(context, LOCATION_ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Starts BackgroundLocationService now and then about every fifteen minutes.
	 */
	private static void startAlarm(Context context)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, getLocationPendingIntent(context));
	}
	
	public static void cancelAlarm(Context context)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(getLocationPendingIntent(context));
	}
}
