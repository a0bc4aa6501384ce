// Stand-in for the Android-Image-Cropper library's CropImage: starts CropImageActivity for a picture
// and reads its result. The crop screen keeps the whole picture, so the crop options change nothing.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * ActivityResult keeps only the saved uri and the error, while the library's result also holds the
 * original uri, the crop rectangle and the rotation.
 */
public final class CropImage
{
	public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
	public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

	static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
	static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

	private CropImage()
	{
	}

	public static ActivityBuilder activity(Uri uri)
	{
		return new ActivityBuilder(uri);
	}

	public static ActivityResult getActivityResult(Intent data)
	{
		return data != null ? (ActivityResult) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT) : null;
	}

	public static final class ActivityBuilder
	{
		private final Uri source;

		private ActivityBuilder(Uri source)
		{
			this.source = source;
		}

		public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines)
		{
			return this;
		}

		public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio)
		{
			return this;
		}

		public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY)
		{
			return this;
		}

		public void start(Activity activity)
		{
			Intent intent = new Intent(activity, CropImageActivity.class);
			intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
			activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	public static final class ActivityResult implements Parcelable
	{
		private final Uri uri;
		private final Exception error;

		ActivityResult(Uri uri, Exception error)
		{
			this.uri = uri;
			this.error = error;
		}

		private ActivityResult(Parcel in)
		{
			uri = in.readParcelable(Uri.class.getClassLoader());
			error = (Exception) in.readSerializable();
		}

		public Uri getUri()
		{
			return uri;
		}

		public Exception getError()
		{
			return error;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeParcelable(uri, flags);
			dest.writeSerializable(error);
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>()
		{
			@Override
			public ActivityResult createFromParcel(Parcel in)
			{
				return new ActivityResult(in);
			}

			@Override
			public ActivityResult[] newArray(int size)
			{
				return new ActivityResult[size];
			}
		};
	}
}
