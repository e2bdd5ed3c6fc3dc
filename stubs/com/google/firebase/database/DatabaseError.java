// Stand-in for Firebase Realtime Database's DatabaseError. Query reports one when the database
// file it is pointed at can't be read, as the server reports a read that its rules deny.
package com.google.firebase.database;

public class DatabaseError {
    public static final int PERMISSION_DENIED = -3;

    private final int code;

    private DatabaseError(int code) {
        this.code = code;
    }

    public static DatabaseError fromCode(int code) {
        return new DatabaseError(code);
    }

    public int getCode() {
        return code;
    }
}
