/*
 * Room entity for home_content_table: one row per homeContentId, with the whole home content list
 * stored in the data column as the JSON text that HomeContentConverter produces.
 */
package com.lorvevik.playoneplus.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

@Entity(tableName = "home_content_table")
public class HomeContentList implements Serializable {

    @Expose
    @PrimaryKey
    @ColumnInfo(name = "home_content_id")
    private int homeContentId;

    /**
     * The field-level converter lets Room store this list, which it cannot map to a column by
     * itself; reading a row parses the JSON back into a new list.
     */
    @TypeConverters(HomeContentConverter.class)
    @ColumnInfo(name = "data")
    private List<HomeContent> homeContentList;

    public int getHomeContentId() {
        return homeContentId;
    }

    public List<HomeContent> getHomeContentList() {
        return homeContentList;
    }

    public void setHomeContentId(int homeContentId) {
        this.homeContentId = homeContentId;
    }

    public void setHomeContentList(List<HomeContent> homeContentList) {
        this.homeContentList = homeContentList;
    }
}
