/* Stand-in for the AMap location, search and map SDK (com.amap.api), which no registry serves: it finds no location, its searches fail and its map shows nothing. */
package com.amap.api.services.core;

/** The result codes of the searches. */
public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** the stand-in's code: no search service is there */
    public static final int CODE_AMAP_SERVICE_UNAVAILABLE = -1;

    public AMapException(String message) {
        super(message);
    }
}
