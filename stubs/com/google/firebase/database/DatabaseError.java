// Stand-in for Firebase Realtime Database's DatabaseError. The stand-in reads a local file and
// never fails a read, so nothing creates one; the app only names the type.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
