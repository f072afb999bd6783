/*
 * Holds a status flag and a list of Data topics, each with an int id, topic text, a created_at
 * string and a user_id kept as a String; MyPlan.Data points at one of these entries through its
 * topic field.
 */
package com.garlavio.v2.model;

import java.io.Serializable;
import java.util.List;

public class Topic implements Serializable {
    private List<Data> data;
    private boolean status;



    public class Data implements  Serializable
    {
        private static final long serialVersionUID = 75622669667L;

        private String topic;
        private String created_at;
        private int id;
        /**
         * Kept as a String here, while MyPlan.Data stores user_id as an int, so comparing the two
         * needs a conversion.
         */
        private String user_id;

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }


    public List<Data> getData() {
        return data;
    }

    public boolean isStatus() {
        return status;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
