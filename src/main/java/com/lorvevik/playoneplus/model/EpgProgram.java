/*
 * Holds one guide entry: the constructor sets its title, description and start and end Dates, and
 * only getters follow.
 */
package com.lorvevik.playoneplus.model;

import java.util.Date;

/**
 * One programme of a channel guide.
 */
public class EpgProgram {

    private String title;

    private String description;

    /**
     * The Date objects are stored as given, so changing one of them later also changes this
     * programme's times.
     */
    private Date startTime;

    private Date endTime;

    public EpgProgram(String title, String description, Date startTime, Date endTime) {
        this.title = title;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }
}
