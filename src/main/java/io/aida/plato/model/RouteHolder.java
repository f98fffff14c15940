/*
 * Wraps a list of route venues from JSON. Lookup by id is delegated to VenueList.findById, and
 * hasRoutes checks whether any route exists.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class RouteHolder extends JsonModel {

    private final VenueList routes;

    public RouteHolder(JSONObject data) {
        super(data.toString());

        routes = new VenueList(JsonParser.getArray(data,"routes"));
    }

    public VenueList getRoutes() { return routes; }
    public Venue findRoute(String id) { return routes.findById(id); }
    public boolean hasRoutes() { return routes.size() > 0; }
}
