// Part of the stand-in for the Maps SDK com.google.android.m4b.maps (not served); it draws from the map's own state.
package com.google.android.m4b.maps;

import com.google.android.m4b.maps.model.CameraPosition;

/** A change of the camera, worked out against the camera and view size at the moment it is applied. */
public final class CameraUpdate {
    interface Step {
        CameraPosition apply(CameraPosition from, int width, int height);
    }

    final Step step;

    CameraUpdate(Step step) {
        this.step = step;
    }
}
