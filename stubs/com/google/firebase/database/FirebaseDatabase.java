// Stand-in for the Firebase Realtime Database entry point (not served by any registry here). The
// data is a JSON tree read from the file named by the system property "firebase.database.file";
// with no file the tree is empty, and a file that cannot be read refuses every read (onCancelled).
// Nothing is persisted and nothing is written.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
