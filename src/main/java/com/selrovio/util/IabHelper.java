package com.selrovio.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.selrovio.common.Print;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Talks to the store's in-app billing service (API v3): binds to it, checks that subscriptions
 * are supported and starts a subscription purchase. A returned purchase counts only when its
 * signature verifies against the app's public key.
 */
public class IabHelper
{
	// Response codes of the billing service
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	
	// Response codes of this helper
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_SUBS = "subs";
	
	private Context context;
	private String publicKeyBase64;
	private IInAppBillingService service;
	private ServiceConnection serviceConnection;
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;
	
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}
	
	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result);
	}
	
	public IabHelper(Context ctx, String base64PublicKey)
	{
		context = ctx.getApplicationContext();
		publicKeyBase64 = base64PublicKey;
	}
	
	/**
	 * Binds to the billing service. The listener hears whether subscriptions can be bought.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		serviceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try
				{
					int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Subscriptions not available.");
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				listener.onIabSetupFinished(result);
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				service = null;
			}
		};
		
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		if(!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE))
		{
			serviceConnection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}
	
	/**
	 * Asks the service for the buy screen of a subscription and opens it. Its answer comes back
	 * through the activity's onActivityResult, which must pass it to handleActivityResult.
	 */
	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		if(service == null)
		{
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not connected."));
			return;
		}
		
		try
		{
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_SUBS, "");
			int response = getResponseCode(buyIntentBundle);
			if(response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"));
				return;
			}
			
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			purchaseRequestCode = requestCode;
			purchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			Print.exception(e);
			purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."));
		}
		catch (RemoteException e)
		{
			Print.exception(e);
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"));
		}
	}
	
	/**
	 * Returns false when the result is not the purchase started here.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode != purchaseRequestCode || purchaseListener == null)
		{
			return false;
		}
		
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		
		IabResult result;
		if(resultCode == Activity.RESULT_CANCELED)
		{
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		}
		else if(data == null)
		{
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		}
		else if(resultCode != Activity.RESULT_OK)
		{
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		}
		else if(getResponseCode(data.getExtras()) != BILLING_RESPONSE_RESULT_OK)
		{
			result = new IabResult(getResponseCode(data.getExtras()), "Problem purchasing item.");
		}
		else if(!verify(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE")))
		{
			result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
		}
		else
		{
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		}
		
		listener.onIabPurchaseFinished(result);
		return true;
	}
	
	public void dispose()
	{
		if(serviceConnection != null)
		{
			context.unbindService(serviceConnection);
		}
		serviceConnection = null;
		service = null;
		purchaseListener = null;
	}
	
	/**
	 * "code:description" for a response code of the billing service or of this helper.
	 */
	public static String getResponseDesc(int code)
	{
		String[] serviceDesc = {"OK", "User Canceled", "Unknown", "Billing Unavailable", "Item unavailable",
				"Developer Error", "Error", "Item Already Owned", "Item not owned"};
		String[] helperDesc = {"Remote exception during initialization", "Bad response received",
				"Purchase signature verification failed", "Send intent failed", "User cancelled",
				"Unknown purchase response"};
		
		if(code >= 0 && code < serviceDesc.length)
		{
			return code + ":" + serviceDesc[code];
		}
		else if(code <= IABHELPER_REMOTE_EXCEPTION && code > IABHELPER_REMOTE_EXCEPTION - helperDesc.length)
		{
			return code + ":" + helperDesc[IABHELPER_REMOTE_EXCEPTION - code];
		}
		return code + ":Unknown IAB Helper Error";
	}
	
	// The service leaves RESPONSE_CODE out when it is OK.
	private int getResponseCode(Bundle bundle)
	{
		Object code = (bundle == null) ? null : bundle.get("RESPONSE_CODE");
		if(code == null)
		{
			return BILLING_RESPONSE_RESULT_OK;
		}
		else if(code instanceof Number)
		{
			return ((Number) code).intValue();
		}
		return IABHELPER_BAD_RESPONSE;
	}
	
	// SHA1withRSA over the purchase data with the app's public key. Without a key nothing passes.
	private boolean verify(String purchaseData, String signature)
	{
		try
		{
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(purchaseData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Print.exception(e);
			return false;
		}
	}
}
