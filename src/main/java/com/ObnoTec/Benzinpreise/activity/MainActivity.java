/*
 * Hosts a navigation drawer whose list shows a header of three fuel-type toggle buttons above menu
 * items supplied by LeftDrawerMenuAdapter. A tap on a drawer item closes the drawer and, after a
 * short delay, calls selectItem. selectItem either invokes a no-argument method of this activity
 * named by the item's action, such as sendFeedback, or builds the item's fragment class by name
 * and swaps it into the content frame. The fuel-type buttons store the chosen type through
 * ApplicationConfiguration and announce it with a local broadcast. Each resume checks Play
 * services and GPS, showing dialogs when either is missing, then asks the application to update
 * its device registration.
 */
package com.ObnoTec.Benzinpreise.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.ObnoTec.Benzinpreise.MainApplication;
import com.ObnoTec.Benzinpreise.Models.menu.Item;
import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.adapter.LeftDrawerMenuAdapter;
import com.ObnoTec.Benzinpreise.logic.device.DeviceLogic;
import com.ObnoTec.Benzinpreise.logic.location.LocationProvider;
import com.ObnoTec.Benzinpreise.logic.settings.ApplicationConfiguration;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.obnotec.api.model.device.DeviceInfo;
import com.obnotec.model.DeviceRegistration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import junit.framework.Assert;

public class MainActivity extends AdActivity
{
    /**
     * The tag is the method name found at index 1 of the stack trace taken while the class
     * initializes, not the class name.
     */
    private static final String TAG = Thread.currentThread().getStackTrace()[1].getMethodName();

    /**
     * Waiting this long lets the drawer's closing slide play before the content fragment is
     * swapped; DrawerItemClickListener posts selectItem with this delay.
     */
    private static final Integer FRAGMENT_CHANGE_DELAY = 300; //[ms]
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Action of the local broadcast sent only when the user picks a fuel type that differs from
     * the stored one; receivers must register through LocalBroadcastManager to get it.
     */
    public static final String TARGET_FUEL_TYPE_UPDATED_NOTIFICATION = "com.ObnoTec.Benzinpreise.TargetFuelTypeUpdated";

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Last item whose fragment was shown. selectItem compares by reference, so tapping the current
     * item again does nothing; action items are never stored here, so they can run on every tap.
     */
    private Item selectedItem;
    /**
     * drawerTitle is shown while the drawer is open and title while it is closed; both start as
     * the activity title, and setTitle replaces only title.
     */
    private CharSequence drawerTitle;
    private CharSequence title;

    private LeftDrawerMenuAdapter drawerAdapter;
    private ApplicationConfiguration appConfig;

    private Tracker googleAnalyticsTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Analytics:
        MainApplication application = (MainApplication)getApplication();
        googleAnalyticsTracker = application.getAnalyticsTracker();

        // Must be set before setupFuelTypeButtons, which reads the stored fuel type through it.
        appConfig = ApplicationConfiguration.getInstance(this);
        title = drawerTitle = getTitle();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView)findViewById(R.id.left_drawer);
        drawerAdapter = new LeftDrawerMenuAdapter(this);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Insert the fuel type buttons into the menu list view as header:
        View listViewHeader = View.inflate(this, R.layout.left_menu_drawer_header, null);
        // The header's buttons are wired before the header is added, so the listeners exist before
        // the view is shown.
        setupFuelTypeButtons(listViewHeader); // required to set the button's event handler:

        // Older ListView versions require header views to be added before setAdapter, so this
        // order is kept.
        drawerList.addHeaderView(listViewHeader);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Enable ActionBar app icon to behave as action to toggle nav drawer:
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // ActionBarDrawerToggle wraps the ActionBar with the drawer state:
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.drawable.ic_drawer,
                R.string.drawer_open,
                R.string.drawer_close)
        {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view)
            {
                getSupportActionBar().setTitle(title);
                // Invalidating makes onPrepareOptionsMenu run again, which restores the menu items
                // once the drawer is closed.
                supportInvalidateOptionsMenu();
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView)
            {
                getSupportActionBar().setTitle(drawerTitle);
                // Triggers onPrepareOptionsMenu, which clears the menu while the drawer is open.
                supportInvalidateOptionsMenu();
            }
        };

        //noinspection deprecation
        drawerLayout.setDrawerListener(drawerToggle);

        // On recreation the fragment manager brings back the previous content, so no default item
        // is chosen.
        if (savedInstanceState == null)
        {
            // Select the first item by default:
            selectItem(0);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The start and stop reports are paired across onStart and onStop so analytics can measure
        // the activity's visible time.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The result is ignored here; on failure the dialogs shown inside checkPlayServices handle
        // the outcome.
        checkPlayServices();

        // Runs on every resume, so the dialog reappears each time the user returns while GPS is
        // still off.
        checkLocationProvider();
    }

    @Override
    public String adBannerUnitID()
    {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    /**
     * Asks for the location settings dialog when the device lacks the GPS feature, has no
     * LocationManager, or has the GPS provider turned off. Other providers are not considered, so
     * an enabled network provider alone still triggers the dialog. If this package's info cannot
     * be read, the method logs and returns without checking GPS.
     */
    private void checkLocationProvider()
    {
        PackageManager pm = getPackageManager();
        Assert.assertNotNull(pm);

        PackageInfo info;
        try
        {
            info = pm.getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException pnfex)
        {
            Log.e(TAG, "Specified application package not found - possible configuration failure: ", pnfex);
            pnfex.printStackTrace();
            return;
        }
        Assert.assertNotNull(info);

        // Check if the device has gps ability first:
        boolean hasGps = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        if( !hasGps || locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) )
        {
            handleLocationProviderIsDisabled();
        }
    }

    private void handleLocationProviderIsDisabled()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getString(R.string.location_provider_disabled_title));
        alertDialogBuilder.setMessage(getString(R.string.location_provider_disabled_message));

        // The positive button opens the system location settings. Coming back resumes the
        // activity, which runs this check again.
        alertDialogBuilder.setPositiveButton(R.string.activate_button_title, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // A null listener means the cancel button only dismisses the dialog.
        alertDialogBuilder.setNegativeButton(R.string.common_cancel, null);

        alertDialogBuilder.show();
    }

    /**
     * Buttons are checked by comparing the stored fuel type name with the localized string
     * resources; if the stored name matches none of them, all three start unchecked. Each click
     * handler follows the same steps: store and broadcast only on a change, uncheck the other two,
     * keep its own button checked, and close the drawer.
     */
    private void setupFuelTypeButtons(View view)
    {
        final ToggleButton dieselTypeBtn = (ToggleButton)view.findViewById(R.id.btn_fuel_type_diesel);
        final ToggleButton e10TypeBtn = (ToggleButton)view.findViewById(R.id.btn_fuel_type_e10);
        final ToggleButton e5TypeBtn = (ToggleButton)view.findViewById(R.id.btn_fuel_type_e5);

        // Set buttons to "pressed" according to the currently stored fuel type:
        String fuelTypeName = appConfig.getStoredFuelTypeName();
        if( fuelTypeName.equals(getString(R.string.fuel_type_e10)) )
        {
            e10TypeBtn.setChecked(true);
        }
        else if( fuelTypeName.equals(getString(R.string.fuel_type_e5)) )
        {
            e5TypeBtn.setChecked(true);
        }
        else if( fuelTypeName.equals(getString(R.string.fuel_type_diesel)) )
        {
            dieselTypeBtn.setChecked(true);
        }

        // Connect the button OnClick events:
        dieselTypeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Map the target fuel type to the stored value:
                if( !appConfig.getStoredFuelTypeName().equals(getString(R.string.fuel_type_diesel)) )
                {
                    appConfig.storeFuelTypeName(getString(R.string.fuel_type_diesel));

                    // Inform interested parties about the new setting:
                    Intent intent = new Intent(TARGET_FUEL_TYPE_UPDATED_NOTIFICATION);
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);

                    // Visualize the state:
                    e10TypeBtn.setChecked(false);
                    e5TypeBtn.setChecked(false);
                }

                // A tap on the selected button would uncheck it; it stays the checked one.
                dieselTypeBtn.setChecked(true);

                drawerLayout.closeDrawer(drawerList); // close the drawer
            }
        });

        e10TypeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same steps as the diesel button, with E10 as the target type.
                if( !appConfig.getStoredFuelTypeName().equals(getString(R.string.fuel_type_e10)) )
                {
                    appConfig.storeFuelTypeName(getString(R.string.fuel_type_e10));

                    // Inform interested parties about the new setting:
                    Intent intent = new Intent(TARGET_FUEL_TYPE_UPDATED_NOTIFICATION);
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);

                    // Visualize the state:
                    dieselTypeBtn.setChecked(false);
                    e5TypeBtn.setChecked(false);
                }

                // A toggle tapped while checked would flip to unchecked; forcing it back keeps
                // exactly one button checked.
                e10TypeBtn.setChecked(true);

                drawerLayout.closeDrawer(drawerList); // close the drawer
            }
        });

        e5TypeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same steps as the diesel button, with E5 as the target type.
                if( !appConfig.getStoredFuelTypeName().equals(getString(R.string.fuel_type_e5)) )
                {
                    appConfig.storeFuelTypeName(getString(R.string.fuel_type_e5));

                    // Inform interested parties about the new setting:
                    Intent intent = new Intent(TARGET_FUEL_TYPE_UPDATED_NOTIFICATION);
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);

                    // Visualize the state:
                    e10TypeBtn.setChecked(false);
                    dieselTypeBtn.setChecked(false);
                }

                // Keeps this button checked even when it was tapped while already selected.
                e5TypeBtn.setChecked(true);

                drawerLayout.closeDrawer(drawerList); // close the drawer
            }
        });
    }

    /**
     * Returns true for SUCCESS and also for SERVICE_VERSION_UPDATE_REQUIRED, so an outdated Play
     * services version counts as available here. A user-recoverable error shows the library's own
     * dialog, and cancelling it finishes the activity. Any other error shows a not-supported
     * dialog whose OK button finishes the activity. In both failure cases the method returns
     * false.
     */
    private boolean checkPlayServices()
    {
        boolean servicesAvailable = false;
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if( result != ConnectionResult.SUCCESS && result != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED )
        {
            if( GooglePlayServicesUtil.isUserRecoverableError(result) )
            {
                GooglePlayServicesUtil.getErrorDialog(
                        result,
                        this,
                        PLAY_SERVICES_RESOLUTION_REQUEST,
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                finish();
                            }
                        }
                ).show();
            }
            else
            {
                AlertDialog.Builder alertBuilder  = new AlertDialog.Builder(this);
                alertBuilder.setTitle(R.string.common_device_not_supported_title);
                alertBuilder.setMessage(R.string.common_device_not_supported_message);
                alertBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                });
                alertBuilder.show();
            }
        }
        else
        {
            servicesAvailable = true;
        }

        return servicesAvailable;
    }

    /**
     * Storing the title lets onDrawerClosed restore it after the drawer title was shown.
     */
    @Override
    public void setTitle(CharSequence title)
    {
        this.title = title;
        getSupportActionBar().setTitle(title);
    }

    /**
     * Runs after every resume, so the application is asked to update its device registration each
     * time the activity comes back to the foreground.
     */
    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        if(this.getApplication() != null)
        {
            MainApplication app = (MainApplication)this.getApplication();
            app.updateDeviceRegistration();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Returning false while the drawer is open hides the options menu completely; the menu is
        // also cleared so no stale items remain.
        boolean drawerIsOpened = drawerLayout.isDrawerOpen(drawerList);
        if( drawerIsOpened )
        {
            // No menu buttons shall be shown if the drawer is currently opened:
            menu.clear();
        }

        return !drawerIsOpened;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean processed = true;

        switch( item.getItemId() )
        {
            // The home icon is active because onCreate enabled display-home-as-up; tapping it
            // toggles the drawer.
            case android.R.id.home:
            {
                if (drawerLayout.isDrawerOpen(drawerList))
                {
                    drawerLayout.closeDrawer(drawerList);
                }
                else
                {
                    drawerLayout.openDrawer(drawerList);
                }
                break;
            }

            default:
            {
                // Returning false lets other handlers, such as fragments, process the item.
                processed = false;
                break;
            }
        }

        return processed;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The toggle rereads its resources, such as the indicator size, for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    // -------------------------------------------------------------------------
    // Actions / SEL:

    public void sendFeedback()
    {
        DeviceInfo deviceInfo = new DeviceInfo(this);
        Location position = LocationProvider.getLocation(this);

        DeviceLogic deviceLogic = new DeviceLogic(this);
        DeviceRegistration deviceRegistration = deviceLogic.loadRegistration();

        // Each field ends in a newline so the body lists one value per line; %f prints six
        // decimals, for example a latitude of 52.52 becomes "Lat: 52.520000".
        String  recv_address = getString(R.string.feedback_receiver),
                subject = getString(R.string.feedback_subject),
                type = String.format("Device type: %s\n", deviceInfo.getDeviceType()),
                pushToken = String.format("Push token: %s\n", deviceRegistration.getPushToken()),
                name = String.format("Device name: %s\n", deviceInfo.getDeviceName()),
                deviceIdentifier = String.format("Device identifier: %s\n", deviceInfo.getDeviceIdentifier()),
                localization = String.format("Localization: %s\n", deviceInfo.getLocalization()),
                osVersion = String.format("Operating system version: %s\n", deviceInfo.getOperatingSystemVersion()),
                appVersion = String.format("App version: %s\n", deviceInfo.getAppVersion()),
                displayScalingFactor = String.format("Display scaling factor: %s\n", deviceInfo.getDisplayScalingFactor()),
                location = String.format("Device location: Lat: %f, Lng: %f\n", position.getLatitude(), position.getLongitude());

        // ACTION_SENDTO with a mailto URI limits the offered apps to those that handle email.
        Intent mail_intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", recv_address, null));
        mail_intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The trailing blank lines leave room under the separator for the user's own message.
        mail_intent.putExtra(Intent.EXTRA_TEXT,
                "-----------------------------------\n" +
                        type +
                        pushToken +
                        name +
                        deviceIdentifier +
                        localization +
                        osVersion +
                        appVersion +
                        displayScalingFactor +
                        location +
                        "-----------------------------------\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "\n"
        );

        // The chooser is shown each time instead of using a default mail app.
        startActivity(Intent.createChooser(mail_intent, "Send Email"));
    }

    // -------------------------------------------------------------------------
    // Private:

    /**
     * Handles item selection from the drawer.
     * @param position an int representing the position clicked
     */
    private void selectItem(int position)
    {
        // Update the main content by replacing fragments
        Item menuItem = drawerAdapter.getItem(position);

        // Check the requested item - if equals, stop. Otherwise, handle setup:
        if( menuItem != selectedItem )
        {
            // A non-null action names a method of this activity to call; otherwise the item names
            // a fragment class.
            if( menuItem.getAction() != null )
            {
                // The selected item requires a specific action instead of a fragment replace, handle:
                try
                {
                    // getDeclaredMethod searches only methods declared in the runtime class
                    // itself, not inherited ones, and it looks for a method with no parameters.
                    // Any lookup or invocation failure is printed and otherwise ignored.
                    Method m = this.getClass().getDeclaredMethod(menuItem.getAction());
                    m.invoke(this);
                }
                catch (NoSuchMethodException e)
                {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // The item selection is a fragment replace, setup required:
                Fragment fragment = null;
                try
                {
                    // The fragment class is loaded by its fully qualified name and built through
                    // its no-argument constructor.
                    Class<?> fragClass = Class.forName(menuItem.getFragmentClass());
                    fragment = (Fragment)fragClass.newInstance();
                }
                catch (ClassNotFoundException e)
                {
                    Log.e(TAG, "Specified menu item class not found, check configuration", e);
                    e.printStackTrace();
                }
                catch (InstantiationException e)
                {
                    Log.e(TAG, "Unable to initialize the given menu item class, check configuration", e);
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    Log.e(TAG, "Unable to initialize the given menu item due to constructor protection level, check implementation of menu item fragment", e);
                    e.printStackTrace();
                }

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                // Remove old/previous fragments first to prevent unwanted behavior:
                if( fragmentManager.getFragments() != null )
                {
                    for( Fragment f : fragmentManager.getFragments() )
                    {
                        if( f != null && f.isAdded() )
                        {
                            ft.remove(f);
                        }
                    }
                }

                // The item's title becomes the analytics screen name, and one app-view hit is sent
                // for each fragment switch.
                final String screenName = menuItem.getTitle();
                googleAnalyticsTracker.setScreenName(screenName);
                googleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());

                ft.add(R.id.content_frame, fragment);
                // The transaction commits asynchronously; the fragment appears once the main
                // thread processes it.
                ft.commit();

                // Remember the selected item:
                selectedItem = menuItem;
            }

        }
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener
    {
        /**
         * Marks the tapped row as checked, closes the drawer, then switches content after
         * FRAGMENT_CHANGE_DELAY.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, final long id)
        {
            // setItemChecked takes the list row position, which counts the header, unlike
            // selectItem.
            drawerList.setItemChecked(position, true);
            drawerLayout.closeDrawer(drawerList);

            // Delay the fragment change until the drawer is closed to provide better visual feedback:
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    // The id is passed, not the position: position counts the header view as row
                    // 0, while the list reports the id of the wrapped adapter's row. The header
                    // gets -1 and selects nothing.
                    if (id >= 0) selectItem((int) id);
                }
            }, FRAGMENT_CHANGE_DELAY);
        }
    }
}
