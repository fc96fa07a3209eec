/*
 * Checks, through Robolectric, what UnityGestureManager delivers to a Unity game object. Each test
 * registers through the plugin as a script would, fires events from the stub GestureManager, then
 * parses the JSON that the stub UnityPlayer printed. Standard output is captured into mOut for
 * each test and restored afterwards. received() both reads and clears it, so each call sees only
 * the messages since the last one.
 */
package com.amazon.motiongestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Drives UnityGestureManager as a Unity script does, plays the device through GestureManager, and
 * reads what reaches Unity from UnityPlayer's output.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGestureManagerTest {
    private static final int LEFT = GestureEvent.Direction.LEFT;
    private static final int ON = GestureEvent.Action.ON;

    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
    private PrintStream mStdout;
    private Activity mActivity;
    private GestureManager mDevice;
    private UnityGestureManager mPlugin;

    @Before
    public void setUp() {
        mStdout = System.out;
        // Replaces standard output so every line the stub UnityPlayer prints lands in mOut; the
        // original is kept in mStdout for tearDown.
        System.setOut(new PrintStream(mOut, true));
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = mActivity;
        // createInstance keeps one manager per Context, so this is the same instance any later
        // createInstance(mActivity) call returns.
        mDevice = GestureManager.createInstance(mActivity);
        mPlugin = new UnityGestureManager();
    }

    @After
    public void tearDown() {
        System.setOut(mStdout);
        // The field is static, so it is cleared to keep one test's activity from reaching the
        // next.
        UnityPlayer.currentActivity = null;
    }

    /** The JSON of each OnGestureEvent that reached the game object since the last call. */
    private List<JSONObject> received(String gameObject) throws Exception {
        List<JSONObject> events = new ArrayList<JSONObject>();
        // Keeps the lines of the form "gameObject OnGestureEvent json" that UnitySendMessage
        // prints. For "Player" the prefix is "Player OnGestureEvent ", and the rest of the line is
        // parsed as one JSON object; lines for another object or method are skipped.
        for (String line : mOut.toString("UTF-8").split("\n")) {
            String prefix = gameObject + " OnGestureEvent ";
            if (line.startsWith(prefix)) {
                events.add(new JSONObject(line.substring(prefix.length())));
            }
        }
        // Clearing here means the next call returns only later messages, which the loop in
        // relativeOrientationComesBackInEvents depends on.
        mOut.reset();
        return events;
    }

    private boolean logged(int type, String text) {
        // Matches by log priority and by substring against what Robolectric's ShadowLog recorded
        // under the tag UnityGestureManager.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityGestureManager")) {
            if (item.type == type && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void registeredGestureReachesObjectAsJson() throws Exception {
        mPlugin.registerListener("Player", Gesture.PEEK, LEFT | GestureEvent.Direction.RIGHT);
        // before and after bracket the one send that should be delivered, so its timestamp_nsecs
        // must fall between them; the stub stamps System.nanoTime() at send time.
        long before = System.nanoTime();
        mDevice.sendGesture(Gesture.PEEK, ON, LEFT, 0.5f);
        long after = System.nanoTime();
        // Neither of these two should arrive: FORWARD is outside the registered mask, and TILT was
        // never registered.
        mDevice.sendGesture(Gesture.PEEK, ON, GestureEvent.Direction.FORWARD, 0.5f);
        mDevice.sendGesture(Gesture.TILT, ON, LEFT, 0.5f);

        List<JSONObject> events = received("Player");
        assertEquals(1, events.size());
        JSONObject event = events.get(0);
        assertEquals(Gesture.PEEK, event.getInt("gestureId"));
        assertEquals(LEFT, event.getInt("direction"));
        assertEquals(ON, event.getInt("action"));
        assertEquals(0.5, event.getDouble("magnitude"), 0);
        // With no setRelativeOrientation call, the test expects orientation 1.
        assertEquals(1, event.getInt("orientation"));
        long timestamp = event.getLong("timestamp_nsecs");
        assertTrue(timestamp >= before && timestamp <= after);
    }

    @Test
    public void directionZeroStopsGesture() throws Exception {
        mPlugin.registerListener("Player", Gesture.PEEK, LEFT);
        mPlugin.registerListener("Player", Gesture.TILT, LEFT);
        // Registering PEEK again with mask 0 is expected to stop PEEK while TILT keeps arriving.
        mPlugin.registerListener("Player", Gesture.PEEK, 0);
        mDevice.sendGesture(Gesture.PEEK, ON, LEFT, 1f);
        mDevice.sendGesture(Gesture.TILT, ON, LEFT, 1f);

        List<JSONObject> events = received("Player");
        assertEquals(1, events.size());
        assertEquals(Gesture.TILT, events.get(0).getInt("gestureId"));
    }

    @Test
    public void unregisteringOneGestureKeepsTheOthers() throws Exception {
        mPlugin.registerListener("Player", Gesture.PEEK, LEFT);
        mPlugin.registerListener("Player", Gesture.TILT, LEFT);
        mPlugin.unregisterListener("Player", Gesture.PEEK);
        mDevice.sendGesture(Gesture.PEEK, ON, LEFT, 1f);
        mDevice.sendGesture(Gesture.TILT, ON, LEFT, 1f);

        List<JSONObject> events = received("Player");
        assertEquals(1, events.size());
        assertEquals(Gesture.TILT, events.get(0).getInt("gestureId"));

        // The object still holds TILT, so unregistering the object must still reach it.
        mPlugin.unregisterListener("Player");
        mDevice.sendGesture(Gesture.TILT, ON, LEFT, 1f);
        assertEquals(0, received("Player").size());
    }

    @Test
    public void unregisteringObjectStopsAllItsGestures() throws Exception {
        mPlugin.registerListener("Player", Gesture.PEEK, LEFT);
        mPlugin.registerListener("Player", Gesture.TILT, LEFT);
        mPlugin.unregisterListener("Player");
        mDevice.sendGesture(Gesture.PEEK, ON, LEFT, 1f);
        mDevice.sendGesture(Gesture.TILT, ON, LEFT, 1f);

        assertEquals(0, received("Player").size());
    }

    @Test
    public void relativeOrientationComesBackInEvents() throws Exception {
        mPlugin.registerListener("Player", Gesture.TILT, LEFT);
        // Each pass sets an orientation from 1 to 4 and reads back the single event that it
        // produced.
        for (int orientation = 1; orientation <= 4; orientation++) {
            mPlugin.setRelativeOrientation(orientation);
            mDevice.sendGesture(Gesture.TILT, ON, LEFT, 1f);
            assertEquals(orientation, received("Player").get(0).getInt("orientation"));
        }
    }

    @Test
    public void unknownGestureIdRegistersNothing() throws Exception {
        // 5 is passed as a raw int; the test expects an error log naming it and no message.
        mPlugin.registerListener("Player", 5, LEFT);
        mDevice.sendGesture(5, ON, LEFT, 1f);

        assertEquals(0, received("Player").size());
        assertTrue(logged(Log.ERROR, "Invalid gesture id was provided: 5"));
    }

    @Test
    public void noActivityRegistersNothingUntilOneIsSet() throws Exception {
        // Registering with no activity is expected to log an error and leave nothing registered,
        // even once the activity is back; the second registerListener then succeeds.
        UnityPlayer.currentActivity = null;
        mPlugin.registerListener("Player", Gesture.TILT, LEFT);
        UnityPlayer.currentActivity = mActivity;
        mDevice.sendGesture(Gesture.TILT, ON, LEFT, 1f);
        assertEquals(0, received("Player").size());
        assertTrue(logged(Log.ERROR, "Unable to initialize activity"));

        mPlugin.registerListener("Player", Gesture.TILT, LEFT);
        mDevice.sendGesture(Gesture.TILT, ON, LEFT, 1f);
        assertEquals(1, received("Player").size());
    }

    @Test
    public void unknownOrientationKeepsTheLastOne() throws Exception {
        mPlugin.registerListener("Player", Gesture.TILT, LEFT);
        mPlugin.setRelativeOrientation(3);
        // 7 is expected to be refused with an error log, leaving 3 in place.
        mPlugin.setRelativeOrientation(7);
        mDevice.sendGesture(Gesture.TILT, ON, LEFT, 1f);

        assertEquals(3, received("Player").get(0).getInt("orientation"));
        assertTrue(logged(Log.ERROR, "Invalid value: 7"));
    }

    @Test
    public void eventWithUnknownRotationIsDropped() throws Exception {
        mPlugin.registerListener("Player", Gesture.TILT, LEFT);
        // The stub copies this rotation into every later event; 5 is expected to make the plugin
        // drop the event and log a warning.
        mDevice.setRelativeRotation(5);
        mDevice.sendGesture(Gesture.TILT, ON, LEFT, 1f);

        assertEquals(0, received("Player").size());
        assertTrue(logged(Log.WARN, "invalid rotation"));
    }
}
