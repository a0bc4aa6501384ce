// Stands in for the Play Store's in-app billing service (billing API v3), which does not exist
// here. Whatever binder the bind brings, it answers as a store that takes no payment: billing is
// supported, but every buy request is refused, so nothing is ever paid.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService
{
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	class Stub
	{
		public static IInAppBillingService asInterface(IBinder binder)
		{
			return new IInAppBillingService()
			{
				@Override
				public int isBillingSupported(int apiVersion, String packageName, String type)
				{
					// 0 = OK
					return 0;
				}

				@Override
				public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
				{
					// 3 = billing unavailable: no payment can be taken
					Bundle answer = new Bundle();
					answer.putInt("RESPONSE_CODE", 3);
					return answer;
				}
			};
		}
	}
}
