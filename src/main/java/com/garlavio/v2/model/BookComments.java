/*
 * Wraps a list of comments, each with its text, the commenter's username and a date kept as an
 * unparsed string. Fields are read-only through getters, and getData returns null when no list was
 * set.
 */
package com.garlavio.v2.model;

import java.io.Serializable;
import java.util.List;

public class BookComments implements Serializable {
    private static final long serialVersionUID = 31650982417L;

    private List<Data> data;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 31650982418L;

        private String comment;
        private String username;
        private String date;

        public String getComment() {
            return comment;
        }

        public String getUsername() {
            return username;
        }

        public String getDate() {
            return date;
        }
    }

    public List<Data> getData() {
        return data;
    }
}
