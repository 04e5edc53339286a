/*
 * A compound header view that lets the user turn price alerts on or off for three fuel types (E10,
 * E5, Diesel) and set a target price for each. Each fuel type has a checkbox, a stepper and a text
 * field showing the price as "< 1,55". setPushNotificationConfiguration pushes a
 * PushNotificationConfiguration into the widgets, and getConfig writes the widget state back into
 * that same object. Checkbox changes update the config's enabled flags right away, but prices
 * reach the config only when getConfig is called. Any user change sets a dirty flag, which reset()
 * clears.
 */
package com.ObnoTec.Benzinpreise.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ObnoTec.Benzinpreise.R;
import com.obnotec.api.model.push.PushNotificationConfiguration;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import junit.framework.Assert;

public class PushNotificationConfigView extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

    public PushNotificationConfigView(final Context context)
    {
        super(context);

        setupView(context);
    }

    public PushNotificationConfigView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        setupView(context);
    }

    public PushNotificationConfigView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);

        setupView(context);
    }

    /**
     * Shared by all three constructors. Listeners must be attached before the initial enabled
     * state is applied, and that state comes from the checkboxes' layout defaults.
     */
    private void setupView(final Context context)
    {
        // Uses the German locale so prices show and parse with a decimal comma. The minimum of two
        // fraction digits makes 1.5 show as "1,50".
        numberFormatter = NumberFormat.getInstance(Locale.GERMAN);
        numberFormatter.setMinimumFractionDigits(2);

        // Inflates the header layout with this view as parent, so the widgets looked up below are
        // children of this view.
        View rootView = View.inflate(context, R.layout.petrol_station_favorites_list_header, this);

        txtTargetPriceE10 = (TextView)rootView.findViewById(R.id.txt_e10_target_price);
        txtTargetPriceE5 = (TextView)rootView.findViewById(R.id.txt_e5_target_price);
        txtTargetPriceDiesel = (TextView)rootView.findViewById(R.id.txt_diesel_target_price);

        checkEnableE10 = (CheckBox)rootView.findViewById(R.id.check_enable_e10);
        checkEnableE5 = (CheckBox)rootView.findViewById(R.id.check_enable_e5);
        checkEnableDiesel = (CheckBox)rootView.findViewById(R.id.check_enable_diesel);
        stepperE10 = (StepperButton)rootView.findViewById(R.id.stepper_target_fuel_price_e10);
        stepperE5 = (StepperButton)rootView.findViewById(R.id.stepper_target_fuel_price_e5);
        stepperDiesel = (StepperButton)rootView.findViewById(R.id.stepper_target_fuel_price_diesel);

        checkEnableE10.setOnCheckedChangeListener(this);
        checkEnableE5.setOnCheckedChangeListener(this);
        checkEnableDiesel.setOnCheckedChangeListener(this);

        stepperE10.setOnDecrementListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each stepper press marks the settings dirty even when the new value falls
                // outside the range and the text stays the same.
                settingsChanged = true;
                decrementTargetPrice(txtTargetPriceE10);
            }
        });

        stepperE10.setOnIncrementListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsChanged = true;
                incrementTargetPrice(txtTargetPriceE10);
            }
        });

        stepperE5.setOnDecrementListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsChanged = true;
                decrementTargetPrice(txtTargetPriceE5);
            }
        });

        stepperE5.setOnIncrementListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsChanged = true;
                incrementTargetPrice(txtTargetPriceE5);
            }
        });

        stepperDiesel.setOnDecrementListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsChanged = true;
                decrementTargetPrice(txtTargetPriceDiesel);
            }
        });

        stepperDiesel.setOnIncrementListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsChanged = true;
                incrementTargetPrice(txtTargetPriceDiesel);
            }
        });

        setTargetPriceControlsEnabled(stepperE10, txtTargetPriceE10, checkEnableE10.isChecked());
        setTargetPriceControlsEnabled(stepperE5, txtTargetPriceE5, checkEnableE5.isChecked());
        setTargetPriceControlsEnabled(stepperDiesel, txtTargetPriceDiesel, checkEnableDiesel.isChecked());

        // Starts with an empty config so onCheckedChanged and getConfig have an object to write
        // into before setPushNotificationConfiguration is called.
        config = new PushNotificationConfiguration();
        // The flag is a boxed Boolean, so without this assignment settingsChanged() would return
        // null before any user interaction.
        settingsChanged = false;
    }

    /**
     * Moves the price up one cent but writes it only if the result is within 1 to 2. For example,
     * "< 1,55" becomes "< 1,56", while "< 2,00" gives about 2.01 and the text stays unchanged.
     * Text that fails to parse gives 0.0, so 0.01 is out of range and nothing is written.
     */
    private void incrementTargetPrice(final TextView txtTargetPrice)
    {
        Double currentValue = parsedTargetPrice(txtTargetPrice);

        currentValue += 0.01;
        if (currentValue >= 1 && currentValue <= 2)
        {
            txtTargetPrice.setText(String.format("< %s", numberFormatter.format(currentValue)));
        }
    }

    /**
     * Mirrors incrementTargetPrice with one cent subtracted. At "< 1,00" the result is about 0.99,
     * so the text is left as it is.
     */
    private void decrementTargetPrice(final TextView txtTargetPrice)
    {
        Double currentValue = parsedTargetPrice(txtTargetPrice);

        currentValue -= 0.01;
        if (currentValue >= 1 && currentValue <= 2)
        {
            txtTargetPrice.setText(String.format("< %s", numberFormatter.format(currentValue)));
        }
    }

    /**
     * Strips the "< " prefix and parses the rest with the German formatter, so "< 1,55" gives
     * 1.55. If parsing fails, the error is logged and 0.0 is returned instead of being thrown.
     */
    private Double parsedTargetPrice(final TextView txtTargetPrice)
    {
        Assert.assertNotNull(txtTargetPrice);

        Double result = 0.0;

        try
        {
            result = numberFormatter.parse(txtTargetPrice.getText().toString().replace("< ", "")).doubleValue();
        }
        catch (ParseException px)
        {
            Log.e(TAG, "Unable to parse target price configuration", px);
        }

        return result;
    }

    private void setTargetPriceControlsEnabled(final StepperButton stepper, final TextView targetPriceText, boolean enabled)
    {
        Assert.assertNotNull(stepper);
        Assert.assertNotNull(targetPriceText);

        stepper.setEnabled(enabled);
        targetPriceText.setEnabled(enabled);
    }

    /**
     * Reads the three fuel types from the config using the localized fuel-type strings as keys,
     * then sets each checkbox, enabled state and price text to match.
     */
    private void bindPushNotificationConfigToUI()
    {
        String e10 = getContext().getString(R.string.fuel_type_e10);
        String e5 = getContext().getString(R.string.fuel_type_e5);
        String diesel = getContext().getString(R.string.fuel_type_diesel);

        double e10TargetPrice = config.getTargetPriceForFuelType(e10);
        double e5TargetPrice = config.getTargetPriceForFuelType(e5);
        double dieselTargetPrice = config.getTargetPriceForFuelType(diesel);

        boolean enableE10TargetPrice = config.enabledForFuelType(e10);
        boolean enableE5TargetPrice = config.enabledForFuelType(e5);
        boolean enableDieselTargetPrice = config.enabledForFuelType(diesel);

        // Listeners are removed while the checkboxes are set in code. Otherwise onCheckedChanged
        // would fire, mark the settings dirty and write the flags back into the config being
        // loaded.
        checkEnableE10.setOnCheckedChangeListener(null);
        checkEnableE5.setOnCheckedChangeListener(null);
        checkEnableDiesel.setOnCheckedChangeListener(null);

        checkEnableE10.setChecked(enableE10TargetPrice);
        checkEnableE5.setChecked(enableE5TargetPrice);
        checkEnableDiesel.setChecked(enableDieselTargetPrice);

        checkEnableE10.setOnCheckedChangeListener(this);
        checkEnableE5.setOnCheckedChangeListener(this);
        checkEnableDiesel.setOnCheckedChangeListener(this);

        // An enabled type shows its stored price. A disabled type shows the default text from
        // resources, and getConfig later parses that text as its price.
        if (enableE10TargetPrice)
        {
            stepperE10.setEnabled(true);
            txtTargetPriceE10.setEnabled(true);
            txtTargetPriceE10.setText(String.format("< %s", numberFormatter.format(e10TargetPrice)));
        }
        else
        {
            stepperE10.setEnabled(false);
            txtTargetPriceE10.setEnabled(false);
            txtTargetPriceE10.setText(getContext().getString(R.string.petrol_station_favorites_e10_default_target_price));
        }

        if (enableE5TargetPrice)
        {
            stepperE5.setEnabled(true);
            txtTargetPriceE5.setEnabled(true);
            txtTargetPriceE5.setText(String.format("< %s", numberFormatter.format(e5TargetPrice)));
        }
        else
        {
            stepperE5.setEnabled(false);
            txtTargetPriceE5.setEnabled(false);
            txtTargetPriceE5.setText(getContext().getString(R.string.petrol_station_favorites_e5_default_target_price));
        }

        if (enableDieselTargetPrice)
        {
            stepperDiesel.setEnabled(true);
            txtTargetPriceDiesel.setEnabled(true);
            txtTargetPriceDiesel.setText(String.format("< %s", numberFormatter.format(dieselTargetPrice)));
        }
        else
        {
            stepperDiesel.setEnabled(false);
            txtTargetPriceDiesel.setEnabled(false);
            txtTargetPriceDiesel.setText(getContext().getString(R.string.petrol_station_favorites_diesel_default_target_price));
        }
    }

    /**
     * True once a stepper has been pressed or a checkbox toggled since setup or the last reset().
     * Loading a config does not clear it.
     */
    public Boolean settingsChanged()
    {
        return settingsChanged;
    }

    /**
     * Replaces the config the view writes into, then refreshes the widgets from it. Later edits
     * and getConfig change this same instance.
     */
    public void setPushNotificationConfiguration(PushNotificationConfiguration config)
    {
        Assert.assertNotNull(config);

        this.config = config;

        bindPushNotificationConfigToUI();
    }

    public void reset()
    {
        settingsChanged = false;
    }

    /**
     * Replaces View.isInEditMode and here reports whether the header container child is visible.
     * It returns false when that child is absent.
     */
    public boolean isInEditMode()
    {
        boolean isInEditMode = false;

        View editorView = findViewById(R.id.petrol_station_favorites_header_container);

        if (editorView != null)
        {
            isInEditMode = editorView.getVisibility() == View.VISIBLE;
        }

        return isInEditMode;
    }

    /**
     * Parses the three price texts and stores each one, with its checkbox state, into the held
     * config. It returns that same object rather than a new one.
     */
    public PushNotificationConfiguration getConfig()
    {
        double e10TargetPrice = parsedTargetPrice(txtTargetPriceE10);
        double e5TargetPrice = parsedTargetPrice(txtTargetPriceE5);
        double dieselTargetPrice = parsedTargetPrice(txtTargetPriceDiesel);

        config.setTargetPriceForFuelType(getContext().getString(R.string.fuel_type_e10), checkEnableE10.isChecked(), e10TargetPrice);
        config.setTargetPriceForFuelType(getContext().getString(R.string.fuel_type_e5), checkEnableE5.isChecked(), e5TargetPrice);
        config.setTargetPriceForFuelType(getContext().getString(R.string.fuel_type_diesel), checkEnableDiesel.isChecked(), dieselTargetPrice);

        return config;
    }

    public void startEditMode()
    {
        setVisibility(View.VISIBLE);
    }

    public void stopEditMode()
    {
        setVisibility(View.GONE);
    }

    /**
     * Replaces View.setVisibility so the change applies only to the inner header container, which
     * leaves this view's own visibility untouched. The call does nothing if the container is not
     * found.
     */
    public void setVisibility(int visibility)
    {
        View editorView = findViewById(R.id.petrol_station_favorites_header_container);

        if (editorView != null)
        {
            editorView.setVisibility(visibility);
        }
    }

    /**
     * Matches the sender by identity against the three checkboxes, enables or disables that type's
     * controls and stores the flag in the config. The dirty flag is set even if no checkbox
     * matches.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (buttonView == checkEnableE10)
        {
            setTargetPriceControlsEnabled(stepperE10, txtTargetPriceE10, isChecked);
            config.setEnabledForFuelType(getContext().getString(R.string.fuel_type_e10), isChecked);
        }
        else if (buttonView == checkEnableE5)
        {
            setTargetPriceControlsEnabled(stepperE5, txtTargetPriceE5, isChecked);
            config.setEnabledForFuelType(getContext().getString(R.string.fuel_type_e5), isChecked);
        }
        else if (buttonView == checkEnableDiesel)
        {
            setTargetPriceControlsEnabled(stepperDiesel, txtTargetPriceDiesel, isChecked);
            config.setEnabledForFuelType(getContext().getString(R.string.fuel_type_diesel), isChecked);
        }

        settingsChanged = true;
    }

    /**
     * Written by onCheckedChanged and getConfig, and replaced only through
     * setPushNotificationConfiguration.
     */
    private PushNotificationConfiguration config;

    private StepperButton stepperE10;
    private StepperButton stepperE5;
    private StepperButton stepperDiesel;

    private CheckBox checkEnableE10;
    private CheckBox checkEnableE5;
    private CheckBox checkEnableDiesel;

    private TextView txtTargetPriceE10;
    private TextView txtTargetPriceE5;
    private TextView txtTargetPriceDiesel;

    private NumberFormat numberFormatter;
    private Boolean settingsChanged;

    /**
     * The first stack frame of an exception created during static initialization belongs to this
     * class, so the tag is this class's fully qualified name.
     */
    private static final String TAG = new RuntimeException().getStackTrace()[0].getClassName();
}
