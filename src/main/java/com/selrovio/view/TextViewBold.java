/*
 * A TextView built from XML that applies a typeface loaded from the app's assets, sending any
 * failure to Print.exception.
 */
package com.selrovio.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selrovio.common.Print;

public class TextViewBold extends TextView
{
    public TextViewBold(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        applyCustomFont(context);
    }

    private void applyCustomFont(Context context)
    {
        try
        {
            // Bold style of the regular font.
            Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/gisha_normal.ttf");
            // With the BOLD style, setTypeface makes the face look bold (synthesized bold) when
            // the loaded face has no bold variant of its own.
            setTypeface(customFont, Typeface.BOLD);
        }
        catch (Exception e)
        {
            Print.exception(e);
        }
    }
}
