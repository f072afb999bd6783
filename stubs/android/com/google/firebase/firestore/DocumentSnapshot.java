/* Stand-in for firebase-firestore's DocumentSnapshot. */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getString(String field) {
        // On a missing document the map is null, so this throws NullPointerException, whereas
        // Firestore's getString returns null.
        return (String) data.get(field);
    }
}
