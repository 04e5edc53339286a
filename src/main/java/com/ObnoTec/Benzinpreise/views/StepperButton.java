/*
 * A horizontal stepper control built in code with a "-" button, a 2-pixel divider and a "+"
 * button. The two buttons take equal halves of the width. The caller's click listeners are
 * attached as touch listeners wrapped in RepeatListener, and enabling or disabling the control
 * applies to all three children. The children exist only outside the layout editor, and the
 * listener setters and setEnabled depend on them.
 */
package com.ObnoTec.Benzinpreise.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ObnoTec.Benzinpreise.R;

import junit.framework.Assert;

/**
 * A stepper control made of a decrement and an increment button, each firing its listener by clicking/holding it.
 */
public class StepperButton extends LinearLayout {

    public StepperButton(Context context)
    {
        // Delegates with null attributes so that both constructors go through initializeComponent.
        this(context, null);
    }

    public StepperButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initializeComponent();
    }

    public void setOnIncrementListener(final View.OnClickListener listener) {
        Assert.assertNotNull(listener);

        // The listener is wrapped in a RepeatListener built with 400 and 100 and is set as a touch
        // listener, not a click listener, so presses reach it through RepeatListener.
        incrementButton.setOnTouchListener(new RepeatListener(400, 100, listener));
    }

    public void setOnDecrementListener(final View.OnClickListener listener) {
        Assert.assertNotNull(listener);

        decrementButton.setOnTouchListener(new RepeatListener(400, 100, listener));
    }

    /**
     * Passes the state on to both buttons and the divider, so their selector drawables can show
     * the disabled look.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        decrementButton.setEnabled(enabled);
        incrementButton.setEnabled(enabled);
        centerDivider.setEnabled(enabled);
    }

    private void initializeComponent()
    {
        // Runtime only, not in the layout editor:
        if (!isInEditMode()) {

            setOrientation(LinearLayout.HORIZONTAL);

            // Add decrement button.
            decrementButton = new Button(getContext());
            // A width of 0 with weight 1 on both buttons splits the space left after the divider
            // equally between them.
            decrementButton.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            decrementButton.setText("-");
            decrementButton.setPadding(0, 0, 0, 0);
            decrementButton.setIncludeFontPadding(false);
            decrementButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
            decrementButton.setTextColor(getResources().getColor(R.color.stepper_button_text_color));
            decrementButton.setBackgroundResource(R.drawable.stepper_button_decrement_selector);
            addView(decrementButton);

            // Add center divider
            centerDivider = new View(getContext());
            // The divider has a fixed width of 2 pixels and no weight, so it never grows.
            centerDivider.setLayoutParams(new LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT));
            centerDivider.setBackgroundResource(R.drawable.stepper_button_center_divider_selector);
            addView(centerDivider);

            // Add increment button.
            incrementButton = new Button(getContext());
            incrementButton.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            incrementButton.setText("+");
            incrementButton.setPadding(0, 0, 0, 0);
            incrementButton.setIncludeFontPadding(false);
            incrementButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
            incrementButton.setTextColor(getResources().getColor(R.color.stepper_button_text_color));
            incrementButton.setBackgroundResource(R.drawable.stepper_button_increment_selector);
            addView(incrementButton);
        }
    }

    private Button decrementButton;
    private View centerDivider;
    private Button incrementButton;
}
