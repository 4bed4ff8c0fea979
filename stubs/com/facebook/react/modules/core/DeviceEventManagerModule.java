// Stand-in for the React Native engine, which can't run here: only the members the activities use.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    /**
     * Has no emit, unlike React Native's.
     */
    public interface RCTDeviceEventEmitter {
    }
}
