/*
 * Records every event CommandManager passes on, as "type data" strings in one static list, and
 * still forwards each event to the real handling. install swaps in the recording instance through
 * the private static INSTANCE field, and last and count search the list by a name followed by a
 * space. Every read and write of the list holds the Engine.class lock, because the test thread
 * reads the list while the app adds to it.
 */
package com.quaveren.ata.scene;

import android.content.Context;

import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata_native.ATAJNIInterface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The app's CommandManager, also keeping what it tells the engine stand-in ("name content"). */
class Engine extends CommandManager {

    /**
     * A plain ArrayList: it is only touched under the Engine.class lock, which the synchronized
     * static methods and the block in notifyEventNeedSceneHandle share.
     */
    static final List<String> commands = new ArrayList<>();

    private Engine(Context context) {
        super(context);
    }

    /** Puts a recording CommandManager in place of the app's one, as a new process would make it. */
    static void install(Context context) {
        // Cleared first, so commands recorded by an earlier test cannot satisfy this test's waits.
        reset();
        set(CommandManager.class, null, "INSTANCE", new Engine(context));
    }

    static synchronized void reset() {
        commands.clear();
    }

    /** The content of the last command of that name, or null. */
    static synchronized String last(String name) {
        // Searches from the end, so the newest match wins; with "base_n {a}" then "base_n {b}"
        // recorded, last("base_n") returns "{b}". Matching the name followed by a space keeps
        // "base_a" from matching "base_ab ...".
        for (int i = commands.size() - 1; i >= 0; i--) {
            if (commands.get(i).startsWith(name + " ")) {
                return commands.get(i).substring(name.length() + 1);
            }
        }
        return null;
    }

    static synchronized long count(String name) {
        return commands.stream().filter(c -> c.startsWith(name + " ")).count();
    }

    /** The callback manager the engine stand-in calls back. */
    static Object callbackManager() {
        // Reads the private callback field from the shared ATAJNIInterface instance.
        return get(ATAJNIInterface.class, ATAJNIInterface.shared(), "mCallbackManager");
    }

    /** The screen the app's CommandManager hands engine commands to. */
    static Object commandCallback(CommandManager manager) {
        return get(CommandManager.class, manager, "callback");
    }

    @Override
    public void notifyEventNeedSceneHandle(String type, String data) {
        synchronized (Engine.class) {
            // Recorded before the super call, so the command stays in the list even if the real
            // handling throws.
            commands.add(type + " " + data);
        }
        super.notifyEventNeedSceneHandle(type, data);
    }

    static Object get(Class<?> type, Object target, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    static void set(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
