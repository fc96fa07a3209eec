package com.amazon.motiongestures;

import android.app.Activity;
import android.util.Log;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityGestureManager {

    /**
     * Contains all of the currently registered objects for the different gestures
     */
    private Map<String, InternalGestureReceiver> mCallbackMap;
    private static final String GESTURE_CALLBACK_METHOD = "OnGestureEvent";
    /**
     * Guards mCallbackMap, mGestureManager creation and every receiver's mask, so that
     * registration changes from different threads do not interleave.
     */
    private final Object mRegistrationLock = new Object();
    private static final String TAG = "UnityGestureManager";
    /**
     * The manager used to handle registrations.
     */
    private GestureManager mGestureManager;

    /**
     * Unity screen orientation values, mapped to Android's Surface.ROTATION_x values
     */
    private static final int UNITY_PORTRAIT = 1;
    private static final int UNITY_PORTRAIT_UPSIDEDOWN = 2;
    private static final int UNITY_LANDSCAPE_LEFT = 3;
    private static final int UNITY_LANDSCAPE_RIGHT = 4;

    /**
     * Private class which handles gesture events by passing them along to
     * the stored registered Unity objects.
     */
    private static class InternalGestureReceiver implements GestureListener {
        private final String mGameObject;
        private int mRegisteredGestureMask;

        /**
         * Creates a new receiver given a Unity game object.
         *
         * @param gameObject Unity game object to pass the gesture event data.
         */
        public InternalGestureReceiver(String gameObject) {
            mGameObject = gameObject;
            mRegisteredGestureMask = 0;
        }

        /**
         * Updates the stored mask when a gesture is registered or unregistered.
         *
         * @param gesture either the gesture that has been registered or
         *                unregistered.
         * @param register whether or not the gesture has been registered. If false,
         *                it is treated as being unregistered.
         */
        public void updateRegistration(Gesture gesture, boolean register) {
            if (register) {
                // Each gesture takes one bit of an int, so gesture ids must stay within 0..31. For
                // example, id 3 sets bit value 8.
                mRegisteredGestureMask |= 1 << gesture.id;
            } else {
                mRegisteredGestureMask &= ~(1 << gesture.id);
            }
        }

        /**
         * A zero mask means this receiver has no gestures left, so its map entry can be dropped.
         */
        public boolean isRegisteredForEvents() {
            return (mRegisteredGestureMask != 0);
        }

        /**
         * This method will be called when a gesture event occurs.
         * It is called through the associated GestureListener when it is
         * registered. This data is packed in to JSON and passed on to
         * Unity and is separately parsed to be used.
         * @param event the gesture event that occurred.
         */
        @Override
        public void onGestureEvent(GestureEvent event) {
            int orientation;
            // This is the inverse of the mapping in setRelativeOrientation, so the two switches
            // must change together.
            switch (event.rotation) {
                case Surface.ROTATION_0:
                    orientation = UNITY_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = UNITY_PORTRAIT_UPSIDEDOWN;
                    break;
                case Surface.ROTATION_90:
                    orientation = UNITY_LANDSCAPE_LEFT;
                    break;
                case Surface.ROTATION_270:
                    orientation = UNITY_LANDSCAPE_RIGHT;
                    break;
                default:
                    Log.w(TAG, "Received gesture event with invalid rotation.");
                    // An event with an unknown rotation is dropped, and nothing is sent to Unity.
                    return;
            }
            JSONObject data = new JSONObject();
            try {
                // These key names are the message format read on the Unity side, so renaming one
                // changes what the receiving script sees.
                data.put("gestureId", event.gestureId);
                data.put("direction", event.direction);
                data.put("action", event.action);
                data.put("magnitude", event.magnitude);
                data.put("orientation", orientation);
                data.put("timestamp_nsecs", event.timestamp_nsecs);
            } catch (JSONException e) {
                Log.w(TAG, "Error creating JSON for onGestureEvent: " + e.getMessage());
                return;
            }
            // Calls the method named by GESTURE_CALLBACK_METHOD on the game object whose name this
            // receiver was built with.
            UnityPlayer.UnitySendMessage(mGameObject, GESTURE_CALLBACK_METHOD, data.toString());
        }
    }

    /**
     * Creates the object.
     */
    UnityGestureManager() {
        // Store the information about created receivers.
        mCallbackMap = new HashMap<String, InternalGestureReceiver>();
    }

    /**
     * Returns true on success.
     */
    private boolean initialize() {
        // The manager is created lazily and once only. Later calls return true without touching
        // the rotation again.
        if (mGestureManager == null) {
            Activity activity = UnityPlayer.currentActivity;
            // This fails if Unity has no current activity yet. The field stays null, so a later
            // call tries again.
            if (activity == null) {
                Log.e(TAG, "Unable to initialize activity");
                return false;
            }

            mGestureManager = GestureManager.createInstance(activity);
            if (mGestureManager == null) {
                Log.e(TAG, "Unable to obtain GestureManager");
                return false;
            }

            // Assume portrait mode.
            mGestureManager.setRelativeRotation(Surface.ROTATION_0);
        }

        return true;
    }

    /**
     * Registers the Unity object for the given gesture and directions.
     * A direction value of 0 unregisters the gesture instead.
     */
    public void registerListener(String gameObject, int gestureId, int direction) {
        // Unity uses direction 0 to mean "stop listening" for this gesture.
        if (direction == 0) {
            unregisterListener(gameObject, gestureId);
            return;
        }

        synchronized(mRegistrationLock) {
            // The do/while(false) lets each failure break out early while still inside the lock.
            do {
                if (!initialize()) {
                    break;
                }
                // One receiver is shared per game object name, so further gestures only add bits
                // to its mask.
                InternalGestureReceiver receiver = getOrCreateReceiver(gameObject);

                Gesture gesture = Gesture.getGestureFromId(gestureId);
                if (gesture == null) {
                    Log.e(TAG, "Unable to register listener. " +
                            "Invalid gesture id was provided: " + gestureId);
                    break;
                }

                // The receiver is handed to the manager first, and its mask is updated afterwards.
                mGestureManager.registerListener(receiver, gesture, direction);
                receiver.updateRegistration(gesture, true);
            } while (false);
        }
    }

    /**
     * Unregisters the current listener and empties the stored callback.
     */
    public void unregisterListener(String gameObject) {
        synchronized(mRegistrationLock) {
            // Drops every gesture for this object at once, whatever its mask holds.
            InternalGestureReceiver receiver = mCallbackMap.remove(gameObject);
            if (receiver != null && mGestureManager != null) {
                mGestureManager.unregisterListener(receiver);
            }
        }
    }

    /**
     * Unregisters a single gesture. Releases the callback if no gestures are
     * registered.
     */
    public void unregisterListener(String gameObject, int gestureId) {
        synchronized(mRegistrationLock) {
            InternalGestureReceiver receiver = mCallbackMap.get(gameObject);
            // A null manager means initialize never succeeded, so nothing can have been registered
            // yet.
            if (receiver == null || mGestureManager == null) {
                return;
            }

            Gesture gesture = Gesture.getGestureFromId(gestureId);
            if (gesture == null) {
                Log.e(TAG, "Unable to unregister listener. " +
                        "Invalid gesture id was provided: " + gestureId);
                return;
            }

            mGestureManager.unregisterListener(receiver, gesture);
            receiver.updateRegistration(gesture, false);

            // Check to see if we can free the receiver.
            if (!receiver.isRegisteredForEvents()) {
                // The receiver is kept until its last gesture goes, and a later registration
                // creates a fresh one.
                mCallbackMap.remove(gameObject);
            }
        }
    }

    /**
     * Sets the current relative device orientation.
     */
    public void setRelativeOrientation(int orientation) {
        // Like registration, this creates the manager on first use, under the same lock.
        synchronized(mRegistrationLock) {
            if (!initialize()) {
                return;
            }
        }

        int androidOrientation;
        switch (orientation) {
            case UNITY_PORTRAIT:
                androidOrientation = Surface.ROTATION_0;
                break;
            case UNITY_PORTRAIT_UPSIDEDOWN:
                androidOrientation = Surface.ROTATION_180;
                break;
            case UNITY_LANDSCAPE_LEFT:
                androidOrientation = Surface.ROTATION_90;
                break;
            case UNITY_LANDSCAPE_RIGHT:
                androidOrientation = Surface.ROTATION_270;
                break;
            default:
                Log.e(TAG, "Unable to update relative orientation. " +
                        "Invalid value: " + orientation);
                return;
        }

        mGestureManager.setRelativeRotation(androidOrientation);
    }

    /**
     * The caller must hold mRegistrationLock, because mCallbackMap is a plain HashMap.
     */
    private InternalGestureReceiver getOrCreateReceiver(String gameObject) {
        InternalGestureReceiver receiver = mCallbackMap.get(gameObject);
        if (receiver == null) {
            receiver = new InternalGestureReceiver(gameObject);
            mCallbackMap.put(gameObject, receiver);
        }

        return receiver;
    }
}
