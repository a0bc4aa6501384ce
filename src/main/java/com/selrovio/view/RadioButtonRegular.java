/*
 * Radio button that applies a font loaded from the app assets in each constructor, so inflated and
 * code-created instances look the same.
 */
package com.selrovio.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.selrovio.common.Print;

public class RadioButtonRegular extends RadioButton
{
    public RadioButtonRegular(Context context)
    {
        super(context);

        applyCustomFont(context);
    }

    public RadioButtonRegular(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        applyCustomFont(context);
    }

    public RadioButtonRegular(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        applyCustomFont(context);
    }

    /**
     * Only forwards to the superclass; the override adds no behaviour.
     */
    @Override
    public void setTextColor(int color)
    {
        super.setTextColor(color);
    }

    private void applyCustomFont(Context context)
    {
        // If the asset cannot be read, the exception is logged and the default typeface stays.
        try
        {
            Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/gisha_normal.ttf");
            setTypeface(customFont);
        }
        catch (Exception e)
        {
            Print.exception(e);
        }
    }
}
