/*
 * The outer class carries no fields of its own; its nested Data holds one quote string, exposed
 * only through a getter.
 */
package com.garlavio.v2.model;

import java.io.Serializable;

public class Quotes implements Serializable {
    private static final long serialVersionUID = 29177365120L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 29177365121L;

        private String quote;

        public String getQuote() {
            return quote;
        }
    }
}
