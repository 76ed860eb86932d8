package com.tencent.bugly.agent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Bugly's game-engine agent (shipped with Bugly's engine plugins, not served by a
 * Maven repository). It does not report anywhere: it keeps and prints what it is given.
 */
public class GameAgent {
    public static int gameType;

    /** Each report as {category, name, reason, stackTrace, quitProgram}. */
    public static final List<Object[]> exceptions = Collections.synchronizedList(new ArrayList<Object[]>());

    public static void setGameType(int type) {
        gameType = type;
    }

    public static void postException(int category, String name, String reason, String stackTrace, boolean quitProgram) {
        System.out.println("GameAgent.postException(" + category + ", " + name + ", " + reason + ", " + stackTrace + ", " + quitProgram + ")");
        exceptions.add(new Object[]{category, name, reason, stackTrace, quitProgram});
    }
}
