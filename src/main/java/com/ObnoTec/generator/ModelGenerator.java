/*
 * Builds a greenDAO schema for the com.obnotec.model package and, when main runs, generates the
 * entity and DAO sources into SharedModels/src/main/java/. PetrolStation is the hub: FuelPrice and
 * BusinessHour rows point to it through a string petrolStationId, and each link is declared from
 * both sides, while the other entities stand alone. Everything happens in one pass: entities and
 * relations are added to the schema first, and only then is the generator run over the finished
 * schema.
 */
package com.obnotec.generator;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Property;
import de.greenrobot.daogenerator.Schema;
import de.greenrobot.daogenerator.ToMany;

import java.io.IOException;

/**
 * Builds the greenDAO schema and generates the model and DAO sources.
 */
public class ModelGenerator {
    /**
     * Passed to the Schema as its version number, so the generated code carries it as the database
     * schema version; a layout change needs a new value here before regenerating.
     */
    public static final Integer DATABASE_VERSION = 5;

	public static void main(String[] args) {
		Schema schema = new Schema(DATABASE_VERSION, "com.obnotec.model");
        // Keep sections let hand-written code between the keep markers in generated entity classes
        // survive each regeneration.
        schema.enableKeepSectionsByDefault();

        Entity petrolStation = schema.addEntity("PetrolStation");
        // A string primary key instead of an auto id, which is why the foreign keys in FuelPrice
        // and BusinessHour are declared as string properties.
        petrolStation.addStringProperty("petrolStationId").primaryKey();
        petrolStation.addStringProperty("name").notNull();
        petrolStation.addStringProperty("brand").notNull();
        petrolStation.addStringProperty("street");
        petrolStation.addStringProperty("houseNumber");
        petrolStation.addStringProperty("place");
        petrolStation.addStringProperty("compassBearing");
        petrolStation.addStringProperty("state");
        petrolStation.addDoubleProperty("latitude").notNull();
        petrolStation.addDoubleProperty("longitude").notNull();
        petrolStation.addDoubleProperty("distance").notNull();
        petrolStation.addIntProperty("postCode");
        petrolStation.addIntProperty("priceRating").notNull();
        petrolStation.addBooleanProperty("isOpen").notNull();
        petrolStation.addIntProperty("order").notNull();
        petrolStation.addBooleanProperty("hasTargetPrice");
		petrolStation.addBooleanProperty("isFavorite");

        Entity targetPriceConfig = schema.addEntity("TargetPriceConfig");
        targetPriceConfig.addIdProperty();
        targetPriceConfig.addStringProperty("fuelType").notNull().index();
        targetPriceConfig.addDoubleProperty("targetPrice").notNull();
        targetPriceConfig.addBooleanProperty("active").index();
        
        Entity fuelPrice = schema.addEntity("FuelPrice");
        fuelPrice.addIdProperty();
        fuelPrice.addLongProperty("remoteId").notNull().index();
        fuelPrice.addDoubleProperty("price").notNull();
        fuelPrice.addStringProperty("fuelType").notNull().index();
        fuelPrice.addDateProperty("dateOfPrice").notNull();
        fuelPrice.addBooleanProperty("isHistoryEntry").notNull();
        // getProperty returns the built Property so the same column can back both the to-one below
        // and the station's to-many; the index serves lookups of all prices for one station.
        Property fuelPricePetrolStationId = fuelPrice.addStringProperty("petrolStationId").notNull().index().getProperty();
        fuelPrice.addToOne(petrolStation, fuelPricePetrolStationId);
        // Without setName the generator picks its own name for this list, so setting fuelPrices
        // fixes the accessor name on PetrolStation.
        ToMany petrolStationToFuelPrices = petrolStation.addToMany(fuelPrice, fuelPricePetrolStationId);
        petrolStationToFuelPrices.setName("fuelPrices");

        Entity fuelType = schema.addEntity("FuelType");
        fuelType.addIdProperty();
        fuelType.addStringProperty("name").notNull().unique().index();

        Entity businessHour = schema.addEntity("BusinessHour");
        businessHour.addIdProperty();
        businessHour.addStringProperty("weekday").notNull();
        businessHour.addStringProperty("openingTime").notNull();
        businessHour.addStringProperty("closingTime").notNull();
        // Same pattern as FuelPrice: one indexed string column feeds both directions of the
        // station link.
        Property businessHourPetrolStationId = businessHour.addStringProperty("petrolStationId").notNull().index().getProperty();
        businessHour.addToOne(petrolStation, businessHourPetrolStationId);
        ToMany petrolStationToBusinessHours = petrolStation.addToMany(businessHour, businessHourPetrolStationId);
        petrolStationToBusinessHours.setName("businessHours");

        Entity product = schema.addEntity("Product");
        product.addIdProperty();
		product.addStringProperty("name").notNull().unique();
        product.addStringProperty("identifier").notNull().unique();
        product.addStringProperty("description").notNull();
        product.addDoubleProperty("price").notNull();
        product.addIntProperty("duration").notNull();

        Entity deviceRegistration = schema.addEntity("DeviceRegistration");
        deviceRegistration.addIdProperty();
        deviceRegistration.addStringProperty("deviceIdentifier");
        deviceRegistration.addDateProperty("registrationDate");
        deviceRegistration.addStringProperty("localization");
        deviceRegistration.addStringProperty("androidVersion");
        deviceRegistration.addStringProperty("appVersion");
        deviceRegistration.addStringProperty("pushToken");

        Entity purchase = schema.addEntity("Purchase");
        // Purchases are keyed by their identifier string, so storing a second purchase with the
        // same identifier targets the same row.
        purchase.addStringProperty("identifier").primaryKey();
        purchase.addDateProperty("date").notNull();
        purchase.addByteArrayProperty("checksum").notNull();
        purchase.addIntProperty("duration").notNull();

        Entity adKeyword = schema.addEntity("AdKeyword");
        adKeyword.addIdProperty().notNull().unique().index();
        adKeyword.addStringProperty("name").notNull().unique().index();

        Entity requestCache = schema.addEntity("RequestCache");
        requestCache.addIdProperty();
        requestCache.addIntProperty("distance");
        requestCache.addDoubleProperty("latitude");
        requestCache.addDoubleProperty("longitude");
        requestCache.addDateProperty("timestamp");
        requestCache.addIntProperty("expiresAfter");
        requestCache.addStringProperty("rawCachedEntryIds");
        requestCache.addStringProperty("fuelTypeFilter");
        // Unique on requestType means the table holds at most one cached entry per request type.
        requestCache.addStringProperty("requestType").notNull().unique().index();

        Entity text = schema.addEntity("Text");
        text.addIdProperty();
        // The key is unique across the whole table, so the same key cannot appear once per
        // localization even though localization is a separate indexed column.
        text.addStringProperty("key").unique().index();
        text.addStringProperty("title");
        text.addStringProperty("content");
        text.addStringProperty("brief");
        text.addStringProperty("localization").notNull().index();
		
		// The output path is relative to the working directory, so the generator must be started
		// from the directory that contains SharedModels. Any exception is only printed, so main
		// returns normally even when generation fails.
		try {
			new DaoGenerator().generateAll(schema, "SharedModels/src/main/java/");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
            e.printStackTrace();
        }
	}
}
