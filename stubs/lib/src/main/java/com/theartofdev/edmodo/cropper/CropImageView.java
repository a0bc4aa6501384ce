// Stand-in for the Android-Image-Cropper library's CropImageView: here a plain ImageView showing the
// picture on the crop screen, plus the guideline option the app sets.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.widget.ImageView;

public class CropImageView extends ImageView
{
	public enum Guidelines
	{
		ON
	}

	public CropImageView(Context context)
	{
		super(context);
	}
}
