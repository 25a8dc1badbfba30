package com.lorvevik.playoneplus.utils;

import com.lorvevik.playoneplus.model.VideoContent;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    /**
     * The movies row of the last home payload.
     */
    public static List<VideoContent> movieList = new ArrayList<>();
}
