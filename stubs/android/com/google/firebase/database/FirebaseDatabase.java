/*
 * Stand-in for firebase-database, which is not served here: a tree of data loaded from
 * stubs/android/firebase-database.json, kept in memory, with only the members the app calls. It
 * delivers values to listeners on the main thread, converts them to the types asked for (with Gson)
 * and stores what setValue writes, telling the listeners of that path.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final JsonObject root;
    private final List<DatabaseReference> listened = new ArrayList<>();
    private final List<ValueEventListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private FirebaseDatabase() {
        // Data comes from the firebase-database.json classpath resource, not a server, and writes
        // live only in this process's memory.
        root = JsonParser.parseReader(new InputStreamReader(FirebaseDatabase.class.getResourceAsStream(
                "/firebase-database.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Needs no initialized FirebaseApp, unlike firebase-database's getInstance.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized JsonElement read(String path) {
        JsonElement node = root;
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
        }
        return node == null ? JsonNull.INSTANCE : node;
    }

    synchronized void write(String path, JsonElement value) {
        String[] keys = path.split("/");
        JsonObject node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (keys[i].isEmpty()) continue;
            if (!(node.get(keys[i]) instanceof JsonObject)) node.add(keys[i], new JsonObject());
            node = node.getAsJsonObject(keys[i]);
        }
        node.add(keys[keys.length - 1], value);
        for (int i = 0; i < listened.size(); i++) {
            String other = listened.get(i).path;
            if (other.startsWith(path) || path.startsWith(other)) deliver(listened.get(i), listeners.get(i));
        }
    }

    synchronized void listen(DatabaseReference reference, ValueEventListener listener) {
        listened.add(reference);
        listeners.add(listener);
        deliver(reference, listener);
    }

    synchronized void unlisten(ValueEventListener listener) {
        int i = listeners.indexOf(listener);
        if (i >= 0) {
            listened.remove(i);
            listeners.remove(i);
        }
    }

    void deliver(DatabaseReference reference, ValueEventListener listener) {
        JsonElement value = read(reference.path).deepCopy();
        main.post(() -> listener.onDataChange(new DataSnapshot(value)));
    }
}
