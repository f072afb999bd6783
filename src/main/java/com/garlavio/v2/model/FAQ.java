/*
 * A question-and-answer item with a title, a description and an isClicked flag that starts false;
 * the flag is plain state, changed only through setClicked.
 */
package com.garlavio.v2.model;

public class FAQ {
    private String title;
    private String description;
    private boolean isClicked = false;


    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
