/*
 * Parses a station list reply into a ParsedPetrolStationResult, building one PetrolStation per
 * element of the "response" array. Each station's fuel prices and opening times go into the
 * result's flat lists, linked back by station id. The price matching the fuel type filter becomes
 * the station's filtered price, and each station's position in the array becomes its order. When
 * the caller says the reply may carry target prices, each station's target_price entries are
 * merged into the result's push configuration. A root that is not an object is logged and gives an
 * empty result.
 */
package com.obnotec.api.parsing;

import android.util.Log;

import com.obnotec.api.model.parsing.ParsedPetrolStationResult;
import com.obnotec.model.BusinessHour;
import com.obnotec.model.FuelPrice;
import com.obnotec.model.PetrolStation;

import java.text.SimpleDateFormat;
import java.util.Iterator;

import junit.framework.Assert;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class PetrolStationListResponseParser extends ResponseParser {

    private static final String TAG            = new RuntimeException().getStackTrace()[0].getClassName();
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static ParsedPetrolStationResult parseResponse(String responseString, String fuelTypeFilter, Boolean resultCouldContainTargetPriceConfig) throws Exception {

        Assert.assertNotNull(fuelTypeFilter);

        JsonParser parser = factory.createJsonParser(responseString);
        ParsedPetrolStationResult result = new ParsedPetrolStationResult();
        JsonToken current = parser.nextToken();

        if (current != JsonToken.START_OBJECT) {
            Log.e(TAG, "Parsing error: root should be object: quitting.");
        } else {

            while (parser.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = parser.getCurrentName();

                current = parser.nextToken();

                if (fieldName.equals("response") && current == JsonToken.START_ARRAY) {

                    // Counts from 0 in array order, so the third element gets order 2. The count
                    // advances only after a station is fully processed.
                    Integer petrolStationOrder = 0;
                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        JsonNode node = parser.readValueAsTree();

                        PetrolStation currentStation = new PetrolStation();

                        currentStation.setPetrolStationId(node.get("petrol_station_id").asText());
                        currentStation.setName(node.get("name").asText());
                        currentStation.setBrand(node.get("brand").asText());
                        currentStation.setStreet(node.get("street").asText());
                        currentStation.setHouseNumber(node.get("house_number").asText());
                        // post_code becomes an int, so a quoted "01234" gives 1234 and loses its
                        // leading zero, and a non-numeric value gives 0.
                        currentStation.setPostCode(node.get("post_code").asInt());
                        currentStation.setPlace(node.get("place").asText());
                        // Coordinates are read as text and then parsed, so both quoted strings and
                        // JSON numbers work. Text that is not a number throws
                        // NumberFormatException.
                        currentStation.setLatitude(Double.parseDouble(node.get("latitude").asText()));
                        currentStation.setLongitude(Double.parseDouble(node.get("longitude").asText()));
                        currentStation.setState(node.get("state").asText());
                        currentStation.setPriceRating(node.get("price_rating").asInt());
                        currentStation.setDistance(node.get("distance").asDouble());
                        currentStation.setCompassBearing(node.get("compass_bearing").asText());
                        currentStation.setIsOpen(node.get("is_open").asBoolean());
                        currentStation.setIsFavorite(node.get("is_favorite").asBoolean());
                        currentStation.setOrder(petrolStationOrder);

                        // Every station element needs a fuel_prices field, even an empty one. For
                        // a missing field get returns null and the iterator call throws; the same
                        // holds for opening_times and, when requested, target_price.
                        Iterator<JsonNode> i = node.get("fuel_prices").iterator();
                        while (i.hasNext()) {
                            JsonNode fuelPriceNode = i.next();

                            FuelPrice price = new FuelPrice();
                            price.setRemoteId(fuelPriceNode.get("id").asLong());
                            price.setPrice(fuelPriceNode.get("price").asDouble());
                            price.setDateOfPrice(dateFormatter.parse(fuelPriceNode.get("date_of_price").asText()));
                            price.setFuelType(fuelPriceNode.get("fuel_type").asText());
                            // Prices and hours point back to their station by its id string,
                            // because they are stored apart from it in the result's own lists.
                            price.setPetrolStationId(currentStation.getPetrolStationId());

                            // When several prices share the filter type, the last one in the array
                            // wins. If none matches, setFilteredFuelPrice is not called for this
                            // station.
                            if (price.getFuelType().equals(fuelTypeFilter)) {
                                currentStation.setFilteredFuelPrice(price);
                            }

                            // Every price goes into the result, not only the one matching the
                            // filter.
                            result.addFuelPrice(price);
                        }

                        i = node.get("opening_times").iterator();
                        while (i.hasNext()) {
                            JsonNode businessHourNode = i.next();

                            BusinessHour businessHour = new BusinessHour();
                            businessHour.setWeekday(businessHourNode.get("weekday").asText());
                            businessHour.setOpeningTime(businessHourNode.get("opening_time").asText());
                            businessHour.setClosingTime(businessHourNode.get("closing_time").asText());
                            businessHour.setPetrolStationId(currentStation.getPetrolStationId());

                            result.addBusinessHour(businessHour);
                        }

                        // The boxed flag is unboxed here, so passing null throws a
                        // NullPointerException.
                        if (resultCouldContainTargetPriceConfig) {
                            i = node.get("target_price").iterator();
                            while (i.hasNext()) {
                                JsonNode jsonTargetPriceConfig = i.next();

                                String fuelType = jsonTargetPriceConfig.get("fuel_type").asText();
                                double targetPrice = jsonTargetPriceConfig.get("price").asDouble();

                                // Target prices are kept per fuel type, not per station, so a
                                // later station's price for the same type overwrites an earlier
                                // one. A price of 0 or less fails the assertion.
                                result.getPushConfig().setTargetPriceForFuelType(fuelType, true, targetPrice);
                                // This call runs once per target price entry, but repeats of the
                                // same station are ignored. A station with an empty target_price
                                // array is never added here.
                                result.getPushConfig().addPetrolStation(currentStation);
                            }
                        }

                        // The station is added after its prices, hours and push settings, with its
                        // filtered price and order already set.
                        result.addPetrolStation(currentStation);

                        petrolStationOrder++;
                    }
                } else {
                    // The value of any other field is passed over whole, nested objects and arrays included.
                    parser.skipChildren();
                }
            }
        }


        return result;
    }
}
