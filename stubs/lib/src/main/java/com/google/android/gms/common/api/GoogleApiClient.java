// Stand-in for Google Play services' GoogleApiClient: there is no services app here, so connect()
// always succeeds and reports onConnected on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle bundle);

		/**
		 * This stub never calls onConnectionSuspended; the library calls it when the connection to
		 * Google Play services is lost.
		 */
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult connectionResult);
	}

	public static final class Builder
	{
		private final Context context;
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context)
		{
			this.context = context;
		}

		/**
		 * The api argument is ignored in this stub.
		 */
		public Builder addApi(Api api)
		{
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			// A connection never fails here.
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(context, connectionCallbacks);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> connectionCallbacks;
	private boolean connecting, connected;

	private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks)
	{
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
	}

	public void connect()
	{
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!connecting)
				{
					return;
				}
				connecting = false;
				connected = true;
				for (ConnectionCallbacks callbacks : connectionCallbacks)
				{
					callbacks.onConnected(null);
				}
			}
		});
	}

	public boolean isConnected()
	{
		return connected;
	}

	public void disconnect()
	{
		connecting = false;
		connected = false;
	}

	public Context getContext()
	{
		return context;
	}
}
