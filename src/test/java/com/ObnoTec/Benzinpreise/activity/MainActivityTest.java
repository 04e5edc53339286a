/*
 * Drives MainActivity under Robolectric against a prepared backend. It checks the start screen,
 * the fuel type toggles, the start-up dialogs, device registration, and a start with a stored
 * webservice config that cannot be read. Tests wait on looper work with AppHost.idleUntil and
 * inspect backend traffic through its request log. Two tests swap the AsyncTask executor for a
 * list, so tasks are only collected and never run, and then assert that the list stays empty.
 */
package com.ObnoTec.Benzinpreise.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.ObnoTec.Benzinpreise.MainApplication;
import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.fragments.PetrolStationListFragment;
import com.ObnoTec.Benzinpreise.logic.device.DeviceLogic;
import com.ObnoTec.Benzinpreise.logic.settings.ApplicationConfiguration;
import com.obnotec.model.PetrolStation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.AppHost;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsDrawerMenuAndNearbyList() {
        AppHost.prepare(AppHost.LAT, AppHost.LNG);
        // setup() runs create, start and resume, so the nearby search is already under way when it
        // returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.petrol_station_list_view);
        // The list fills only once the backend answer has been processed, hence the wait.
        AppHost.idleUntil(() -> list.getAdapter().getCount() > 0);

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // fuel type header + six screens + the feedback action
        assertEquals(8, drawer.getAdapter().getCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PetrolStationListFragment);
        assertEquals(activity.getString(R.string.petrol_station_list_title), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void fuelTypeButtonStoresTheTypeUnchecksTheOthersAndReloadsWithItsPrices() {
        AppHost.prepare(AppHost.LAT, AppHost.LNG);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.petrol_station_list_view);
        AppHost.idleUntil(() -> list.getAdapter().getCount() > 0);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The fuel type header sits at the drawer adapter's first position.
        View header = drawer.getAdapter().getView(0, null, drawer);
        ToggleButton e10 = (ToggleButton) header.findViewById(R.id.btn_fuel_type_e10);
        ToggleButton diesel = (ToggleButton) header.findViewById(R.id.btn_fuel_type_diesel);
        // E10 is the type selected on a fresh start.
        assertTrue(e10.isChecked());

        // The click takes effect at once: the stored type and both toggle states are checked
        // without idling.
        diesel.performClick();
        assertEquals("Diesel", ApplicationConfiguration.getInstance(activity).getStoredFuelTypeName());
        assertTrue(diesel.isChecked());
        assertFalse(e10.isChecked());
        // The reload shows when the first station's filtered price reports the Diesel type.
        AppHost.idleUntil(() -> "Diesel".equals(((PetrolStation) list.getAdapter().getItem(0)).getFilteredFuelPrice().getFuelType()));
    }

    /** Robolectric's device has no Play services (SERVICE_MISSING): the library's dialog shows on every resume. */
    @Test
    public void startUpChecksShowPlayServicesAndDisabledGpsDialogs() {
        AppHost.prepare(AppHost.LAT, AppHost.LNG);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // GPS is on: the Play services dialog is the last one shown
        AlertDialog playServices = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(playServices).getMessage().toString().contains("Google Play services"));

        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The resume checks the provider again, so the GPS dialog appears after pause and resume.
        controller.pause().resume();
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.location_provider_disabled_title), shadowOf(gps).getTitle());
        // The positive button opens the location source settings, seen as the next started
        // activity.
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // cancelling the Play services dialog closes the app
        playServices.cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstResumeRegistersTheDeviceAndAnUnchangedResumeDoesNotAgain() {
        AppHost.prepare(AppHost.LAT, AppHost.LNG);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final DeviceLogic deviceLogic = new DeviceLogic(controller.get());
        // Registration finishes asynchronously, and the stored registration date marks its end.
        AppHost.idleUntil(() -> deviceLogic.loadRegistration().getRegistrationDate() != null);
        assertFalse(deviceLogic.loadRegistration().getPushToken().isEmpty());
        // Compared before and after the second resume, so only new registrations change the
        // result.
        int registrations = registrations();
        assertTrue(registrations > 0);

        // registering starts with the push token task: none may start
        List<Runnable> tokenTasks = new ArrayList<Runnable>();
        // Token tasks are collected instead of run, so one started by the resume would show in the
        // list.
        ShadowPausedAsyncTask.overrideExecutor(tokenTasks::add);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(tokenTasks.isEmpty());
        // No new POST /1/devices reached the backend either.
        assertEquals(registrations, registrations());
    }

    @Test
    public void startWithAFailedWebserviceSetupAsksNoPushTokenForTheRegistration() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // a new process whose stored config no longer decodes
        app.getSharedPreferences("ConfigPrefsFile", 0).edit().putString("WebserviceConfig", "00").commit();
        Field client = MainApplication.class.getDeclaredField("webserviceClient");
        client.setAccessible(true);
        // Dropping the private client makes onCreate start without one, as in a new process.
        client.set(app, null);
        // onCreate is called by hand on the existing application, so it reads the stored config
        // set above.
        app.onCreate();

        List<Runnable> tokenTasks = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(tokenTasks::add);
        // With setup failed, updating the registration must not start the push token task.
        app.updateDeviceRegistration();
        assertTrue(tokenTasks.isEmpty());
    }

    private static int registrations() {
        // Counts exact matches of the registration request line in the shared backend's request
        // log.
        return Collections.frequency(BackendServer.startShared().requests(), "POST /1/devices");
    }
}
