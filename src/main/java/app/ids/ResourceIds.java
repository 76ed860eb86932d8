/*
 * Holds two integer constants assigned in a static initializer.
 */
package app.ids;

public final class ResourceIds {
    public static final int resourceIdFirst;
    public static final int resourceIdSecond;

    static {
        resourceIdFirst = 2131296787;
        resourceIdSecond = 2131297029;
    }
}
