/*
 * Builds CountdownBanner entries from a JSON array in element order.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class CountdownBannerList extends ArrayList<CountdownBanner> {

    public CountdownBannerList() {
    }

    public CountdownBannerList(JSONArray jArr) {
        for (int i = 0; i < jArr.length(); i++) {
            this.add(new CountdownBanner(JsonParser.getObject(jArr, i)));
        }
    }

    /**
     * Gives the banner only when exactly one exists; zero or several banners return null.
     */
    public CountdownBanner getSingleBanner() {
        if (size() == 1) {
            return get(0);
        }
        return null;
    }


}
