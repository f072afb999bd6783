/* Stand-in for firebase-database's GenericTypeIndicator: subclassed to name a generic type. */
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
