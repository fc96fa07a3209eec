package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player class, which only Unity has. Whoever plays Unity's part sets
 * currentActivity; each message meant for a game object is printed on standard output.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Unity's version calls methodName on the game object; this one only prints.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println(gameObject + " " + methodName + " " + message);
    }
}
