/*
 * Stand-in for Codename One's Android port, which is not served as classes: keeps the registered
 * lifecycle listeners.
 */
package com.codename1.impl.android;

import java.util.ArrayList;
import java.util.List;

public class AndroidNativeUtil {

    private static final List<LifecycleListener> listeners = new ArrayList<>();

    public static void addLifecycleListener(LifecycleListener listener) {
        listeners.add(listener);
    }
}
