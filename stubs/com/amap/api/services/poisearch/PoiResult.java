/* Stand-in for the AMap location, search and map SDK (com.amap.api), which no registry serves: it finds no location, its searches fail and its map shows nothing. */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/** A page of places that a PoiSearch found. */
public class PoiResult {
    private final PoiSearch.Query query;
    private final ArrayList<PoiItem> pois = new ArrayList<>();

    public PoiResult(PoiSearch.Query query) {
        this.query = query;
    }

    /** the places of this page */
    public ArrayList<PoiItem> c() { return pois; }

    public PoiSearch.Query getQuery() { return query; }
}
