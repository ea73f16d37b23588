package com.android.dazhihui.ui.widget.magicIndicator.view;

/** Where a badge stands on one axis: an anchor edge of the title and an offset (px) from it. */
public class BadgeRule {
    private final BadgeAnchor anchor;
    private final int offset;

    public BadgeRule(BadgeAnchor anchor, int offset) {
        this.anchor = anchor;
        this.offset = offset;
    }

    public BadgeAnchor getAnchor() {
        return anchor;
    }

    public int getOffset() {
        return offset;
    }
}
