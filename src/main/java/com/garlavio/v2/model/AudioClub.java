/*
 * Models a nested response: the top-level object carries status, message and code plus a list of
 * category Data entries; each Data holds a catName and a list of CollectionData items, and each
 * CollectionData holds its own list of AudioData tracks. Fields are bound to JSON keys through
 * Gson's @SerializedName, and every class implements Serializable so the whole tree can be passed
 * as one object. The nested classes are inner, not static, so each instance keeps a reference to
 * an enclosing AudioClub, which Java serialization writes along with it.
 */
package com.garlavio.v2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AudioClub implements Serializable{

    private static final long serialVersionUID = 75349116965400L;

    /**
     * Starts null and stays null when the key is absent, so callers must check before iterating;
     * an empty JSON array gives an empty list instead.
     */
    @SerializedName("data")
    @Expose
    private List<Data> data = null;
    /**
     * Wrapper types rather than primitives: a missing "status" or "code" leaves null, and unboxing
     * that null into boolean or int throws NullPointerException.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("code")
    @Expose
    private Integer code;

    public Integer getCode() {
        return code;
    }

    public List<Data> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }



    /**
     * One collection inside a category; counts and the liked flag are nullable wrappers, so an
     * absent "total_likes" reads back as null, not 0.
     */
    public class CollectionData implements Serializable{

        private static final long serialVersionUID = 9849116965400L;
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("cid")
        @Expose
        private Integer cid;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("thumbnail_image")
        @Expose
        private String thumbnailImage;
        @SerializedName("language")
        @Expose
        private String language;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("total_likes")
        @Expose
        private Integer totalLikes;
        @SerializedName("total_comments")
        @Expose
        private Integer totalComments;
        @SerializedName("created_at")
        @Expose
        private String createdAt;
        @SerializedName("is_like")
        @Expose
        private Boolean isLike;
        @SerializedName("status")
        @Expose
        private Integer status;
        /**
         * The key is spelled "affleated_link" as the JSON sends it; changing the key string would
         * stop the value from binding.
         */
        @SerializedName("affleated_link")
        @Expose
        private String affleatedLink;

        public String getAffleatedLink() {
            return affleatedLink;
        }

        /**
         * The key "audioData" is camelCase unlike the snake_case keys around it, and it must match
         * the response exactly.
         */
        @SerializedName("audioData")
        @Expose
        private List<AudioData> audioData = null;

        public List<AudioData> getAudioData() {
            return audioData;
        }

        private String author;

        public String getAuthor() {
            return author;
        }

        public Integer getCid() {
            return cid;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getDescription() {
            return description;
        }

        public Integer getId() {
            return id;
        }

        public Boolean getIsLike() {
            return isLike;
        }

        public String getLanguage() {
            return language;
        }

        /**
         * Reads the same field as getIsLike; both pairs of accessors read and write isLike, so
         * either name can be used.
         */
        public Boolean getLike() {
            return isLike;
        }

        public Integer getStatus() {
            return status;
        }

        public String getThumbnailImage() {
            return thumbnailImage;
        }

        public String getTitle() {
            return title;
        }

        public Integer getTotalComments() {
            return totalComments;
        }

        public Integer getTotalLikes() {
            return totalLikes;
        }

        public void setAffleatedLink(String affleatedLink) {
            this.affleatedLink = affleatedLink;
        }

        public void setAudioData(List<AudioData> audioData) {
            this.audioData = audioData;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setCid(Integer cid) {
            this.cid = cid;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public void setDescription(String description) {
            this.description = description;
        }



        public void setId(Integer id) {
            this.id = id;
        }

        public void setIsLike(Boolean like) {
            isLike = like;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        /**
         * Writes the same field as setIsLike.
         */
        public void setLike(Boolean like) {
            isLike = like;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public void setThumbnailImage(String thumbnailImage) {
            this.thumbnailImage = thumbnailImage;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTotalComments(Integer totalComments) {
            this.totalComments = totalComments;
        }

        public void setTotalLikes(Integer totalLikes) {
            this.totalLikes = totalLikes;
        }


    }



    /**
     * One category: an id, its display name from "cat_name" and the collections under it, which is
     * null when "collectionData" is absent.
     */
    public class Data  implements Serializable{

        private static final long serialVersionUID = 20116965400L;
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("cat_name")
        @Expose
        private String catName;
        @SerializedName("collectionData")
        @Expose
        private List<CollectionData> collectionData = null;

        public String getCatName() {
            return catName;
        }

        public List<CollectionData> getCollectionData() {
            return collectionData;
        }

        public Integer getId() {
            return id;
        }

        public void setCatName(String catName) {
            this.catName = catName;
        }

        public void setCollectionData(List<CollectionData> collectionData) {
            this.collectionData = collectionData;
        }

        public void setId(Integer id) {
            this.id = id;
        }


    }




    /**
     * One track within a collection; audio and length are kept as strings exactly as received, and
     * audioOrder is a nullable Integer taken from "audio_order".
     */
    public class AudioData implements Serializable{

        private static final long serialVersionUID = 753466965400L;
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("audio")
        @Expose
        private String audio;
        @SerializedName("textContent")
        @Expose
        private String textContent;
        @SerializedName("audio_order")
        @Expose
        private Integer audioOrder;
        @SerializedName("length")
        @Expose
        private String length;

        public String getAudio() {
            return audio;
        }

        public Integer getAudioOrder() {
            return audioOrder;
        }

        public Integer getId() {
            return id;
        }

        public String getLength() {
            return length;
        }

        public String getTextContent() {
            return textContent;
        }

        public String getTitle() {
            return title;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public void setAudioOrder(Integer audioOrder) {
            this.audioOrder = audioOrder;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public void setTextContent(String textContent) {
            this.textContent = textContent;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }
}
