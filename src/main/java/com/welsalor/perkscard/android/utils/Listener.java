/*
 * Static helpers that add a listener to a Vector only when it is absent, or remove one, returning
 * the same Vector.
 */
package com.welsalor.perkscard.android.utils;

import java.util.Vector;

public class Listener {

    /**
     * Membership is checked with contains, so it uses equals; an equal listener already present
     * leaves the Vector unchanged.
     */
    public static <T> Vector<T> addListener(Vector<T> listeners, T listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return listeners;
    }

    public static <T> Vector<T> removeListener(Vector<T> listeners, T listener) {
        listeners.remove(listener);
        return listeners;
    }
}
