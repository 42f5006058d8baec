/* Stand-in for the AMap location, search and map SDK (com.amap.api), which no registry serves: it finds no location, its searches fail and its map shows nothing. */
package com.amap.api.maps;

/** Which controls and gestures the map offers. */
public final class UiSettings {
    private boolean zoomGestures = true;
    private boolean zoomControls = true;
    private boolean allGestures = true;
    private boolean scaleControls;
    private boolean compass;
    private boolean myLocationButton;
    private int logoPosition;
    private int logoBottomMargin;

    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setAllGesturesEnabled(boolean enabled) { allGestures = enabled; zoomGestures = enabled; }
    public void setScaleControlsEnabled(boolean enabled) { scaleControls = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public void setLogoPosition(int position) { logoPosition = position; }
    public void setLogoBottomMargin(int margin) { logoBottomMargin = margin; }
    public boolean isZoomGesturesEnabled() { return zoomGestures; }
    public boolean isZoomControlsEnabled() { return zoomControls; }
}
