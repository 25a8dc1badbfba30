package com.lorvevik.playoneplus.model;

/**
 * The "VER MAIS" card at the end of a home row: where it leads (target, targetId), its texts and
 * its card shape.
 */
public class SeeMoreItem {
    private final String target;
    private final String title;
    private final String subtitle;
    private final String targetId;
    private final boolean landscape;

    public SeeMoreItem(String target, String title, String subtitle, String targetId, boolean landscape) {
        this.target = target;
        this.title = title;
        this.subtitle = subtitle;
        this.targetId = targetId;
        this.landscape = landscape;
    }

    public String getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTargetId() {
        return targetId;
    }

    public boolean isLandscape() {
        return landscape;
    }
}
