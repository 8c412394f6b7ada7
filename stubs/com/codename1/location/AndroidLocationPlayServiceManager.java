/*
 * Stand-in for Codename One's Android port, which is not served as classes: Google Play's location
 * service is not reached from here, so the manager is only the lifecycle listener that the
 * activity registers.
 */
package com.codename1.location;

import com.codename1.impl.android.LifecycleListener;

public class AndroidLocationPlayServiceManager implements LifecycleListener {

    private static final AndroidLocationPlayServiceManager instance = new AndroidLocationPlayServiceManager();

    public static AndroidLocationPlayServiceManager getInstance() {
        return instance;
    }
}
