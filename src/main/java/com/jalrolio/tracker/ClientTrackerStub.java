/*
 * Android activity that hosts the ClientTracker app and maps Android lifecycle callbacks onto it.
 * onResume starts the Codename One context, creates the app once into a static field, delivers
 * pending pushes and any local notification id, and then queues run() on the event dispatch
 * thread. run either initializes the app the first time and queues a one-off registration request,
 * or shows again the form that onPause saved; start() follows unless that saved form was restored.
 * onStop blocks until the app's stop() has run on the event thread, while onDestroy only queues
 * destroy(). The saved form is shared between these callbacks under LOCK.
 */
package com.jalrolio.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.codename1.impl.CodenameOneImplementation;
import com.codename1.impl.android.AndroidImplementation;
import com.codename1.impl.android.AndroidNativeUtil;
import com.codename1.impl.android.LifecycleListener;
import com.codename1.io.ConnectionRequest;
import com.codename1.io.NetworkManager;
import com.codename1.io.Preferences;
import com.codename1.io.Util;
import com.codename1.location.AndroidLocationPlayServiceManager;
import com.codename1.social.GoogleConnect;
import com.codename1.social.GoogleImpl;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.ui.Form;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClientTrackerStub extends com.codename1.impl.android.CodenameOneActivity implements Runnable {

    /**
     * These constants are passed through decode before being set as Display properties in
     * onResume.
     */
    public static final String BUILD_KEY = "ZzA1N2MxMjskM2pqaCM7c3UjPi1zdCU1LyssKn8sLEERFRBB";
    public static final String BUILT_BY_USER = "dWZmaGRzaW1JbWZtZGIhc35/";
    public static final String LICENSE_KEY = "null";
    public static final String PACKAGE_NAME = "com.jalrolio.tracker";
    
    /**
     * Static, so a recreated activity reuses the same app object; getAppInstance and getApp return
     * null until the first onResume.
     */
    private static ClientTracker tracker;  
    private static ClientTrackerStub stubInstance;
    /**
     * Static, so init() runs once per process rather than once per activity instance.
     */
    private static boolean firstTime = true;
    private static final Object LOCK = new Object();
    /**
     * Form saved by onPause for run() to show again; onStop clears it so the next run() calls
     * start() instead.
     */
    private Form currentForm;
    private boolean running;
    
    public String decode(String data){
            return Util.xorDecode(data);
    }
    
    public ClientTrackerStub() {
        // getInstance and isRunning always refer to the most recently constructed activity.
        stubInstance = this;
    }
    

    /**
     * Returns the instance of the app class so it can be accessed statically.
     * @return the app instance object
     */
    public static ClientTracker getAppInstance() {
        return tracker;
    }
    
    
    @Override
    protected Object getApp() {
        return tracker;
    }
    
    public static ClientTrackerStub getInstance() {
        return stubInstance;
    }
    
    public static boolean isRunning() {
        return stubInstance != null && stubInstance.running;
    }        
        
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tells the Codename One Display class that Google Play Services are included
        Display.getInstance().setProperty("IncludeGPlayServices", "true");
        AndroidNativeUtil.addLifecycleListener(AndroidLocationPlayServiceManager.getInstance());
        GoogleImpl.init();
        AndroidNativeUtil.addLifecycleListener((LifecycleListener)GoogleConnect.getInstance());
    }
    
    @Override
    protected void onResume() {
        running = true;
        super.onResume();
        // The context is started on every resume, but the build properties are set only on the
        // first initialization.
        if(!Display.isInitialized()) {
            AndroidImplementation.startContext(this);
            Display.getInstance().setProperty("build_key", decode(BUILD_KEY));
            Display.getInstance().setProperty("package_name", PACKAGE_NAME);
            Display.getInstance().setProperty("built_by_user", decode(BUILT_BY_USER));
        } else {
            AndroidImplementation.startContext(this);
        }
        if (tracker == null) {
            tracker = new ClientTracker();
             // The instanceof checks let the stub work whether or not ClientTracker implements
             // these callback interfaces; the push callback is registered only when the app is
             // created.
             if(tracker instanceof com.codename1.push.PushCallback) {
                CodenameOneImplementation.setPushCallback((com.codename1.push.PushCallback)tracker);
            }  
        }
        if(tracker instanceof com.codename1.push.PushCallback) {
            // Unlike the registration above, pending pushes are delivered on every resume.
            AndroidImplementation.firePendingPushes((com.codename1.push.PushCallback)tracker, this);
        } 
        if(tracker instanceof com.codename1.notifications.LocalNotificationCallback) {
            // The notification id arrives as an extra on the intent that launched or resumed the
            // activity.
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                if (intent.getExtras().containsKey("LocalNotificationID")) {
                    String id = intent.getExtras().getString("LocalNotificationID");
                    ((com.codename1.notifications.LocalNotificationCallback)tracker).localNotificationReceived(id);
                }
            }
        }
        // start the app on the event dispatch thread
        Display.getInstance().callSerially(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        synchronized(LOCK) {
            // The form is captured even when it is a Dialog, so run() can restore exactly what was
            // on screen.
            currentForm = Display.getInstance().getCurrent();
        }
        running = false;
    }

    /**
     * Either start or return the app to the foreground
     */
    @Override
    public void run() {
        if(firstTime) {
            firstTime = false;
            tracker.init(this);
            // The preference defaults to true and is set to false before the request is queued, so
            // the request is sent at most once per install even if it fails.
            if(Preferences.get("cn1_first_time_req", true)) {
                Preferences.set("cn1_first_time_req", false);
                ConnectionRequest r = new ConnectionRequest() {
                    @Override
                    protected void readResponse(InputStream input) throws IOException {
                        DataInputStream d = new DataInputStream(input);
                        // A long read from the response body is stored as the device id.
                        Preferences.set("UDeviceId__$", d.readLong());
                    }

                    // These empty handlers, together with setFailSilently, keep a failed
                    // registration from reaching the user.
                    @Override
                    protected void handleErrorResponseCode(int code, String message) {
                    }

                    @Override
                    protected void handleException(Exception err) {
                    }                    
                };
                r.setPost(false);
                r.setFailSilently(true);
                r.setUrl("https://codename-one.appspot.com/registerDeviceServlet");
                r.addArgument("a", "ClientTracker");
                r.addArgument("b", "YOUR_BUILD_ID");
                r.addArgument("by", "builder@mail.example");
                r.addArgument("p", "com.jalrolio.tracker");
                // The version falls back to "0.1" when the AppVersion property is unset.
                r.addArgument("v", Display.getInstance().getProperty("AppVersion", "0.1"));
                r.addArgument("pl", Display.getInstance().getPlatformName());
                r.addArgument("u", "");
                NetworkManager.getInstance().addToQueue(r);                
            }
        } else {
            synchronized(LOCK) {
                // On a resume where onPause saved a form and onStop did not clear it, the form is
                // shown again and the method returns without calling start().
                if(currentForm != null) {
                    if(currentForm instanceof Dialog) {
                        ((Dialog)currentForm).showModeless();
                    } else {
                        currentForm.show();
                    }
                    fireIntentResult();
                    currentForm = null;
                    // The saved form and the waiting flag are reset so the next pause and resume
                    // begin fresh.
                    setWaitingForResult(false);
                    return;
                }
            }
        }
        // Reached on first launch, and on later resumes with no saved form.
        tracker.start();
    }

    @Override
    protected void onStop() {
         super.onStop();
         // While the app waits for another activity's result, stop() is skipped and the saved form
         // is kept for run().
         if(isWaitingForResult()) {
            return;
         }
         synchronized(LOCK) {
            currentForm = null;
         }
         // The one-element array is a flag the anonymous Runnable can set; the loop waits in 500
         // ms slices and rechecks it, so onStop returns only after tracker.stop() has finished on
         // the event thread.
         final boolean[] complete = new boolean[1];
         Display.getInstance().callSerially(new Runnable() {
            @Override
            public void run() {
                tracker.stop();
                synchronized(complete) {
                    try {
                        complete[0] = true;
                        complete.notify();
                    } catch (Exception e) {
                    }
                }
            }
         });
         while(!complete[0]) {
            synchronized(complete) {
                try {
                    complete.wait(500);
                } catch (Exception e) {
                }
            }
         }
         running = false;
    }
 
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
            // destroy() is queued but not awaited; the context is stopped straight after.
            Display.getInstance().callSerially(new Runnable() {
                @Override
                public void run() {
                    tracker.destroy();
                }
            });
        AndroidImplementation.stopContext(this);
        running = false;
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
        
    @Override
    public String getBase64EncodedPublicKey(){
        return decode(LICENSE_KEY);
    }
    
    /**
     * With this array empty, isConsumable returns only what the superclass reports.
     */
    String[] consumable = new String[0];
    @Override
    public boolean isConsumable(String id){
        boolean retVal = super.isConsumable(id);
        List l = new ArrayList();
        Collections.addAll(l, consumable);
        return retVal || l.contains(id);
    }
}
