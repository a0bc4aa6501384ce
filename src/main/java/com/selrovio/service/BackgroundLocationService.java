/*
 * Runs as a short-lived started service that reads the device location and reports it to the
 * server for the logged-in member. onCreate connects a Google API client only when the app is in
 * the foreground and Session.check passes. The connection callback builds a high-accuracy location
 * request and checks location settings. The settings result then takes the last known location or
 * subscribes to updates, and update_login posts the member id with latitude and longitude. The
 * client, request and pending result are shared fields set in that order, and every response,
 * error or failed precondition ends in stopSelf.
 */
package com.selrovio.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.selrovio.common.Common;
import com.selrovio.common.Print;
import com.selrovio.config.Config;
import com.selrovio.config.Session;
import com.selrovio.luvtuch.ActivityDashboard;
import com.selrovio.volley.VolleyJsonBodyRequest;
import com.selrovio.volley.VolleyResponseError;
import com.selrovio.volley.VolleyResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundLocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult>
{
    /**
     * Returns null so the service cannot be bound; it is only started and stops itself.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }


    /**************** Google map Objects *****************/
    private GoogleApiClient mGoogleApiClient;
    private LocationSettingsRequest.Builder locationSettingsRequestBuilder;
    private PendingResult<LocationSettingsResult> pendingResult;
    private LocationRequest mLocationRequest;



    @Override
    public void onCreate()
    {
        super.onCreate();

        // Both conditions must hold; otherwise ActivityDashboard.cancelAlarm is called and the
        // service stops without touching location, leaving mGoogleApiClient null.
        if(Common.isAppIsInBackground(getApplicationContext()) == false && Session.check(getApplicationContext()))
        {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            mGoogleApiClient.connect();
        }
        else
        {
            Print.d("App is in background");

            ActivityDashboard.cancelAlarm(getApplicationContext());

            stopSelf();
        }
    }



    @Override
    public void onDestroy()
    {
        // The client is null when onCreate took the background branch, so both checks are needed
        // before disconnecting.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
        {
            mGoogleApiClient.disconnect();
        }

        super.onDestroy();
    }


    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        // LocationRequest request settings
        mLocationRequest = LocationRequest.create();
        // Interval values come from Config; the same request object is reused later by
        // requestLocationUpdates, which is why it is kept in a field.
        mLocationRequest.setInterval(Config.LOCATION_REQUEST_INTERVAL);
        mLocationRequest.setFastestInterval(Config.LOCATION_REQUEST_FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationSettingsRequestBuilder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

        // Always show the GPS off dialog
        locationSettingsRequestBuilder.setAlwaysShow(true);

        // The settings check result arrives in onResult through this class's ResultCallback; its
        // status is never read there, so the flow continues whether or not the settings are
        // satisfied.
        pendingResult = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, locationSettingsRequestBuilder.build());

        pendingResult.setResultCallback(this);
    }



    /**
     * Any suspension or failure of the client connection ends the service without reporting a
     * location.
     */
    @Override
    public void onConnectionSuspended(int cause)
    {
        stopSelf();
    }



    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        stopSelf();
    }


    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult)
    {
        // without the permission getLastLocation throws; the check below then stops the service
        Location location = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;

        // With no cached fix, updates are requested only when both fine and coarse permissions are
        // granted, and each delivered fix calls update_login; otherwise the service stops.
        if(location == null)
        {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED)
            {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, new com.google.android.gms.location.LocationListener()
                {
                    @Override
                    public void onLocationChanged(Location location)
                    {
                        update_login(location);
                    }
                });
            }
            else
            {
                stopSelf();
            }
        }
        else
        {
            update_login(location);
        }
    }


    private void update_login(Location location)
    {
        // Session is checked again at report time because update_login may run from a later
        // location update.
        if(Session.check(getApplicationContext()))
        {
            try
            {
                JSONObject jParams = new JSONObject();
                // Every value is sent as a string, e.g. latitude 12.5 becomes "12.5"; the member
                // id comes from the stored session details.
                jParams.put("member_id", Integer.toString(Session.getDetails(getApplicationContext()).getMember_id()));
                jParams.put("latitude", Double.toString(location.getLatitude()));
                jParams.put("longitude", Double.toString(location.getLongitude()));

                // The request wraps the parameters under "parameters" together with the function
                // name and an empty token.
                JSONObject jRequest = new JSONObject();
                jRequest.put("parameters", jParams);
                jRequest.put("function", "update_login");
                jRequest.put("token", "");

                VolleyJsonBodyRequest.execute(getApplicationContext(), "https://app.example/interest/", jRequest.toString(), new VolleyResponseListener() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            // The service stops whatever status the server returns; a missing or
                            // non-integer status lands in the catch and also stops.
                            if(response.getInt("status") == 1)
                            {
                                stopSelf();
                            }
                            else
                            {
                                stopSelf();
                            }
                        }
                        catch (JSONException e)
                        {
                            Print.exception(e);
                            stopSelf();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyResponseError error)
                    {
                        Print.exception(error.getDetails());
                        stopSelf();
                    }
                });
            }
            catch (JSONException e)
            {
                Print.exception(e);
                stopSelf();
            }
        }
        else
        {
            stopSelf();
        }
    }
}
