/*
 * Backend replacement: a small HTTPS server on 127.0.0.1:443 that answers the app's webservice API and the
 * Places autocomplete call, computing every answer from stubs/backend/data.json and the request. Its key pair
 * is stubs/backend/server.p12 (certificate for localhost and maps.googleapis.com).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The backend replacement. One server per JVM: {@link #startShared()} starts it once; in a class loader other
 * than the application's (a Robolectric sandbox) it hands out a view of the application loader's server.
 */
public class BackendServer implements HttpHandler {

    private static final ZoneId ZONE = ZoneId.of("Europe/Berlin");
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] FUEL_TYPES = {"E10", "E5", "Diesel"};
    private static final String[] WEEKDAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    private static final String[] STATION_FIELDS = {"name", "brand", "street", "house_number", "post_code", "place",
            "latitude", "longitude", "state"};

    private static BackendServer shared;

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<String> requests = new ArrayList<String>();
    private final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();
    private final Map<String, JsonNode> targetPrices = new HashMap<String, JsonNode>();
    private JsonNode data;
    /** The application class loader's server this instance stands for, or null when it is that server. */
    private Object root;

    /** A client error answered with its status. */
    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Starts the server once per JVM (later calls return the same instance); data and key pair are read from stubs/backend/. */
    public static synchronized BackendServer startShared() {
        if (shared == null) {
            try {
                BackendServer server = new BackendServer();
                Class<?> rootClass = BackendServer.class;
                try {
                    rootClass = Class.forName(BackendServer.class.getName(), true, ClassLoader.getSystemClassLoader());
                } catch (ClassNotFoundException e) {
                    // not on the application class path: this loader's server is the only one
                }
                if (rootClass == BackendServer.class) {
                    server.start();
                } else {
                    server.root = rootClass.getMethod("startShared").invoke(null);
                }
                shared = server;
            } catch (Exception e) {
                throw new IllegalStateException("Backend replacement could not start", e);
            }
        }
        return shared;
    }

    public static void main(String[] args) throws InterruptedException {
        startShared();
        System.out.println("Backend replacement listening on https://127.0.0.1:443/");
        Thread.currentThread().join();
    }

    /** The requests received so far, each as "METHOD path?query". */
    @SuppressWarnings("unchecked")
    public synchronized List<String> requests() {
        if (root != null) {
            return (List<String>) callRoot("requests");
        }
        return new ArrayList<String>(requests);
    }

    public synchronized void clearRequests() {
        if (root != null) {
            callRoot("clearRequests");
        } else {
            requests.clear();
        }
    }

    private Object callRoot(String method) {
        try {
            return root.getClass().getMethod(method).invoke(root);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void start() throws Exception {
        data = mapper.readTree(Files.newInputStream(Paths.get("stubs/backend/data.json")));
        char[] password = "backendpass".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/backend/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        final HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("backend.address", "127.0.0.1")), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-replacement");
            thread.setDaemon(true);
            return thread;
        }));
        // Started from a daemon thread so that its dispatcher is one too: the server stops with the JVM.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            byte[] requestBody = exchange.getRequestBody().readAllBytes();
            body = mapper.writeValueAsString(answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Authorization"),
                    exchange.getRequestHeaders().getFirst("Content-Type"), new String(requestBody, StandardCharsets.UTF_8)));
        } catch (Failure failure) {
            status = failure.status;
            body = "{\"error\":\"" + failure.getMessage() + "\"}";
        } catch (Exception e) {
            status = 500;
            body = "{\"error\":\"internal error\"}";
        }
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (status == 401) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Token");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonNode answer(String method, String path, String query, String authorization, String contentType, String body)
            throws Exception {
        Map<String, String> params = decodeForm(query);
        if (path.equals("/maps/api/place/autocomplete/json") && method.equals("GET")) {
            return places(params);
        }
        if (!("Token " + data.get("auth_token").asText()).equals(authorization)) {
            throw new Failure(401, "unauthorized");
        }
        String[] segments = path.replaceAll("/+$", "").split("/", 4);
        String endpoint = segments.length > 2 ? method + " /" + segments[1] + "/" + segments[2] : "";
        String last = segments.length > 3 ? segments[3] : "";
        ObjectNode result = mapper.createObjectNode();
        if (endpoint.equals("GET /2/petrol_stations")) {
            result.put("response", stations(params, param(params, "device_id"), false));
        } else if (endpoint.equals("GET /2/favorites")) {
            result.put("response", stations(params, last, true));
        } else if (endpoint.equals("POST /1/favorites") && last.isEmpty()) {
            station(param(params, "petrol_station_id"));
            favoritesOf(param(params, "device_id")).add(params.get("petrol_station_id"));
            result.put("response", "ok");
        } else if (endpoint.equals("DELETE /1/favorites") && !last.isEmpty()) {
            favoritesOf(param(params, "device_id")).remove(last);
            result.put("response", "ok");
        } else if (endpoint.equals("GET /1/fuel_prices") && !last.isEmpty()) {
            result.put("response", priceHistory(last, params.containsKey("timespan") ? Integer.parseInt(params.get("timespan")) : 7));
        } else if (endpoint.equals("GET /1/settings") && last.equals("imprint")) {
            result.putArray("response").add(imprint(param(params, "device_localization")));
        } else if (endpoint.equals("POST /2/target_price") && last.isEmpty()) {
            // The body is read as JSON only when it is declared as such.
            if (contentType == null || !contentType.startsWith("application/json")) {
                throw new Failure(415, "unsupported media type");
            }
            JsonNode config = mapper.readTree(body);
            targetPrices.put(config.get("device_id").asText(), config);
            result.put("response", "ok");
        } else if (endpoint.equals("DELETE /2/target_price")) {
            targetPrices.remove(last);
            result.put("response", "ok");
        } else if (endpoint.equals("GET /2/ad_keywords") && last.isEmpty()) {
            result.put("response", data.get("ad_keywords"));
        } else if (endpoint.equals("GET /1/products") && last.isEmpty()) {
            ArrayNode products = result.putArray("response");
            for (JsonNode product : data.get("products")) {
                if (product.get("device_type").asText().equalsIgnoreCase(param(params, "device_type"))) {
                    ObjectNode copy = products.addObject();
                    copy.putAll((ObjectNode) product);
                    copy.remove("device_type");
                }
            }
        } else if (endpoint.equals("POST /1/devices") && last.isEmpty()) {
            // a registration without the device identifier is refused (400)
            param(decodeForm(body), "identifier");
            result.putObject("response").put("registration_date", ZonedDateTime.now(ZONE).format(DATE_FORMAT));
        } else {
            throw new Failure(404, "not found");
        }
        return result;
    }

    /** Stations within the requested distance (or the device's favorites), ordered by the fuel type's price, then distance. */
    private ArrayNode stations(Map<String, String> params, String deviceId, boolean favoritesOnly) {
        double lat = Double.parseDouble(param(params, "lat"));
        double lng = Double.parseDouble(param(params, "lng"));
        String fuelType = favoritesOnly && !params.containsKey("fuel_type") ? "E10" : param(params, "fuel_type");
        Set<String> deviceFavorites = favoritesOf(deviceId);
        long today = LocalDate.now(ZONE).toEpochDay();
        List<ObjectNode> result = new ArrayList<ObjectNode>();
        JsonNode all = data.get("stations");
        for (int i = 0; i < all.size(); i++) {
            JsonNode station = all.get(i);
            String id = station.get("id").asText();
            double stationLat = station.get("latitude").asDouble();
            double stationLng = station.get("longitude").asDouble();
            double distance = distanceKm(lat, lng, stationLat, stationLng);
            if (favoritesOnly ? !deviceFavorites.contains(id)
                    : distance > Double.parseDouble(param(params, "distance")) || !station.get("prices").has(fuelType)) {
                continue;
            }
            ObjectNode node = mapper.createObjectNode();
            node.put("petrol_station_id", id);
            for (String field : STATION_FIELDS) {
                node.put(field, station.get(field));
            }
            node.put("distance", Math.round(distance * 100) / 100.0);
            node.put("compass_bearing", compassBearing(lat, lng, stationLat, stationLng));
            node.put("is_open", isOpen(station.get("opening_times")));
            node.put("is_favorite", deviceFavorites.contains(id));
            ArrayNode prices = node.putArray("fuel_prices");
            for (int fuel = 0; fuel < FUEL_TYPES.length; fuel++) {
                prices.add(price(today * 1000 + i * 3 + fuel, today));
            }
            node.put("opening_times", station.get("opening_times"));
            if (favoritesOnly) {
                node.put("target_price", targetPrices(deviceId, id));
            }
            result.add(node);
        }
        result.sort(Comparator.comparingDouble((ObjectNode node) -> priceOf(node, fuelType))
                .thenComparingDouble(node -> node.get("distance").asDouble()));
        ArrayNode response = mapper.createArrayNode();
        for (int i = 0; i < result.size(); i++) {
            result.get(i).put("price_rating", 2 * i < result.size() ? 1 : 2);
            response.add(result.get(i));
        }
        return response;
    }

    private static double priceOf(JsonNode station, String fuelType) {
        for (JsonNode price : station.get("fuel_prices")) {
            if (price.get("fuel_type").asText().equals(fuelType)) {
                return price.get("price").asDouble();
            }
        }
        return Double.MAX_VALUE;
    }

    /**
     * A price id is day * 1000 + station index * 3 + fuel type index. The station's seven daily prices end with
     * today's and repeat before that; a fuel the station doesn't sell has price 0.
     */
    private ObjectNode price(long priceId, long day) {
        JsonNode station = data.get("stations").get((int) (priceId % 1000 / 3));
        String fuelType = FUEL_TYPES[(int) (priceId % 1000 % 3)];
        long daysAgo = LocalDate.now(ZONE).toEpochDay() - day;
        ObjectNode price = mapper.createObjectNode();
        price.put("id", priceId);
        price.put("price", station.get("prices").path(fuelType).path(6 - (int) Math.floorMod(daysAgo, 7L)).asDouble());
        price.put("date_of_price", LocalDate.ofEpochDay(day).atStartOfDay().format(DATE_FORMAT));
        price.put("fuel_type", fuelType);
        return price;
    }

    /**
     * The daily prices up to the day of the given price id, oldest first. Each carries the requested id, the one
     * the app files the history under.
     */
    private ArrayNode priceHistory(String priceIdText, int days) {
        long priceId;
        try {
            priceId = Long.parseLong(priceIdText);
        } catch (NumberFormatException e) {
            throw new Failure(404, "unknown fuel price");
        }
        long day = priceId / 1000;
        int stationIndex = (int) (priceId % 1000 / 3);
        if (priceId < 0 || day > LocalDate.now(ZONE).toEpochDay() || stationIndex >= data.get("stations").size()
                || !data.get("stations").get(stationIndex).get("prices").has(FUEL_TYPES[(int) (priceId % 1000 % 3)])) {
            throw new Failure(404, "unknown fuel price");
        }
        ArrayNode history = mapper.createArrayNode();
        for (int i = Math.min(days, 7) - 1; i >= 0; i--) {
            history.add(price(priceId, day - i));
        }
        return history;
    }

    private ArrayNode targetPrices(String deviceId, String stationId) {
        ArrayNode result = mapper.createArrayNode();
        JsonNode config = targetPrices.get(deviceId);
        if (config != null) {
            for (JsonNode selected : config.get("petrol_station_ids")) {
                if (selected.asText().equals(stationId)) {
                    for (String fuelType : FUEL_TYPES) {
                        double target = config.path(fuelType.toLowerCase()).asDouble();
                        if (target > 0) {
                            ObjectNode entry = result.addObject();
                            entry.put("fuel_type", fuelType);
                            entry.put("price", target);
                        }
                    }
                }
            }
        }
        return result;
    }

    private ObjectNode imprint(String localization) {
        String language = data.get("imprint").has(localization) ? localization : data.get("imprint_fallback").asText();
        ObjectNode value = mapper.createObjectNode();
        value.putAll((ObjectNode) data.get("imprint").get(language));
        value.put("localization", language);
        ObjectNode text = mapper.createObjectNode();
        text.put("key", "imprint");
        text.put("value", value);
        return text;
    }

    /** Google's answer shape: towns as locality, post codes as postal_code, at most five, or REQUEST_DENIED. */
    private ObjectNode places(Map<String, String> params) {
        ObjectNode result = mapper.createObjectNode();
        ArrayNode predictions = result.putArray("predictions");
        // Only the key, input and language parameters are read here; Google's autocomplete also
        // applies parameters such as components, types and location, which this stub ignores.
        if (!data.get("places_api_key").asText().equals(params.get("key"))) {
            result.put("error_message", "The provided API key is invalid.");
            result.put("status", "REQUEST_DENIED");
            return result;
        }
        // A missing input becomes an empty prefix that matches every town and post code, whereas
        // Google answers INVALID_REQUEST when input is absent.
        String input = params.containsKey("input") ? params.get("input").toLowerCase() : "";
        String country = "de".equals(params.get("language")) ? "Deutschland" : "Germany";
        for (JsonNode place : data.get("places")) {
            String town = place.get("town").asText();
            // Matching is a case-insensitive prefix test against the towns listed in data.json
            // only, while Google searches its own place data.
            if (town.toLowerCase().startsWith(input)) {
                addPrediction(predictions, town + ", " + country, "locality", "political", "geocode");
            }
            for (JsonNode postCode : place.get("post_codes")) {
                if (postCode.asText().startsWith(input)) {
                    addPrediction(predictions, postCode.asText() + " " + town + ", " + country, "postal_code", "geocode");
                }
            }
        }
        while (predictions.size() > 5) {
            predictions.remove(5);
        }
        result.put("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        return result;
    }

    private void addPrediction(ArrayNode predictions, String description, String... types) {
        // Each prediction carries only description, id and types; Google's predictions also carry
        // fields such as place_id, terms and matched_substrings.
        ObjectNode prediction = predictions.addObject();
        prediction.put("description", description);
        prediction.put("id", String.format("%08x", description.hashCode()));
        ArrayNode typeArray = prediction.putArray("types");
        for (String type : types) {
            typeArray.add(type);
        }
    }

    /** Open when now (Europe/Berlin) lies in today's period; a public holiday uses the publicHoliday entry. */
    private static boolean isOpen(JsonNode openingTimes) {
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        String weekday = isPublicHoliday(now.toLocalDate()) ? "publicHoliday" : WEEKDAYS[now.getDayOfWeek().getValue() - 1];
        int minute = now.getHour() * 60 + now.getMinute();
        for (JsonNode period : openingTimes) {
            if (period.get("weekday").asText().equals(weekday)) {
                int opening = LocalTime.parse(period.get("opening_time").asText()).toSecondOfDay() / 60;
                int closing = LocalTime.parse(period.get("closing_time").asText()).toSecondOfDay() / 60;
                if (opening <= minute && minute < (closing == 0 ? 24 * 60 : closing)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Nationwide German public holidays: fixed dates and those that follow Easter Sunday. */
    private static boolean isPublicHoliday(LocalDate date) {
        if ("01-01 05-01 10-03 12-25 12-26".contains(date.format(DateTimeFormatter.ofPattern("MM-dd")))) {
            return true;
        }
        int y = date.getYear(), a = y % 19, b = y / 100, c = y % 100, d = b / 4, e = b % 4, f = (b + 8) / 25;
        int g = (b - f + 1) / 3, h = (19 * a + b - d - g + 15) % 30, i = c / 4, k = c % 4;
        int l = (32 + 2 * e + 2 * i - h - k) % 7, m = (a + 11 * h + 22 * l) / 451;
        LocalDate easter = LocalDate.of(y, (h + l - 7 * m + 114) / 31, (h + l - 7 * m + 114) % 31 + 1);
        long offset = ChronoUnit.DAYS.between(easter, date);
        return offset == -2 || offset == 1 || offset == 39 || offset == 50;
    }

    /** Great-circle distance in km. */
    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    /** The eight-point compass direction of the initial great-circle bearing from the first point to the second. */
    private static String compassBearing(double lat1, double lng1, double lat2, double lng2) {
        double phi1 = Math.toRadians(lat1), phi2 = Math.toRadians(lat2), dLng = Math.toRadians(lng2 - lng1);
        double degrees = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(phi2),
                Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLng)));
        return new String[] {"N", "NE", "E", "SE", "S", "SW", "W", "NW"}[(int) Math.round((degrees + 360) % 360 / 45) % 8];
    }

    private JsonNode station(String id) {
        for (JsonNode station : data.get("stations")) {
            if (station.get("id").asText().equals(id)) {
                return station;
            }
        }
        throw new Failure(404, "unknown petrol station");
    }

    private Set<String> favoritesOf(String deviceId) {
        if (!favorites.containsKey(deviceId)) {
            favorites.put(deviceId, new HashSet<String>());
        }
        return favorites.get(deviceId);
    }

    private static String param(Map<String, String> params, String name) {
        if (!params.containsKey(name)) {
            throw new Failure(400, "missing parameter " + name);
        }
        return params.get(name);
    }

    private static Map<String, String> decodeForm(String encoded) {
        Map<String, String> result = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return result;
    }
}
