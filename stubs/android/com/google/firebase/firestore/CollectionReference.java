/* Stand-in for firebase-firestore's CollectionReference. */
package com.google.firebase.firestore;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String name;

    CollectionReference(FirebaseFirestore firestore, String name) {
        this.firestore = firestore;
        this.name = name;
    }

    public DocumentReference document(String id) {
        // A null id gives the path name/null here, whereas Firestore's document method throws for
        // a null path.
        return new DocumentReference(firestore, name + "/" + id);
    }
}
