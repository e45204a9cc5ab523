// Stand-in for the map SDK: gesture switches (the stand-in renderer neither rotates nor tilts).
package com.baidu.mapapi.map;

public final class UiSettings {
    boolean rotateGesturesEnabled;
    boolean overlookingGesturesEnabled;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }
}
