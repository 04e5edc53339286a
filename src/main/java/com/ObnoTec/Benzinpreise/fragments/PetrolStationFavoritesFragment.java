/*
 * Lists the user's favorite petrol stations and lets the user edit push notification settings for
 * them. Stations and the push configuration come either from the request cache or from one
 * webservice request, whose result is saved locally before the configuration is bound to a header
 * view above the list. An options item switches into config mode, where the header becomes
 * editable and row taps toggle station selection instead of opening details. The save item
 * validates the settings and then either sends them or offers to turn notifications off. Config
 * mode ends after sending, after disabling, when nothing changed and when the fragment stops.
 */
package com.ObnoTec.Benzinpreise.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.PetrolStationDetail;
import com.ObnoTec.Benzinpreise.logic.database.callback.IPushNotificationConfigPersistenceDelegate;
import com.ObnoTec.Benzinpreise.views.PushNotificationConfigView;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obnotec.api.callback.IPushNotificationConfigurationDelegate;
import com.obnotec.api.callback.ISurroundingPetrolStationsDelegate;
import com.obnotec.api.model.device.DeviceInfo;
import com.obnotec.api.model.parsing.ParsedPetrolStationResult;
import com.obnotec.api.model.push.PushNotificationConfiguration;
import com.obnotec.model.DeviceRegistration;
import com.obnotec.model.PetrolStation;

import java.util.List;

import junit.framework.Assert;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class PetrolStationFavoritesFragment extends PetrolStationListFragment implements ISurroundingPetrolStationsDelegate, IPushNotificationConfigurationDelegate, IPushNotificationConfigPersistenceDelegate {


    /* === PROTECTED ATTRIBUTES === */

    protected String requestCachingType = "com.obnotec.favorite_petrol_stations_request";

    /* === PRIVATE ATTRIBUTES === */

    private PushNotificationConfigView listHeaderView;


    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without this call the options menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override

    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Both setup steps read contentView, so the base class must have created it before this
        // point.
        setupActionBarPullToRefresh();
        setupFavoritesListView();
    }


    @Override

    public void onStop() {

        super.onStop();

        // Leaving the screen drops unsaved edits, so the list is back in normal mode when it
        // returns.
        dismissConfigMode();
    }

    @Override

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.favorites_options_menu, menu);
        // Runs again on every supportInvalidateOptionsMenu call from enableConfigMode and
        // dismissConfigMode, keeping the visible item in step with the header's edit mode.
        setupOptionItems(menu);
    }


    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        // Both handled ids still fall through to the base implementation, whose result is
        // returned.
        switch (item.getItemId()) {


            case R.id.edit_favorites_push_notification_settings:

                enableConfigMode();
                break;

            case R.id.save_push_notification_settings:

                savePushNotificationConfiguration();
                break;


            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override

    public void onItemClick(AdapterView< ? > aAdapterView, View aView, int aPosition, long aItemId) {

        // aPosition counts the header view added above the list, so the item id is used as the
        // index into listAdapter instead.
        PetrolStation selectedPetrolStation = this.listAdapter.getItem((int)aItemId);
        // In config mode a tap only toggles the station's push selection; otherwise it opens the
        // detail screen.
        if (this.listHeaderView != null && this.listHeaderView.isInEditMode() == true) {

            this.listAdapter.toggleSelection(selectedPetrolStation);
        } else {

            Intent detailIntent = new Intent(getActivity(), PetrolStationDetail.class);
            detailIntent.putExtra(PetrolStationDetail.kPetrolStationDetailPetrolStationId, selectedPetrolStation.getPetrolStationId());
            detailIntent.putExtra(PetrolStationDetail.kPetrolStationDetailShouldFinishOnFavoriteRemove, true);
            startActivity(detailIntent);
        }
    }


    /* === PROTECTED METHODS === */

    @Override

    protected String requestCachingType() {

        // Key under which favorites are cached; the same literal is written out directly for the
        // cache reads and saves below, so all of them must change together.
        return "com.obnotec.favorite_petrol_stations_request";
    }

    @Override

    protected String actionBarTitle() {

        return getSherlockActivity().getString(R.string.petrol_station_favorites_title);
    }

    @Override

    protected void loadPetrolStations(boolean useRequestCache, Location location) {

        // A null location fails the JUnit assertion before any lookup.
        Assert.assertNotNull(location);

        // Cached data is used only when caching is allowed and the caching logic reports that no
        // remote fetch is needed for this key and the stored fuel type.
        if (useRequestCache == true && this.cachingLogic.requestRequiresRemoteFetching(requestCachingType(), this.appConfig.getStoredFuelTypeName()) == false) {

            List<PetrolStation> cachedStations = this.cachingLogic.getCachedPetrolStations("com.obnotec.favorite_petrol_stations_request");
            bindPetrolStationsToUI(cachedStations);

            // The cached configuration is derived from the stations just read and is bound after
            // them, so the adapter already holds the stations it marks.
            PushNotificationConfiguration pushConfig = this.cachingLogic.getCachedPushNotificationConfig(cachedStations);
            bindPushConfigToUi(pushConfig);
        } else {

            showToast(R.string.loading_petrol_stations);
            DeviceRegistration registration = this.databaseManager.loadDeviceRegistration();
            // The result arrives in onPetrolStationsReceived with the location and fuel type of
            // this request.
            this.webserviceAdapter.retrieveFavoritePetrolStations(registration, location, this.appConfig.getStoredFuelTypeName(), this);
        }
    }


    /* === PRIVATE METHODS === */

    private void setupActionBarPullToRefresh() {

        this.pullToRefreshLayout = (PullToRefreshLayout)this.contentView.findViewById(R.id.pull_to_refresh_layout);
        // Every child of the layout can start a pull, and this fragment receives the refresh
        // event.
        ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this).setup(this.pullToRefreshLayout);
    }

    private void setupFavoritesListView() {

        this.listView = (ListView)this.contentView.findViewById(R.id.petrol_station_list_view);
        this.listHeaderView = new PushNotificationConfigView(getActivity());

        this.listView.setHeaderDividersEnabled(true);
        // Padding is in pixels, leaving 10 at the bottom only.
        this.listView.setPadding(0, 0, 0, 10);
        // Added before setAdapter because older Android versions reject header views added after
        // the adapter is set; the header starts hidden.
        this.listView.addHeaderView(this.listHeaderView);
        this.listView.setOnItemClickListener(this);
        this.listView.setAdapter(this.listAdapter);

        this.listHeaderView.setVisibility(View.GONE);
    }

    private void bindPushConfigToUi(PushNotificationConfiguration pushConfig) {

        // A null configuration fails the JUnit assertion.
        Assert.assertNotNull(pushConfig);

        // Skipped while the views are not set up; otherwise the header gets the settings and the
        // adapter marks the stations the configuration covers.
        if (this.listHeaderView != null && this.listAdapter != null) {

            this.listHeaderView.setPushNotificationConfiguration(pushConfig);
            this.listAdapter.setSelectedPetrolStations(pushConfig.getPetrolStations());
        }
    }

    private void setupOptionItems(Menu menu) {

        // Exactly one of edit and save is visible: save while the header is in edit mode, edit
        // otherwise.
        if (this.listHeaderView != null && menu != null) {

            if (this.listHeaderView.isInEditMode() == true) {

                MenuItem editMenuItem = menu.findItem(R.id.edit_favorites_push_notification_settings);
                editMenuItem.setVisible(false);

                MenuItem saveMenuItem = menu.findItem(R.id.save_push_notification_settings);
                saveMenuItem.setVisible(true);
            } else {

                MenuItem editMenuItem = menu.findItem(R.id.edit_favorites_push_notification_settings);
                editMenuItem.setVisible(true);

                MenuItem saveMenuItem = menu.findItem(R.id.save_push_notification_settings);
                saveMenuItem.setVisible(false);
            }
        }
    }

    private void savePushNotificationConfiguration() {

        PushNotificationConfiguration config = this.listHeaderView.getConfig();
        // The adapter's current selection replaces the configuration's stations before anything is
        // checked.
        config.setPetrolStations(this.listAdapter.getSelectedPetrolStations());

        // Unchanged settings and an unchanged selection need no request, so config mode simply
        // ends.
        if (this.listHeaderView.settingsChanged() == true || this.listAdapter.selectionChanged() == true) {

            // Target prices are checked first: with neither prices nor stations chosen, only the
            // target-price dialog appears.
            if (config.getTargetPrices().size() <= 0) {

                handleNoTargetPriceSelectedForPushConfiguration();
            } else if (config.getPetrolStations().size() <= 0) {

                handleNoPetrolStationsSelectedForPushConfiguration();
            } else {

                showToast(R.string.saving_settings);
                // Config mode ends right after sending, without waiting for the answer; success
                // arrives in onPushConfigurationSuccessfullySaved.
                this.webserviceAdapter.savePushNotificationConfiguration(new DeviceInfo(getActivity()), config, this);
                dismissConfigMode();
            }
        } else {

            dismissConfigMode();
        }
    }

    private void handleNoPetrolStationsSelectedForPushConfiguration() {

        // The positive button turns notifications off altogether; cancel passes no listener, so
        // config mode stays active and the user can pick stations.
        showAlertDialog(R.string.petrol_station_favorites_save_push_settings_validation_error_title,
                R.string.petrol_station_favorites_save_push_settings_validation_error_petrol_stations_message,
                R.string.petrol_station_favorites_save_push_settings_validation_error_deactivate_notifications,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        disablePushNotifications();
                        dismissConfigMode();
                    }
                }, R.string.common_cancel, null);
    }

    private void handleNoTargetPriceSelectedForPushConfiguration() {

        // Same choice as for missing stations, shown when no target price is set.
        showAlertDialog(R.string.petrol_station_favorites_save_push_settings_validation_error_title,
                R.string.petrol_station_favorites_save_push_settings_validation_error_target_prices_message,
                R.string.petrol_station_favorites_save_push_settings_validation_error_deactivate_notifications,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        disablePushNotifications();
                        dismissConfigMode();
                    }
                }, R.string.common_cancel, null);
    }

    private void disablePushNotifications() {

        showToast(R.string.saving_settings);
        // The answer arrives in onPushConfigurationSuccessfullyDisabled.
        this.webserviceAdapter.disablePushNotificationConfiguration(new DeviceInfo(getActivity()), this);
    }

    private void enableConfigMode() {

        if (this.listHeaderView != null) {

            // The header is switched first because the menu rebuilt by
            // supportInvalidateOptionsMenu reads its edit mode to choose between the edit and save
            // items.
            this.listHeaderView.startEditMode();
            getActivity().supportInvalidateOptionsMenu();

            this.listAdapter.startSelectMode();

            // Redraws the visible rows so they reflect the adapter's new mode.
            this.listView.invalidateViews();
        }
    }

    private void dismissConfigMode() {

        if (this.listHeaderView != null) {

            // Mirrors enableConfigMode in the same order; it also runs from onStop and after
            // saving or disabling.
            this.listHeaderView.stopEditMode();
            getActivity().supportInvalidateOptionsMenu();

            this.listAdapter.stopSelectMode();

            this.listView.invalidateViews();
        }
    }


    /* === SURROUNDING PETROL STATIONS DELEGATE === */

    @Override

    public void onPetrolStationsReceived(ParsedPetrolStationResult unpersistedPetrolStations, Location requestLocation, String requestFuelType) {

        // Stations and configuration are saved separately; the configuration save reports to
        // onPushNotificationConfigSuccessfullyPersisted, which binds it and removes the loading
        // toast.
        this.cachingLogic.savePetrolStations("com.obnotec.favorite_petrol_stations_request", requestLocation, requestFuelType, unpersistedPetrolStations, this);
        this.cachingLogic.savePushNotificationConfig(unpersistedPetrolStations.getPushConfig(), this);
    }


    /* === PUSH NOTIFICATION CONFIGURATION PERSISTENCE DELEGATE === */

    @Override

    public void onPushNotificationConfigSuccessfullyPersisted(PushNotificationConfiguration pushConfig) {

        // Runs after a configuration, fetched or just saved remotely, has been stored locally.
        bindPushConfigToUi(pushConfig);
        dismissToast();
    }

    @Override

    public void onErrorPersistingPushNotificationConfig() {

        showAlertDialog(R.string.local_database_inconsistent_title, R.string.local_database_inconsistent_message, R.string.retry_button_title, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Retry fetches the favorites with their push configuration again and saves both
                // locally, as config mode may have ended since.
                retryWebserviceRequest();
            }
        }, R.string.common_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Cancelling removes the loading state without retrying.
                cancelWebserviceRequest();
            }
        });
    }

    /* === PUSH NOTIFICATION CONFIGURATION DELEGATE === */

    @Override

    public void onPushNotificationConfigurationSuccessfullyDeleted() {

        // After deletion no station stays selected and the header holds an empty configuration.
        this.listAdapter.clearSelectedPetrolStations();
        this.listHeaderView.setPushNotificationConfiguration(new PushNotificationConfiguration());
        this.listHeaderView.reset();

        dismissToast();
    }

    @Override

    public void onPushConfigurationSuccessfullySaved(PushNotificationConfiguration config) {

        // The saved configuration is also stored locally; its persistence callback binds it and
        // dismisses the saving toast.
        this.cachingLogic.savePushNotificationConfig(config, this);
        this.listHeaderView.reset();
    }

    @Override

    public void onPushConfigurationSuccessfullyDisabled() {

        // Removes the cached config for all favorite stations, selected or not.
        this.cachingLogic.deleteCachedPushNotificationConfig(this.cachingLogic.getCachedPetrolStations(requestCachingType()), this);
    }
}
