/* Stand-in for the AMap location, search and map SDK (com.amap.api), which no registry serves: it finds no location, its searches fail and its map shows nothing. */
package com.amap.api.maps.model;

/** An image laid over the map. */
public final class GroundOverlay {
    private final GroundOverlayOptions options;

    GroundOverlay(GroundOverlayOptions options) {
        this.options = options;
    }

    public static GroundOverlay of(GroundOverlayOptions options) {
        return new GroundOverlay(options);
    }

    public GroundOverlayOptions getOptions() {
        return options;
    }
}
