// Stand-in for the Android-Image-Cropper library's crop screen: shows the picture and, on "Crop",
// saves it to a new file in the app's cache folder and returns that file's uri in
// CropImage.ActivityResult (RESULT_OK), or the error (CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The screen has no crop window or rotation controls, only the picture and one button, unlike the
 * library's crop screen.
 */
public class CropImageActivity extends Activity
{
	private byte[] image;
	private IOException readError;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
		// Read once: the picture shown is the picture saved.
		try
		{
			image = read(source);
		}
		catch (IOException e)
		{
			readError = e;
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		CropImageView imageView = new CropImageView(this);
		if (image != null)
		{
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
		}
		layout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		Button cropButton = new Button(this);
		cropButton.setText("Crop");
		cropButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				crop();
			}
		});
		layout.addView(cropButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	private void crop()
	{
		Intent result = new Intent();
		try
		{
			if (readError != null)
			{
				throw readError;
			}
			File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				// Writes the source bytes unchanged whatever the .jpg name, where the library
				// encodes the cropped bitmap anew.
				out.write(image);
			}
			finally
			{
				out.close();
			}
			result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(file), null));
			setResult(RESULT_OK, result);
		}
		catch (IOException e)
		{
			result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(null, e));
			setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
		}
		finish();
	}

	private byte[] read(Uri source) throws IOException
	{
		InputStream in = getContentResolver().openInputStream(source);
		if (in == null)
		{
			throw new IOException("Cannot open " + source);
		}
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				bytes.write(buffer, 0, count);
			}
			return bytes.toByteArray();
		}
		finally
		{
			in.close();
		}
	}
}
