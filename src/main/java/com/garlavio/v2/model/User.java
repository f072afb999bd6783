/*
 * Describes a user record: a boolean status, a message, a token and a nested Data profile with
 * contact fields, course, city, exam and one int per named course. Everything is read through
 * getters only, and both classes are Serializable, so a read user can be stored or passed between
 * screens.
 */
package com.garlavio.v2.model;

import java.io.Serializable;

public class User implements Serializable {
    private static final long serialVersionUID = 41551730221L;

    /**
     * Defaults to false when not set, so isStatus reads false for an empty object.
     */
    private boolean status;
    private String message;
    /**
     * Null until filled; nothing in this class checks it for emptiness.
     */
    private String token;
    private Data data;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 41551730222L;

        private int id;
        private String name;
        private String email;
        private String phone_no;
        private String course;
        private String city;
        private String exam_preparing;
        /**
         * These int fields default to 0 when absent, and their getters keep the field names as
         * they stand, such as getStudy_secrats and getYoga_mastry.
         */
        private int is_english_buy;
        private int memory_mastery;
        private int study_secrats;
        private int stock_market;
        private int vedic_maths;
        private int video_editing;
        private int yoga_mastry;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone_no() {
            return phone_no;
        }

        public String getCourse() {
            return course;
        }

        public String getCity() {
            return city;
        }

        public String getExam_preparing() {
            return exam_preparing;
        }

        public int getIs_english_buy() {
            return is_english_buy;
        }

        public int getMemory_mastery() {
            return memory_mastery;
        }

        public int getStudy_secrats() {
            return study_secrats;
        }

        public int getStock_market() {
            return stock_market;
        }

        public int getVedic_maths() {
            return vedic_maths;
        }

        public int getVideo_editing() {
            return video_editing;
        }

        public int getYoga_mastry() {
            return yoga_mastry;
        }
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public Data getData() {
        return data;
    }
}
