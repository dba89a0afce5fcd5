/*
 * Native event callbacks: subclasses handle raw byte events, while scene events are passed
 * straight to the shared native interface.
 */
package com.quaveren.ata_native.callback;

import com.quaveren.ata_native.ATAJNIInterface;

public abstract class CallbackManager {
    public abstract void notifyEventNeedHandle(byte[] data, byte[] className);

    public void notifyEventNeedSceneHandle(String type, String data) {
        ATAJNIInterface.shared().nNotifyEventNeedSceneHandle(type, data);
    }
}
