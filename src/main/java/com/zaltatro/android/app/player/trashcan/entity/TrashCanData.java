/*
 * Serializable container that TrashCanCache stores whole: a title, a list of TrashCanItem and a
 * list of TrashEntry. Java serialization writes these fields, so changing them affects reading
 * data saved earlier.
 */
package com.zaltatro.android.app.player.trashcan.entity;

import com.zaltatro.android.app.personalfm.exclusive.dislike.TrashEntries.TrashEntry;

import java.io.Serializable;
import java.util.ArrayList;

public class TrashCanData implements Serializable {

    private String title;
    private ArrayList<TrashCanItem> trashItems = new ArrayList<>();
    /**
     * Both lists start empty, but setRecommendItems accepts null, so readers check for null.
     */
    private ArrayList<TrashEntry> recommendItems = new ArrayList<>();

    public TrashCanData() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<TrashCanItem> getTrashItems() {
        return trashItems;
    }

    public ArrayList<TrashEntry> getRecommendItems() {
        return recommendItems;
    }

    public void setRecommendItems(ArrayList<TrashEntry> recommendItems) {
        this.recommendItems = recommendItems;
    }
}
