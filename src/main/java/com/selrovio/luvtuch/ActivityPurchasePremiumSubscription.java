/*
 * Lets the member buy the premium subscription through IabHelper. onCreate binds the helper and
 * keeps Subscribe disabled until setup reports success. A tap on Subscribe starts the store's buy
 * flow, and its answer reaches the helper through onActivityResult; a successful purchase closes
 * the screen. Not now closes it at once, and onDestroy releases the helper's binding.
 */
package com.selrovio.luvtuch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selrovio.base.BaseActivity;
import com.selrovio.common.Print;
import com.selrovio.util.IabHelper;
import com.selrovio.util.IabResult;
import com.selrovio.view.ButtonRegular;
import com.selrovio.view.ShowDialoge;

/**
 * Offers the premium subscription and buys it through the store's billing service. A failed
 * purchase shows the billing message and leaves the member's subscription as it was.
 */
public class ActivityPurchasePremiumSubscription extends BaseActivity implements View.OnClickListener
{
	/**
	 * Product id passed to the store's buy screen.
	 */
	private static final String SKU_PREMIUM = "premium_subscription";
	/**
	 * Request code for the buy screen. handleActivityResult matches returned results against it,
	 * so it must not clash with other request codes this activity uses.
	 */
	private static final int RC_PURCHASE = 10001;
	// No store public key is in the project, so no returned purchase can verify.
	private static final String STORE_PUBLIC_KEY = "";
	
	private Context context;
	private Activity activity;
	/**
	 * Created in onCreate and disposed in onDestroy; onClick and onActivityResult expect it to
	 * exist.
	 */
	private IabHelper iabHelper;
	
	private ButtonRegular btnSubscribe, btnNotNow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_premium_subscription);
		Print.page();
		
		context = this;
		activity = this;
		
		btnSubscribe = (ButtonRegular) findViewById(R.id.purchase_btnSubscribe);
		btnNotNow = (ButtonRegular) findViewById(R.id.purchase_btnNotNow);
		btnSubscribe.setOnClickListener(this);
		btnNotNow.setOnClickListener(this);
		
		// Subscribe waits for the billing service
		btnSubscribe.setEnabled(false);
		iabHelper = new IabHelper(context, STORE_PUBLIC_KEY);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			@Override
			public void onIabSetupFinished(IabResult result)
			{
				if(result.isSuccess())
				{
					// Only a successful setup enables Subscribe; on failure the button stays
					// disabled and the message is shown instead.
					btnSubscribe.setEnabled(true);
				}
				else
				{
					Print.e(result.getMessage());
					ShowDialoge.message(context, result.getMessage());
				}
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(id == R.id.purchase_btnSubscribe)
		{
			// The listener runs at once when the helper cannot start the flow, or later from
			// handleActivityResult once the store answers.
			iabHelper.launchSubscriptionPurchaseFlow(activity, SKU_PREMIUM, RC_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener()
			{
				@Override
				public void onIabPurchaseFinished(IabResult result)
				{
					if(result.isSuccess())
					{
						// Closes the screen once the purchase is reported as subscribed.
						finish();
					}
					else
					{
						Print.e(result.getMessage());
						ShowDialoge.message(context, result.getMessage());
					}
				}
			});
		}
		else if(id == R.id.purchase_btnNotNow)
		{
			finish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The helper takes results for its own request code; any other result goes on to the base
		// class.
		if(!iabHelper.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Unbinds from the billing service before the activity goes away.
		iabHelper.dispose();
		super.onDestroy();
	}
}
