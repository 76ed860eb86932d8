package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player class (the host program, which cannot run here). It keeps
 * the activity the host sets and, instead of handing messages to C# scripts, prints each message
 * and keeps it in {@link #messages} ({object, method, arg}) for the example and the tests.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("Unity <- " + gameObject + "." + methodName + "(" + message + ")");
        messages.add(new String[]{gameObject, methodName, message});
    }
}
