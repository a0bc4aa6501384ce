/*
 * Both constructors load a typeface from the app's assets and apply it to the button. If loading
 * fails, the exception goes to Print.exception and the button keeps its default typeface.
 */
package com.selrovio.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.selrovio.common.Print;

public class ButtonRegular extends Button
{
    public ButtonRegular(Context context)
    {
        super(context);

        applyCustomFont(context);
    }

    public ButtonRegular(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        applyCustomFont(context);
    }

    private void applyCustomFont(Context context)
    {
        try
        {
            // createFromAsset throws when the font asset cannot be loaded, and the catch absorbs
            // that so construction still completes.
            Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/gisha_normal.ttf");
            setTypeface(customFont);
        }
        catch (Exception e)
        {
            Print.exception(e);
        }
    }
}
