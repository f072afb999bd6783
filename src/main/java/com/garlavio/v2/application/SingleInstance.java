package com.garlavio.v2.application;

/** In-memory hand-off between screens. */
public class SingleInstance {

    private static final SingleInstance instance = new SingleInstance();

    public static SingleInstance getInstance() {
        return instance;
    }
}
