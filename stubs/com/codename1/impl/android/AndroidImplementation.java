/*
 * Stand-in for Codename One's Android port, which is not served as classes: starting the context
 * initializes Display, and core's implementation factory hands the work to the JavaSE port, which
 * really runs the app.
 */
package com.codename1.impl.android;

import android.content.Context;

import com.codename1.push.PushCallback;
import com.codename1.ui.Display;

public class AndroidImplementation {

    public static void startContext(Context context) {
        if (!Display.isInitialized()) {
            // The JavaSE port would run a Runnable that it is handed, and the activity is one: it
            // starts the app itself, on resume.
            Display.init(null);
        }
    }

    /**
     * The JavaSE port keeps running after the activity is gone; there is no context to release.
     */
    public static void stopContext(Context context) {
    }

    /**
     * No push service is reached from here, so no push is ever pending.
     */
    public static void firePendingPushes(PushCallback callback, Context context) {
    }
}
