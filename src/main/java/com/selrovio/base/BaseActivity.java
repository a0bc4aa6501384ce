package com.selrovio.base;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the app's screens: runtime permission requests with a result listener.
 */
public class BaseActivity extends AppCompatActivity
{
	// Each request gets its own code, so overlapping requests reach their own listeners.
	private final HashMap<Integer, PermissionListener> permissionListeners = new HashMap<>();
	private int nextRequestCode = 1;

	public interface PermissionListener
	{
		void onPermissionGranted();

		void onPermissionDenied(ArrayList<String> deniedPermissionList);
	}

	/**
	 * Reports onPermissionGranted at once when all are granted; otherwise asks for the missing ones
	 * and reports the answer from onRequestPermissionsResult.
	 */
	public void checkPermissionStatus(String[] permissions, PermissionListener listener)
	{
		ArrayList<String> missing = new ArrayList<>();
		for (String permission : permissions)
		{
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
				missing.add(permission);
		}

		if (missing.isEmpty())
		{
			listener.onPermissionGranted();
			return;
		}

		int requestCode = nextRequestCode;
		// Request codes must fit in 16 bits.
		nextRequestCode = nextRequestCode % 0xffff + 1;
		permissionListeners.put(requestCode, listener);
		ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		PermissionListener listener = permissionListeners.remove(requestCode);
		if (listener == null)
			return;

		ArrayList<String> denied = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++)
		{
			// A cancelled request comes back without results: all count as denied.
			if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED)
				denied.add(permissions[i]);
		}

		if (permissions.length > 0 && denied.isEmpty())
			listener.onPermissionGranted();
		else
			listener.onPermissionDenied(denied);
	}
}
