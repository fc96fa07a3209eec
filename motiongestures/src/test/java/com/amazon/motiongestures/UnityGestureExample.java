/*
 * Runs a scripted session against UnityGestureManager in a Robolectric activity. It registers and
 * unregisters listeners as a Unity script would and fires device events through the stub
 * GestureManager between steps. Each message meant for a game object appears as a printed line
 * under the header of its step.
 */
package com.amazon.motiongestures;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part: makes the calls a Unity script makes, and plays the device between them. Each
 * line that UnityPlayer prints is a message that reached the game object. Not a test:
 * mvn -q test -Dtest=UnityGestureExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGestureExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set this before any registerListener call; the tests show that registering while it is
        // null delivers nothing later.
        UnityPlayer.currentActivity = activity;
        UnityGestureManager plugin = new UnityGestureManager();
        GestureManager device = GestureManager.createInstance(activity);

        System.out.println("-- registerListener(Player, PEEK, LEFT | RIGHT), (Player, TILT, FORWARD)");
        plugin.registerListener("Player", Gesture.PEEK,
                GestureEvent.Direction.LEFT | GestureEvent.Direction.RIGHT);
        plugin.registerListener("Player", Gesture.TILT, GestureEvent.Direction.FORWARD);
        // LEFT is within the PEEK mask, so a Player line follows, and the TILT event below matches
        // the FORWARD registration.
        device.sendGesture(Gesture.PEEK, GestureEvent.Action.ON, GestureEvent.Direction.LEFT, 0.5f);
        device.sendGesture(Gesture.TILT, GestureEvent.Action.UPDATE, GestureEvent.Direction.FORWARD, 0.25f);

        System.out.println("-- setRelativeOrientation(3), landscape left");
        plugin.setRelativeOrientation(3);
        device.sendGesture(Gesture.PEEK, GestureEvent.Action.OFF, GestureEvent.Direction.RIGHT, 1f);

        System.out.println("-- unregisterListener(Player, PEEK)");
        plugin.unregisterListener("Player", Gesture.PEEK);
        // Only the TILT event below still prints.
        device.sendGesture(Gesture.PEEK, GestureEvent.Action.ON, GestureEvent.Direction.LEFT, 0.5f);
        device.sendGesture(Gesture.TILT, GestureEvent.Action.UPDATE, GestureEvent.Direction.FORWARD, 0.75f);

        System.out.println("-- unregisterListener(Player)");
        plugin.unregisterListener("Player");
        // With the object unregistered, nothing prints here.
        device.sendGesture(Gesture.TILT, GestureEvent.Action.UPDATE, GestureEvent.Direction.FORWARD, 0.75f);
    }
}
