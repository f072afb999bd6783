package com.garlavio.v2.application;

import com.garlavio.v2.model.VideoWrapper;

import java.util.ArrayList;
import java.util.List;

/** In-memory hand-off between screens. */
public class SingleInstance {

    private static final SingleInstance instance = new SingleInstance();

    private List<VideoWrapper> currentVideoList = new ArrayList<>();
    private List<Integer> imagesList = new ArrayList<>();

    public static SingleInstance getInstance() {
        return instance;
    }

    public List<VideoWrapper> getCurrentVideoList() {
        return currentVideoList;
    }

    public void setCurrentVideoList(List<VideoWrapper> currentVideoList) {
        this.currentVideoList = currentVideoList;
    }

    public List<Integer> getImagesList() {
        return imagesList;
    }

    public void setImagesList(List<Integer> imagesList) {
        this.imagesList = imagesList;
    }
}
