/* Stand-in for the AMap location, search and map SDK (com.amap.api), which no registry serves: it finds no location, its searches fail and its map shows nothing. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/** The address of a point, with the places and areas around it. */
public class RegeocodeAddress {
    private String province = "";
    private String city = "";
    private String district = "";
    private String adCode = "";
    private String township = "";
    private String formatAddress = "";
    private final List<PoiItem> pois = new ArrayList<>();
    private final List<AoiItem> aois = new ArrayList<>();

    /** the province */
    public String a() { return province; }

    /** the city */
    public String b() { return city; }

    /** the district */
    public String do__2() { return district; }

    /** the district's code */
    public String c() { return adCode; }

    /** the places around */
    public List<PoiItem> d() { return pois; }

    /** the areas around */
    public List<AoiItem> e() { return aois; }

    /** the whole address in one line */
    public String f() { return formatAddress; }

    /** the township */
    public String g() { return township; }
}
