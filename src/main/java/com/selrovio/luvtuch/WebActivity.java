/*
 * Shows a web page inside the app. onCreate builds a custom toolbar with the "title" extra as its
 * text and a back icon that finishes the activity. It then loads the "url" extra into the WebView.
 */
package com.selrovio.luvtuch;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.selrovio.base.BaseActivity;
import com.selrovio.common.Print;
import com.selrovio.view.TextViewBold;

/**
 * Shows the page given as "url" under the title given as "title".
 */
public class WebActivity extends BaseActivity
{
	/**
	 * The activity itself, used to inflate the toolbar's custom view.
	 */
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		Print.page();
		
		context = this;
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.web_toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// Zero insets let the custom view fill the toolbar from edge to edge.
		toolbar.setContentInsetsAbsolute(0, 0);
		// Inflated without a parent and attached by addView once its title and back icon are set.
		View customNav = LayoutInflater.from(context).inflate(R.layout.custom_actionbar, null);
		TextViewBold actionBarTitle = (TextViewBold) customNav.findViewById(R.id.txtActionTitle);
		// Text comes from the launching intent; without a "title" extra, getStringExtra returns
		// null and the title shows no text.
		actionBarTitle.setText(getIntent().getStringExtra("title"));
		actionBarTitle.setVisibility(View.VISIBLE);
		ImageView actionBarHome = (ImageView) customNav.findViewById(R.id.imgActionHome);
		actionBarHome.setImageResource(R.drawable.ic_action_back);
		actionBarHome.setVisibility(View.VISIBLE);
		actionBarHome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The back icon closes the page and returns to the caller.
				finish();
			}
		});
		toolbar.addView(customNav);
		
		WebView webView = (WebView) findViewById(R.id.web_webView);
		// Links open inside this screen rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
