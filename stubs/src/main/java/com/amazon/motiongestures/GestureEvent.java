package com.amazon.motiongestures;

/**
 * Stand-in for the device's gesture SDK class, compiled against and run here; it must stay off the
 * packaged APK. Its toString still throws: nothing calls it.
 */
public final class GestureEvent {
    public int gestureId;
    public int action;
    public int direction;
    public int rotation;
    public float magnitude;
    public long timestamp_nsecs;

    public static final class Action {
        public static final int DEFAULT = 0;
        public static final int ON      = 1;
        public static final int OFF     = 2;
        public static final int UPDATE  = 4;
        Action() { throw new RuntimeException("Stub!"); }
    }

    /**
     * Each direction is a distinct bit, so values can be OR-ed together; LEFT | FORWARD gives 9.
     */
    public static final class Direction {
        public static final int NONE    = 0;
        public static final int LEFT    = 1;
        public static final int RIGHT   = 2;
        public static final int BACK    = 4;
        public static final int FORWARD = 8;

        Direction() { throw new RuntimeException("Stub!"); }
    }

    GestureEvent() { }

    @Override
    public String toString() { throw new RuntimeException("Stub! You are bundling a stubbed jar in the apk! Please move it to the classpath instead."); }
}
