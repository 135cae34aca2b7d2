// Stand-in for Mapbox's geocoding server (GET /geocoding/v5/{mode}/{query}.json on api.mapbox.com).
// It matches the query against a small place list shipped beside it (stubs/run/java/standin/places.json),
// nearest first when a proximity is given, and answers as Mapbox geocoding JSON. It is added to an
// HttpServer on this machine, next to DirectionsServer, so the app's one Mapbox address reaches both.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GeocodingServer extends MapboxServer {
    public static final String PLACES_FILE = "stubs/run/java/standin/places.json";

    /** One entry of places.json. */
    static class Place {
        String text;
        String place_name;
        double lng;
        double lat;
    }

    private final List<Place> places;

    private GeocodingServer(List<Place> places) {
        this.places = places;
    }

    /** Serves /geocoding/v5/ on the given server (start it after adding the stand-ins). */
    public static GeocodingServer addTo(HttpServer http) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(PLACES_FILE)), StandardCharsets.UTF_8);
        List<Place> places = new Gson().fromJson(json, new TypeToken<List<Place>>() { }.getType());
        GeocodingServer stand = new GeocodingServer(places);
        http.createContext("/geocoding/v5/", stand);
        return stand;
    }

    @Override
    void readPath(String[] parts, Map<String, String> params) throws IOException {
        // /geocoding/v5/{mode}/{query}.json
        if (parts.length == 5 && parts[4].endsWith(".json")) {
            params.put("mode", parts[3]);
            params.put("query", URLDecoder.decode(parts[4].substring(0, parts[4].length() - 5), "UTF-8"));
        }
    }

    @Override
    void answer(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (params.get("query") == null) {
            Http.answer(exchange, 404, "{\"message\":\"Not Found\"}");
        } else {
            // Mapbox lets clients keep geocoding answers for a while.
            exchange.getResponseHeaders().set("Cache-Control", "max-age=3600");
            Http.answer(exchange, 200, search(params).toString());
        }
    }

    private JsonObject search(Map<String, String> params) {
        String query = params.get("query").toLowerCase(Locale.ROOT);
        List<Place> hits = new ArrayList<>();
        for (Place place : places) {
            if (place.text.toLowerCase(Locale.ROOT).contains(query) || place.place_name.toLowerCase(Locale.ROOT).contains(query)) {
                hits.add(place);
            }
        }
        String proximity = params.get("proximity");
        if (proximity != null) {
            String[] lngLat = proximity.split(",");
            final double lng = Double.parseDouble(lngLat[0]);
            final double lat = Double.parseDouble(lngLat[1]);
            Collections.sort(hits, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    return Double.compare(DirectionsServer.distance(lng, lat, a.lng, a.lat),
                            DirectionsServer.distance(lng, lat, b.lng, b.lat));
                }
            });
        }
        int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 5;

        JsonArray features = new JsonArray();
        for (Place place : hits.subList(0, Math.min(limit, hits.size()))) {
            JsonArray center = new JsonArray();
            center.add(place.lng);
            center.add(place.lat);
            JsonObject geometry = new JsonObject();
            geometry.addProperty("type", "Point");
            geometry.add("coordinates", center);
            JsonArray placeType = new JsonArray();
            placeType.add("poi");
            JsonObject feature = new JsonObject();
            feature.addProperty("id", "poi." + places.indexOf(place));
            feature.addProperty("type", "Feature");
            feature.add("place_type", placeType);
            feature.addProperty("relevance", 1);
            feature.add("properties", new JsonObject());
            feature.addProperty("text", place.text);
            feature.addProperty("place_name", place.place_name);
            feature.add("center", center);
            feature.add("geometry", geometry);
            features.add(feature);
        }
        JsonArray queryWords = new JsonArray();
        for (String word : query.split("\\s+")) {
            queryWords.add(word);
        }
        JsonObject response = new JsonObject();
        response.addProperty("type", "FeatureCollection");
        response.add("query", queryWords);
        response.add("features", features);
        response.addProperty("attribution", "stand-in");
        return response;
    }
}
