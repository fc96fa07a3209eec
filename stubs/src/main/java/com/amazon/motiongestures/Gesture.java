package com.amazon.motiongestures;

/**
 * Stand-in for the device's gesture SDK class, compiled against and run here; it must stay off the
 * packaged APK.
 */
public class Gesture {
    public static final int TILT             = 0;
    public static final int PEEK             = 1;
    public static final int CONTINUOUS_PEEK  = 16;

    public int id;
    public int directionMask;
    public String name;

    Gesture() { }

    public static Gesture getGestureFromId(int gestureId) {
        if (gestureId != TILT && gestureId != PEEK && gestureId != CONTINUOUS_PEEK) {
            return null;
        }
        Gesture gesture = new Gesture();
        gesture.id = gestureId;
        return gesture;
    }
}
