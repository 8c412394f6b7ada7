/*
 * Stand-in for Codename One's Android port, which is not served as classes: Google sign-in is not
 * rebuilt here. init makes GoogleConnect.getInstance() build this class, a lifecycle listener,
 * as the activity expects.
 */
package com.codename1.social;

import com.codename1.impl.android.LifecycleListener;

public class GoogleImpl extends GoogleConnect implements LifecycleListener {

    public static void init() {
        GoogleConnect.implClass = GoogleImpl.class;
    }
}
