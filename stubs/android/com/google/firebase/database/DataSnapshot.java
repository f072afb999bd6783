/* Stand-in for firebase-database's DataSnapshot: a value of the tree, converted with Gson to the type asked for. */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.ParameterizedType;

public class DataSnapshot {
    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> type) {
        return new Gson().fromJson(value, type);
    }

    public <T> T getValue(GenericTypeIndicator<T> type) {
        return new Gson().fromJson(value,
                ((ParameterizedType) type.getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
    }
}
