/*
 * Holds per-course info texts, one Data entry per course, readable only through getters because
 * neither class has setters. Both classes are Serializable with fixed serialVersionUID values, so
 * saved or passed copies stay readable after the class is recompiled.
 */
package com.garlavio.v2.model;

import java.io.Serializable;
import java.util.List;

public class AboutButtons implements Serializable {
    private static final long serialVersionUID = 63190274410L;

    /**
     * Stays null if nothing fills it, so callers of getData must handle null.
     */
    private List<Data> data;

    /** The info texts of one course: its four buttons (about course, about teacher, content, schedule). */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 63190274411L;

        private String course;
        private String about_course;
        private String about_teacher;
        private String course_content;
        private String batch_schedule;

        public String getCourse() {
            return course;
        }

        public String getAbout_course() {
            return about_course;
        }

        public String getAbout_teacher() {
            return about_teacher;
        }

        public String getCourse_content() {
            return course_content;
        }

        public String getBatch_schedule() {
            return batch_schedule;
        }
    }

    public List<Data> getData() {
        return data;
    }
}
