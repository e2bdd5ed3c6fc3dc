// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the JSON tree that
// FirebaseDatabase reads (see there).
package com.google.firebase.database;

public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path, null, null, 0);
    }

    /** The reference at a relative path ("a" or "a/b") below this one. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }
}
