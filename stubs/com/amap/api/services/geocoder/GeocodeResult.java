/* Stand-in for the AMap location, search and map SDK (com.amap.api), which no registry serves: it finds no location, its searches fail and its map shows nothing. */
package com.amap.api.services.geocoder;

/** The answer to an address search (the app makes none). */
public class GeocodeResult {
}
