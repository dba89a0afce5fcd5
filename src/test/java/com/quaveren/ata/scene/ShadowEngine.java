package com.quaveren.ata.scene;

import com.quaveren.ata_native.ATAJNIInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Records what the app tells the engine stand-in: commands ("name content") and bundle switches. */
@Implements(ATAJNIInterface.class)
public class ShadowEngine {

    static final List<String> commands = new ArrayList<>();
    static final List<String> bundles = new ArrayList<>();
    static int releases;

    static synchronized void reset() {
        commands.clear();
        bundles.clear();
        releases = 0;
    }

    /** The content of the last command of that name, or null. */
    static synchronized String last(String name) {
        for (int i = commands.size() - 1; i >= 0; i--) {
            if (commands.get(i).startsWith(name + " ")) {
                return commands.get(i).substring(name.length() + 1);
            }
        }
        return null;
    }

    static synchronized String lastBundle() {
        return bundles.isEmpty() ? null : bundles.get(bundles.size() - 1);
    }

    @Implementation
    protected void nNotifyEventNeedSceneHandle(String type, String data) {
        synchronized (ShadowEngine.class) {
            commands.add(type + " " + data);
        }
    }

    @Implementation
    protected void nativeSelectBundleForPath(String path) {
        synchronized (ShadowEngine.class) {
            bundles.add(path);
        }
    }

    @Implementation
    protected void nativePrepareToReleaseScene() {
        synchronized (ShadowEngine.class) {
            releases++;
        }
    }
}
