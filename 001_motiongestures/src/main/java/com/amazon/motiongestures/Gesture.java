package com.amazon.motiongestures;

/**
 * Every body here throws, so this class only serves compilation and must stay off the packaged
 * APK.
 */
public class Gesture {
    public static final int TILT             = 0;
    public static final int PEEK             = 1;
    public static final int CONTINUOUS_PEEK  = 16;

    public int id;
    public int directionMask;
    public String name;

    Gesture() { throw new RuntimeException("Stub!"); }

    public static Gesture getGestureFromId(int gestureId) { throw new RuntimeException("Stub! You are bundling a stubbed jar in the apk! Please move it to the classpath instead."); }
}
