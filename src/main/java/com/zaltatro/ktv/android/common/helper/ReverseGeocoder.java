/*
 * Turns a latitude and longitude into an address with the geocoding library's GeocodeSearch. Each
 * call creates a new search with its own listener and starts an asynchronous query, and the result
 * arrives later through the supplied GeocodeCallback.
 */
package com.zaltatro.ktv.android.common.helper;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

public class ReverseGeocoder {


    private Context context;

    public ReverseGeocoder(Context context) {
        this.context = context;
    }

    /**
     * 根据经纬度，逆地址编码
     */
    public void reverseGeocode(double latitude, double longitude, final GeocodeCallback callback) {
        GeocodeSearch geocodeSearch = new GeocodeSearch(context);
        LatLonPoint point = new LatLonPoint(latitude, longitude);
        // Queries within a 2000 radius around the point, using the AMAP coordinate type.
        RegeocodeQuery query = new RegeocodeQuery(point, 2000, GeocodeSearch.AMAP);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Only result code 1000 counts as success; any other code calls onFailure with no
                // details. callback must be non-null.
                if (rCode == 1000) {
                    RegeocodeAddress address=result.getRegeocodeAddress();
                    callback.onSuccess(address);
                } else {
                    callback.onFailure();
                }
            }

            // Left empty because only reverse queries are issued.
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        geocodeSearch.getFromLocationAsyn(query);

    }

    public interface GeocodeCallback {
        void onSuccess(RegeocodeAddress address);

        void onFailure();
    }

}
