/*
 * Provides two static modal dialogs: an image viewer that loads a Uri into a Drawee view, and a
 * titled chooser that builds one button per supplied label and reports which one was tapped. Both
 * dialogs are non-cancellable, so they close only through their own buttons.
 */
package com.selrovio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrovio.helper.AdjustableDraweeView;
import com.selrovio.luvtuch.R;

public class CommonView
{
    public static void showImagePopUp(Context context, Uri url)
    {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custome_image_popup);
        // Back presses and outside touches do nothing; only the close icon dismisses this popup.
        dialog.setCancelable(false);


        AdjustableDraweeView image = (AdjustableDraweeView) dialog.findViewById(R.id.image_popup_imageView);
        ImageView close = (ImageView) dialog.findViewById(R.id.image_popup_imgClose);


        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        image.setImageURI(url);

        dialog.show();

    }

    public static void showCustomDialog(final Activity activity, String title, final DialogClickListener listener, final String... text)
    {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.custome_dialog_layout);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        LinearLayout llButtonFrame = (LinearLayout) dialog.findViewById(R.id.button_frame);
        TextViewBold tvTitle = (TextViewBold) dialog.findViewById(R.id.title);

        tvTitle.setText(title);

        // Buttons are added in argument order at position i; with no labels the dialog shows only
        // the title and, being non-cancellable, has no button to close it.
        for (int i = 0; i < text.length; i++)
        {
            final int finalI = i;
            ButtonRegular button = new ButtonRegular(activity);
            button.setText(text[i]);
            button.setBackgroundResource(R.drawable.bg_btn_email);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 20 is in pixels and spaces the stacked buttons vertically.
            params.setMargins(0, 0, 0, 20);
            button.setLayoutParams(params);
            llButtonFrame.addView(button, i);
            button.setAllCaps(false);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Dismissal happens before the listener runs; finalI captures the loop index,
                    // e.g. tapping the second label reports index 1 with that label's text.
                    dialog.dismiss();
                    listener.onClick(finalI, text[finalI]);

                }
            });

        }


        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();

    }

    public interface DialogClickListener
    {
        void onClick(int index, String text);
    }
}
