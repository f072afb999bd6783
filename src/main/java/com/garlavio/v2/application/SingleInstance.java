/*
 * Keeps one process-wide object that screens write to and read from, so one screen can store
 * chosen videos, images, plan entries, an audio collection and its track list before starting
 * another screen that reads them back. Setters keep the caller's reference and getters return that
 * same object, so a list changed by one screen is seen by every later reader.
 */
package com.garlavio.v2.application;

import com.garlavio.v2.model.AudioClub;
import com.garlavio.v2.model.MyPlan;
import com.garlavio.v2.model.VideoWrapper;

import java.util.ArrayList;
import java.util.List;

/** In-memory hand-off between screens. */
public class SingleInstance {

    /**
     * Created once when the class loads; getInstance returns this same object on every call.
     */
    private static final SingleInstance instance = new SingleInstance();

    /**
     * Both lists start empty, so their getters return a list rather than null until a setter
     * passes null.
     */
    private List<VideoWrapper> currentVideoList = new ArrayList<>();
    private List<Integer> imagesList = new ArrayList<>();
    /**
     * These start null and stay null until the matching setter runs.
     */
    private MyPlan.Data currentPlan;
    private MyPlan.Data currentEditNote;
    private AudioClub.CollectionData selectedCollection;
    private List<AudioClub.AudioData> selectedAudio;
    private int currentAudioPosition;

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

    public MyPlan.Data getCurrentPlan() {
        return currentPlan;
    }

    public void setCurrentPlan(MyPlan.Data currentPlan) {
        this.currentPlan = currentPlan;
    }

    public MyPlan.Data getCurrentEditNote() {
        return currentEditNote;
    }

    public void setCurrentEditNote(MyPlan.Data currentEditNote) {
        this.currentEditNote = currentEditNote;
    }

    public AudioClub.CollectionData getSelectedCollection() {
        return selectedCollection;
    }

    public void setSelectedCollection(AudioClub.CollectionData selectedCollection) {
        this.selectedCollection = selectedCollection;
    }

    public List<AudioClub.AudioData> getSelectedAudio() {
        return selectedAudio;
    }

    public void setSelectedAudio(List<AudioClub.AudioData> selectedAudio) {
        this.selectedAudio = selectedAudio;
    }

    public void setCurrentAudioPosition(int currentAudioPosition) {
        this.currentAudioPosition = currentAudioPosition;
    }
}
