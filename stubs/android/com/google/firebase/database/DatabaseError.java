/* Stand-in for firebase-database's DatabaseError (the in-memory tree never fails, so none is made). */
package com.google.firebase.database;

public class DatabaseError {

    public RuntimeException toException() {
        return new RuntimeException("Database error");
    }
}
