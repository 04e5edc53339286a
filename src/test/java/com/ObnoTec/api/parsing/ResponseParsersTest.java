/*
 * Exercises the app's JSON response parsers with small responses written in single quotes, which
 * json() turns into double quotes. The station-list test checks order, field conversion, the
 * fuel-type filter, opening hours and target prices, and that a date in another format is refused.
 * The second test runs each of the other parsers on a valid shape and on an empty top-level array
 * or a missing field. assertFails passes only when parsing throws.
 */
package com.obnotec.api.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obnotec.api.model.parsing.ParsedPetrolStationResult;
import com.obnotec.model.FuelPrice;
import com.obnotec.model.PetrolStation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class ResponseParsersTest {

    /**
     * Price template for String.format: %d is the remote id and %s the fuel type; the date uses
     * the yyyy-MM-dd HH:mm:ss form that the failing-date case below changes.
     */
    private static final String PRICE = "{'id':%d,'price':1.4,'date_of_price':'2024-05-06 00:00:00','fuel_type':'%s'}";

    @Test
    public void petrolStationListKeepsServerOrderPricesHoursAndTargetPrices() throws Exception {
        // Station a gets price ids 1 and 2, and b gets 3 and 4 (E10, then Diesel); only b carries
        // a target price, for Diesel at 1.3.
        String response = json("{'response':[" + station("a", 1, "[]") + "," + station("b", 3, "[{'fuel_type':'Diesel','price':1.3}]") + "]}");
        // With Diesel as the filter type, each station's filtered price is its Diesel entry.
        ParsedPetrolStationResult result = PetrolStationListResponseParser.parseResponse(response, "Diesel", true);

        PetrolStation a = result.getPetrolStations().get(0);
        // Order follows position in the server's list, so the second station gets 1.
        assertEquals(1, result.getPetrolStations().get(1).getOrder());
        // The post code text 01067 becomes the integer 1067, losing its leading zero, and the
        // quoted latitude is read as a number.
        assertEquals(Integer.valueOf(1067), a.getPostCode());
        assertEquals(51.05, a.getLatitude(), 0);
        // Station a's Diesel price has id 2, which shows that the filtered price is the Diesel
        // entry.
        assertEquals(2, a.getFilteredFuelPrice().getRemoteId());
        // Prices from all stations are collected together: two each for two stations.
        assertEquals(4, result.getFuelPrices().size());
        assertEquals("b", result.getBusinessHours().get(1).getPetrolStationId());
        // Target prices from b's entry end up in one push config, which lists only b.
        assertEquals(1.3, result.getPushConfig().getTargetPriceForFuelType("Diesel"), 0);
        assertEquals(1, result.getPushConfig().getPetrolStations().size());

        // A top-level array instead of an object gives an empty station list, not an error.
        assertTrue(PetrolStationListResponseParser.parseResponse("[]", "E10", false).getPetrolStations().isEmpty());
        // One date in another format makes the whole parse throw.
        assertFails(() -> PetrolStationListResponseParser.parseResponse(response.replace("2024-05-06", "06.05.2024"), "E10", false));
    }

    @Test
    public void otherParsersReadTheirShapesAndRefuseOthers() throws Exception {
        // The registration date is read with the yyyy-MM-dd HH:mm:ss pattern; a response without
        // it throws.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-06 07:08:09"),
                RegisterDeviceResponseParser.parseResponse(json("{'response':{'registration_date':'2024-05-06 07:08:09'}}")));
        assertFails(() -> RegisterDeviceResponseParser.parseResponse(json("{'response':{}}")));

        PetrolStation station = new PetrolStation("a");
        // History entries are flagged as such and point back to the very station object passed in.
        FuelPrice price = FuelPriceHistoryResponseParser.parseResponse(station, json("{'response':[" + String.format(PRICE, 5, "E5") + "]}")).get(0);
        assertTrue(price.getIsHistoryEntry());
        assertSame(station, price.getPetrolStation());
        // The history, keyword and text parsers give null for an empty top-level array, while the
        // product parser gives an empty list.
        assertNull(FuelPriceHistoryResponseParser.parseResponse(station, "[]"));

        assertEquals("Auto", AdKeywordsResponseParser.parseResponse(json("{'response':[{'id':3,'name':'Auto'}]}")).get(0).getName());
        assertNull(AdKeywordsResponseParser.parseResponse("[]"));

        assertEquals("de", TextResponseParser.parseResponse(json("{'response':[{'key':'imprint','value':"
                + "{'title':'T','content':'C','brief':'B','localization':'de'}}]}")).get(0).getLocalization());
        assertNull(TextResponseParser.parseResponse("[]"));

        assertTrue(InAppPurchaseProductsResponseParser.parseResponse("[]").isEmpty());
    }

    /**
     * One station with two prices, ids priceId and priceId+1 for E10 and Diesel; targetPrices is
     * inserted as it is, as a JSON array.
     */
    private static String station(String id, long priceId, String targetPrices) {
        return "{'petrol_station_id':'" + id + "','name':'N','brand':'B','street':'S','house_number':'1','post_code':'01067',"
                + "'place':'P','latitude':'51.05','longitude':13.74,'state':'SN','price_rating':1,'distance':1.5,"
                + "'compass_bearing':'NE','is_open':true,'is_favorite':false,'fuel_prices':[" + String.format(PRICE, priceId, "E10")
                + "," + String.format(PRICE, priceId + 1, "Diesel") + "],'opening_times':[{'weekday':'monday',"
                + "'opening_time':'06:00','closing_time':'22:00'}],'target_price':" + targetPrices + "}";
    }

    private static String json(String text) {
        return text.replace('\'', '"');
    }

    private interface Parse {
        Object run() throws Exception;
    }

    /** A response the parser cannot read throws: its listener reports a failed request. */
    private static void assertFails(Parse parse) {
        try {
            parse.run();
            fail("parsed");
        } catch (Exception expected) {
            // refused
        }
    }
}
