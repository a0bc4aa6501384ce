/*
 * Displays one event taken from the launching intent. onCreate reads the serialized EventModel
 * from the "data" extra and builds a custom toolbar whose back icon closes the screen. It then
 * copies the event's image, title, place, date range, time, location and description into the
 * layout's views.
 */
package com.selrovio.luvtuch;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.base.BaseActivity;
import com.selrovio.common.Print;
import com.selrovio.model.EventModel;
import com.selrovio.view.TextViewBold;
import com.selrovio.view.TextViewRegular;

/**
 * Shows the event that EventListAdapter passes under "data".
 */
public class ActivityEventDetails extends BaseActivity
{
	/**
	 * Set to the activity itself in onCreate and used as the inflater's context.
	 */
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_details);
		Print.page();
		
		context = this;
		
		// The cast assumes the sender put a serializable EventModel under this key; the fields
		// below are read from it directly.
		EventModel event = (EventModel) getIntent().getSerializableExtra("data");
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.eventDetails_toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		// The built-in home icon and title are hidden so that only the custom view inflated below
		// shows in the bar.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// Zero insets let the custom view run to both edges of the toolbar.
		toolbar.setContentInsetsAbsolute(0, 0);
		// Inflated without a parent; it is attached by addView further down, once its title and
		// back icon are set.
		View customNav = LayoutInflater.from(context).inflate(R.layout.custom_actionbar, null);
		TextViewBold actionBarTitle = (TextViewBold) customNav.findViewById(R.id.txtActionTitle);
		actionBarTitle.setText(getString(R.string.events));
		actionBarTitle.setVisibility(View.VISIBLE);
		ImageView actionBarHome = (ImageView) customNav.findViewById(R.id.imgActionHome);
		actionBarHome.setImageResource(R.drawable.ic_action_back);
		actionBarHome.setVisibility(View.VISIBLE);
		actionBarHome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The back icon closes this screen and returns to whatever launched it.
				finish();
			}
		});
		toolbar.addView(customNav);
		
		SimpleDraweeView sdvImage = (SimpleDraweeView) findViewById(R.id.eventDetails_sdvImage);
		TextViewBold txtTitle = (TextViewBold) findViewById(R.id.eventDetails_txtTitle);
		TextViewRegular txtPlace = (TextViewRegular) findViewById(R.id.eventDetails_txtPlace);
		TextViewRegular txtDates = (TextViewRegular) findViewById(R.id.eventDetails_txtDates);
		TextViewRegular txtTime = (TextViewRegular) findViewById(R.id.eventDetails_txtTime);
		TextViewRegular txtLocation = (TextViewRegular) findViewById(R.id.eventDetails_txtLocation);
		TextViewRegular txtDescription = (TextViewRegular) findViewById(R.id.eventDetails_txtDescription);
		
		// The image string is parsed into a URI, which the Fresco view then loads.
		sdvImage.setImageURI(Uri.parse(event.getImage()));
		txtTitle.setText(event.getTitle());
		txtPlace.setText(event.getPlace());
		// Start and end are joined with a spaced dash, so start "a" and end "b" show as "a - b".
		txtDates.setText(event.getStart_date() + " - " + event.getEnd_date());
		txtTime.setText(event.getTime());
		txtLocation.setText(event.getLocation());
		txtDescription.setText(event.getDescription());
	}
}
