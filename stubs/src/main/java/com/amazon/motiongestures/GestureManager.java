package com.amazon.motiongestures;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device's gesture service, compiled against and run here; it must stay off the
 * packaged APK. sendGesture plays the device's side: it hands an event to the listeners registered
 * for that gesture and direction.
 */
public class GestureManager {
    private static final Map<Context, GestureManager> sInstances = new HashMap<Context, GestureManager>();

    /** Each listener's direction mask, by gesture id. */
    private final Map<GestureListener, Map<Integer, Integer>> mListeners =
            new LinkedHashMap<GestureListener, Map<Integer, Integer>>();
    private int mRotation;

    /** The same manager for the same Context. */
    public static GestureManager createInstance(Context context) {
        GestureManager manager = sInstances.get(context);
        if (manager == null) {
            manager = new GestureManager();
            sInstances.put(context, manager);
        }
        return manager;
    }

    public void registerListener(GestureListener listener, Gesture gesture, int directionMask) {
        Map<Integer, Integer> masks = mListeners.get(listener);
        if (masks == null) {
            masks = new HashMap<Integer, Integer>();
            mListeners.put(listener, masks);
        }
        masks.put(gesture.id, directionMask);
    }

    public void unregisterListener(GestureListener listener) {
        mListeners.remove(listener);
    }

    public void unregisterListener(GestureListener listener, Gesture gesture) {
        Map<Integer, Integer> masks = mListeners.get(listener);
        if (masks != null) {
            masks.remove(gesture.id);
        }
    }

    /** The rotation, one of the Surface.ROTATION_x values, that later events carry. */
    public void setRelativeRotation(int rotation) {
        mRotation = rotation;
    }

    public void sendGesture(int gestureId, int action, int direction, float magnitude) {
        GestureEvent event = new GestureEvent();
        event.gestureId = gestureId;
        event.action = action;
        event.direction = direction;
        event.magnitude = magnitude;
        event.rotation = mRotation;
        event.timestamp_nsecs = System.nanoTime();
        for (Map.Entry<GestureListener, Map<Integer, Integer>> entry : mListeners.entrySet()) {
            Integer mask = entry.getValue().get(gestureId);
            if (mask != null && (mask & direction) != 0) {
                entry.getKey().onGestureEvent(event);
            }
        }
    }
}
