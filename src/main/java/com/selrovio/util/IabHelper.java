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
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The app's side of the store's billing service (version 3 of its interface): binds to it, asks
 * whether subscriptions can be bought, opens the store's buy screen for one and reads the store's
 * answer. A purchase counts only when the store's signature over it holds for the app's public key.
 */
public class IabHelper
{
	// Answers of the billing service that the app looks at
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	// What goes wrong on this side; negative, to stay apart from the service's answers
	private static final int FAILED = -1;
	private static final int CANCELLED = -2;
	private static final int NOT_VERIFIED = -3;
	
	private static final String[] SERVICE_ANSWERS = {"ok", "cancelled by the user", "service unavailable",
			"billing unavailable", "item unavailable", "developer error", "error", "item already owned", "item not owned"};
	private static final String[] OWN_ANSWERS = {"billing service failed", "purchase cancelled", "purchase not verified"};
	
	private static final int API_VERSION = 3;
	private static final String SUBSCRIPTION = "subs";
	
	private Context context;
	private String publicKey;
	private IInAppBillingService service;
	private ServiceConnection connection;
	private int requestCode;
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
		publicKey = base64PublicKey;
	}
	
	/**
	 * Binds to the billing service; the listener hears whether subscriptions can be bought.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				service = IInAppBillingService.Stub.asInterface(binder);
				try
				{
					int answer = service.isBillingSupported(API_VERSION, context.getPackageName(), SUBSCRIPTION);
					listener.onIabSetupFinished(new IabResult(answer, answer == RESULT_OK ? "Subscriptions can be bought" : "Subscriptions can't be bought here"));
				}
				catch (RemoteException e)
				{
					Print.exception(e);
					listener.onIabSetupFinished(new IabResult(FAILED, null));
				}
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				service = null;
			}
		};
		
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if(!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
		{
			connection = null;
			listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "The store's billing service isn't on this device"));
		}
	}
	
	/**
	 * Opens the store's buy screen for the subscription. The store answers through the activity's
	 * onActivityResult, which hands it to handleActivityResult.
	 */
	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		if(service == null)
		{
			listener.onIabPurchaseFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "The store's billing service is not connected"));
			return;
		}
		try
		{
			Bundle answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, SUBSCRIPTION, "");
			int code = responseOf(answer);
			if(code != RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(code, "The store refused the purchase"));
				return;
			}
			PendingIntent buyScreen = answer.getParcelable("BUY_INTENT");
			this.requestCode = requestCode;
			purchaseListener = listener;
			act.startIntentSenderForResult(buyScreen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (RemoteException | IntentSender.SendIntentException e)
		{
			Print.exception(e);
			purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(FAILED, null));
		}
	}
	
	/**
	 * False when the result is not the answer to the purchase started here.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode != this.requestCode || purchaseListener == null)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		
		int code = (data == null) ? RESULT_OK : responseOf(data.getExtras());
		if(resultCode != Activity.RESULT_OK || data == null)
		{
			listener.onIabPurchaseFinished(new IabResult(CANCELLED, null));
		}
		else if(code != RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(code, "The store refused the purchase"));
		}
		else if(!verified(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE")))
		{
			listener.onIabPurchaseFinished(new IabResult(NOT_VERIFIED, null));
		}
		else
		{
			listener.onIabPurchaseFinished(new IabResult(RESULT_OK, "Subscribed"));
		}
		return true;
	}
	
	public void dispose()
	{
		if(connection != null)
		{
			context.unbindService(connection);
			connection = null;
		}
		service = null;
		purchaseListener = null;
	}
	
	/**
	 * "code:description" of an answer of the billing service or of this side.
	 */
	public static String getResponseDesc(int code)
	{
		if(code >= 0 && code < SERVICE_ANSWERS.length)
		{
			return code + ":" + SERVICE_ANSWERS[code];
		}
		if(code < 0 && -code <= OWN_ANSWERS.length)
		{
			return code + ":" + OWN_ANSWERS[-code - 1];
		}
		return code + ":unknown answer";
	}
	
	// The service leaves the code out when all went well.
	private static int responseOf(Bundle bundle)
	{
		Object code = (bundle == null) ? null : bundle.get("RESPONSE_CODE");
		return (code instanceof Number) ? ((Number) code).intValue() : RESULT_OK;
	}
	
	// The store signs the purchase data with SHA1withRSA; without the app's public key nothing holds.
	private boolean verified(String purchase, String signature)
	{
		try
		{
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			check.update(purchase.getBytes());
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Print.exception(e);
			return false;
		}
	}
}
