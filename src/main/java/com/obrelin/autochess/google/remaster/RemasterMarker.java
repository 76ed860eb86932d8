/*
 * An empty final class with no members or behavior.
 */
package com.obrelin.autochess.google.remaster;

public final class RemasterMarker {
}
