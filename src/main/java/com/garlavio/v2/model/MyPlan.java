/*
 * Holds a plan listing: a message, a status flag and a list of Data entries, each a scheduled item
 * with start and end times, an optional linked Topic.Data and a RevisionStatus that groups
 * reminders and a timeline of StatusValue entries. Every class implements Serializable, so a whole
 * plan, including the Topic.Data it points to, can travel as one object. The nested classes are
 * inner, so each keeps a reference to an enclosing MyPlan, and the classes hold only getters and
 * setters.
 */
package com.garlavio.v2.model;

import java.io.Serializable;
import java.util.List;

public class MyPlan implements Serializable {

    private static final long serialVersionUID = 99806965400L;

    private String message;
    /**
     * Primitive, so it reads false when never set.
     */
    private boolean status;
    private List<Data> data;


    /**
     * One planned item; dates and times are held as plain strings, so any parsing or ordering by
     * time happens outside this class.
     */
    public class Data implements Serializable
    {

        private static final long serialVersionUID = 75622806965400L;

        private String name;
        private String start_date_time;
        private String end_date_time;
        private String created_at;
        private int id;
        private int user_id;
        /**
         * Defaults of 0 and empty strings apply when the object is built through its constructor,
         * so the getters then return "" instead of null for these three strings.
         */
        private int topic_id = 0;
        private String sub_topic_name="";
        private String strategy_type="";
        private String revision_type="";
        private RevisionStatus revision_status;
        /**
         * Plain state flags: isUpdated starts true while isClicked and showMarkComplete start
         * false, and nothing here links them to other fields.
         */
        private boolean isClicked = false;
        private boolean isUpdated = true;
        private boolean showMarkComplete=false;

        public boolean isShowMarkComplete() {
            return showMarkComplete;
        }

        public void setShowMarkComplete(boolean showMarkComplete) {
            this.showMarkComplete = showMarkComplete;
        }

        public Topic.Data getTopic() {
            return topic;
        }

        public void setTopic(Topic.Data topic) {
            this.topic = topic;
        }

        /**
         * Holds the linked Topic.Data object alongside the numeric topic_id; nothing here keeps
         * the two consistent, so setting one does not update the other.
         */
        private Topic.Data topic;

        public boolean isUpdated() {
            return isUpdated;
        }

        public void setUpdated(boolean updated) {
            isUpdated = updated;
        }

        public String getRevision_type() {
            return revision_type;
        }

        public void setRevision_type(String revision_type) {
            this.revision_type = revision_type;
        }

        public int getTopic_id() {
            return topic_id;
        }

        public void setTopic_id(int topic_id) {
            this.topic_id = topic_id;
        }

        public boolean isClicked() {
            return isClicked;
        }

        public void setClicked(boolean clicked) {
            isClicked = clicked;
        }

        public RevisionStatus getRevision_status() {
            return revision_status;
        }

        public void setRevision_status(RevisionStatus revision_status) {
            this.revision_status = revision_status;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getEnd_date_time() {
            return end_date_time;
        }

        public void setEnd_date_time(String end_date_time) {
            this.end_date_time = end_date_time;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStart_date_time() {
            return start_date_time;
        }

        public void setStart_date_time(String start_date_time) {
            this.start_date_time = start_date_time;
        }

        public String getStrategy_type() {
            return strategy_type;
        }

        public void setStrategy_type(String strategy_type) {
            this.strategy_type = strategy_type;
        }

        public String getSub_topic_name() {
            return sub_topic_name;
        }

        public void setSub_topic_name(String sub_topic_name) {
            this.sub_topic_name = sub_topic_name;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }
    }

    /**
     * Revision details for one item: status, beforeStart, notificationTime and note are free
     * strings, reminders lists Reminder times and value lists StatusValue entries.
     */
    public class RevisionStatus implements  Serializable
    {
        private static final long serialVersionUID = 7562285443322L;

        private String status;
        private String beforeStart;
        private String notificationTime;
        private List<Reminder> reminders;
        private String note;

        private  List<StatusValue> value;

        public String getBeforeStart() {
            return beforeStart;
        }

        public void setBeforeStart(String beforeStart) {
            this.beforeStart = beforeStart;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getNotificationTime() {
            return notificationTime;
        }

        public void setNotificationTime(String notificationTime) {
            this.notificationTime = notificationTime;
        }


        public List<StatusValue> getValue() {
            return value;
        }

        public void setValue(List<StatusValue> value) {
            this.value = value;
        }

        public List<Reminder> getReminders() {
            return reminders;
        }

        public void setReminders(List<Reminder> reminders) {
            this.reminders = reminders;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
    /**
     * Pairs a status string with a millisecond value held as a long, so values above 2,147,483,647
     * fit without overflow.
     */
    public class StatusValue implements  Serializable
    {
        private static final long serialVersionUID = 756228555678L;

        private long milli;
        private String status;


        public long getMilli() {
            return milli;
        }

        public void setMilli(long milli) {
            this.milli = milli;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * One reminder: a display time string plus a millisecond value.
     */
    public class Reminder implements  Serializable
    {
        private static final long serialVersionUID = 756288555678L;

        private String time;
        private long milli;

        /**
         * The accessors are spelled getMili and setMili while the field is milli, so bean-style
         * tools that derive names from accessors see a property "mili", while field-based ones see
         * "milli".
         */
        public long getMili() {
            return milli;
        }

        public void setMili(long mili) {
            this.milli = mili;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }


    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }


}
