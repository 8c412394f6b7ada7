/*
 * Stand-in for Codename One's Android port, which is not served as classes: the Activity base that
 * ClientTrackerStub extends, with only the members that it calls. It stands in for billing too, so
 * it answers unpaid.
 */
package com.codename1.impl.android;

import android.app.Activity;

public abstract class CodenameOneActivity extends Activity {

    private boolean waitingForResult;

    protected abstract Object getApp();

    public boolean isWaitingForResult() {
        return waitingForResult;
    }

    public void setWaitingForResult(boolean waitingForResult) {
        this.waitingForResult = waitingForResult;
    }

    /**
     * No other activity is started for a result here, so there is no pending result to hand on.
     */
    public void fireIntentResult() {
    }

    public String getBase64EncodedPublicKey() {
        return null;
    }

    /**
     * Nothing is bought here, so nothing is consumable.
     */
    public boolean isConsumable(String sku) {
        return false;
    }
}
