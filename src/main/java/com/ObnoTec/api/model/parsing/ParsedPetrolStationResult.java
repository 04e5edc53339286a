/*
 * Collects what one petrol station list reply yields: the stations, every fuel price and business
 * hour of those stations in flat lists, and a push notification configuration that the parser
 * fills from target price data. The add methods append after a JUnit assertion that rejects null,
 * while the setters swap in whole lists without that check. The getters hand out the live lists,
 * so callers that change them change this result too.
 */
package com.obnotec.api.model.parsing;

import com.obnotec.api.model.push.PushNotificationConfiguration;
import com.obnotec.model.BusinessHour;
import com.obnotec.model.FuelPrice;
import com.obnotec.model.PetrolStation;

import java.util.ArrayList;

import junit.framework.Assert;

// this model class stores all the relevant data which was parsed inside the PetrolStationListResponseParser.
// it's simply a collection of lists holding PetrolStations, FuelPrices and BusinessHours.

public class ParsedPetrolStationResult {

    private ArrayList<PetrolStation> petrolStations = new ArrayList<PetrolStation>();
    private ArrayList<FuelPrice>     fuelPrices     = new ArrayList<FuelPrice>();
    private ArrayList<BusinessHour>  businessHours  = new ArrayList<BusinessHour>();

    /**
     * Starts as an empty configuration, so the parser can add target prices through getPushConfig
     * without first creating one.
     */
    private PushNotificationConfiguration pushConfig = new PushNotificationConfiguration();

    public void addPetrolStation(PetrolStation petrolStation) {
        Assert.assertNotNull(petrolStation);
        petrolStations.add(petrolStation);
    }

    public void addFuelPrice(FuelPrice fuelPrice) {
        Assert.assertNotNull(fuelPrice);
        fuelPrices.add(fuelPrice);
    }

    public void addBusinessHour(BusinessHour businessHour) {
        Assert.assertNotNull(businessHour);
        businessHours.add(businessHour);
    }

    /**
     * Returns a boxed Boolean that is true when the station list holds one or more entries,
     * whether they came from addPetrolStation or from a list set through setPetrolStations.
     */
    public Boolean containsPetrolStations() {
        return petrolStations.size() > 0;
    }

    public ArrayList<BusinessHour> getBusinessHours() {
        return businessHours;
    }

    public void setBusinessHours(ArrayList<BusinessHour> businessHours) {
        this.businessHours = businessHours;
    }

    public ArrayList<FuelPrice> getFuelPrices() {
        return fuelPrices;
    }

    public void setFuelPrices(ArrayList<FuelPrice> fuelPrices) {
        this.fuelPrices = fuelPrices;
    }

    public ArrayList<PetrolStation> getPetrolStations() {
        return petrolStations;
    }

    public void setPetrolStations(ArrayList<PetrolStation> petrolStations) {
        this.petrolStations = petrolStations;
    }

    public PushNotificationConfiguration getPushConfig() {
        return pushConfig;
    }

    public void setPushConfig(PushNotificationConfiguration pushConfig) {
        this.pushConfig = pushConfig;
    }

}
