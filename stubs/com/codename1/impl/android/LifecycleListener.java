/*
 * Stand-in for Codename One's Android port, which is not served as classes: the type of the
 * objects registered with AndroidNativeUtil.addLifecycleListener.
 */
package com.codename1.impl.android;

public interface LifecycleListener {
}
