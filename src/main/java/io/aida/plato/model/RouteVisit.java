/*
 * Records a visit along a route from JSON: the item and route ids, punch-in and punch-out times as
 * strings, and two location lists parsed into different check-in types. The item id is its
 * tracking key. Each location list has a builder that turns its entries back into JSON through
 * their toString text.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonParser;

public class RouteVisit extends TrackedItem {

    private final String itemId, routeId, punchInTime, punchOutTime;
    private List<CheckIn> locations;
    private List<Checkin> routeLocations;

    public RouteVisit(JSONObject data) {
        super(data.toString());

        itemId = JsonParser.getString(data, "item_id");
        routeId = JsonParser.getString(data, "route_id");
        JSONArray loc = JsonParser.getArray(data, "location");
        JSONArray routeLoc = JsonParser.getArray(data, "route_locations");
        punchInTime = JsonParser.getString(data, "punch_in_time");
        punchOutTime = JsonParser.getString(data, "punch_out_time");

        // The "location" array becomes CheckIn objects, in array order.
        locations = new ArrayList<CheckIn>();

        for(int i = 0; i<loc.length(); i++) {
            locations.add(new CheckIn(JsonParser.getObject(loc,i)));
        }

        // The "route_locations" array becomes Checkin objects, which are a separate type from
        // CheckIn.
        routeLocations = new ArrayList<Checkin>();

        for(int i = 0; i<routeLoc.length(); i++) {
            routeLocations.add(new Checkin(JsonParser.getObject(routeLoc,i)));
        }
    }

    public List<Checkin> getRouteLocations() {
        return routeLocations;
    }

    /**
     * Re-parses each CheckIn's toString output as a JSON object. Text that is not valid JSON is
     * rethrown as an unchecked exception.
     */
    public JsonArrayBuilder buildLocations() {

        JsonArrayBuilder builder = new JsonArrayBuilder();

        for(CheckIn checkIn : locations) {
            try {
                builder.add(new JSONObject(checkIn.toString()));
            } catch (JSONException e){
                throw new RuntimeException(e);
            }
        }
        return builder;
    }

    /**
     * Performs the same round trip as buildLocations, over the route locations.
     */
    public JsonArrayBuilder buildRouteLocations() {

        JsonArrayBuilder builder = new JsonArrayBuilder();

        for(Checkin routeLocation : routeLocations) {
            try {
                builder.add(new JSONObject(routeLocation.toString()));
            } catch (JSONException e){
                throw new RuntimeException(e);
            }
        }
        return builder;
    }

    /**
     * Returns the live list, so changes made by callers show up in later calls to buildLocations.
     */
    public List<CheckIn> getLocations() {
        return locations;
    }

    public String getRouteId() {
        return routeId;
    }

    @Override
    public String getKey() {
        return itemId;
    }

    public String getPunchInTime() {
        return punchInTime;
    }

    public String getPunchOutTime() {
        return punchOutTime;
    }
}
