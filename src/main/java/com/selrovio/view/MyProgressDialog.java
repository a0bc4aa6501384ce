/*
 * Replaces the stock progress dialog with a custom layout whose background image spins under a
 * logo, on a transparent window that cannot be cancelled.
 */
package com.selrovio.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.selrovio.luvtuch.R;

public class MyProgressDialog extends ProgressDialog
{
    // Declarations
    private Context context;

    private ImageView imgBackground, imgVLogo;
    private Animation rotateAnimation;


    public MyProgressDialog(Context context)
    {
        super(context);
        // The context is kept because loading the animation in onCreate needs it.
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
        // Back presses are ignored, so callers must dismiss the dialog themselves.
        setCancelable(false);

        imgBackground = (ImageView) findViewById(R.id.progressDialog_imgVBackground);
        imgVLogo = (ImageView) findViewById(R.id.progressDialog_imgVLogo);


        // The animation is loaded only once and reused if onCreate runs again for the same dialog.
        if (rotateAnimation == null)
        {
            rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise);
        }

        rotateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Both images are made visible only when the rotation starts.
                imgVLogo.setVisibility(View.VISIBLE);
                imgBackground.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        // Only the background image rotates; the logo stays still.
        imgBackground.startAnimation(rotateAnimation);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
