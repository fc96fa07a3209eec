package com.amazon.motiongestures;

/**
 * Stand-in for the device's gesture SDK interface, compiled against and run here; it must stay off
 * the packaged APK.
 */
public interface GestureListener {
    void onGestureEvent(GestureEvent event);
}
