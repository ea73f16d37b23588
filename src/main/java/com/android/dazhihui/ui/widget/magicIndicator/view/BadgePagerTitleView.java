/*
 * Stacks a tab title and an optional badge view in one frame and forwards selection events to the
 * title. The title sits at child index 0 and the badge is added after it, so the badge draws on
 * top. onLayout then moves the badge from the frame's default spot to a point worked out from the
 * title's bounds and the two BadgeRules. A badge or rule change asks for a new layout, and
 * selecting the tab can drop the badge, while deselecting never brings it back.
 */
package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A tab title with a badge (a red dot, say) over it. The badge stands where its x and y rules
 * say, relative to the inner title; with auto-cancel on, selecting the tab removes it.
 */
public class BadgePagerTitleView extends FrameLayout implements IPagerTitleView {
    private IPagerTitleView innerPagerTitleView;
    private View badgeView;
    private BadgeRule xBadgeRule;
    private BadgeRule yBadgeRule;
    private boolean autoCancelBadge = true;

    public BadgePagerTitleView(Context context) {
        super(context);
    }

    /**
     * A title that is not a View is kept for selection events but never added, and onLayout then
     * leaves the badge where the frame put it.
     */
    public void setInnerPagerTitleView(IPagerTitleView title) {
        if (innerPagerTitleView == title) {
            return;
        }
        if (innerPagerTitleView instanceof View) {
            removeView((View) innerPagerTitleView);
        }
        innerPagerTitleView = title;
        if (title instanceof View) {
            // Index 0 keeps the title below a badge that is already present.
            addView((View) title, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public IPagerTitleView getInnerPagerTitleView() {
        return innerPagerTitleView;
    }

    /** Shows the badge (null: none). */
    public void setBadgeView(View badge) {
        if (badgeView == badge) {
            return;
        }
        if (badgeView != null) {
            removeView(badgeView);
        }
        badgeView = badge;
        if (badge != null) {
            addView(badge, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    public View getBadgeView() {
        return badgeView;
    }

    public void setXBadgeRule(BadgeRule rule) {
        xBadgeRule = rule;
        requestLayout();
    }

    public void setYBadgeRule(BadgeRule rule) {
        yBadgeRule = rule;
        requestLayout();
    }

    public void setAutoCancelBadge(boolean autoCancel) {
        autoCancelBadge = autoCancel;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (badgeView == null || !(innerPagerTitleView instanceof View)) {
            return;
        }
        View inner = (View) innerPagerTitleView;
        int w = badgeView.getMeasuredWidth();
        int h = badgeView.getMeasuredHeight();
        // With no rule the badge sits flush with the title's right edge and its top edge, that is,
        // in the top-right corner.
        int x = xBadgeRule == null ? inner.getRight() - w : place(xBadgeRule, inner.getLeft(), inner.getRight(), inner.getTop(), inner.getBottom(), w);
        int y = yBadgeRule == null ? inner.getTop() : place(yBadgeRule, inner.getLeft(), inner.getRight(), inner.getTop(), inner.getBottom(), h);
        badgeView.layout(x, y, x + w, y + h);
    }

    /**
     * The anchor alone picks which of the four bounds is used, so the same switch serves both
     * axes. For example, bounds 0..200 with a badge 20 wide and RIGHT at offset -4 give 200 - 20 -
     * 4 = 176. CENTER_Y falls into the default branch.
     */
    private static int place(BadgeRule rule, int l, int r, int t, int b, int size) {
        switch (rule.getAnchor()) {
            case LEFT:
                return l + rule.getOffset();
            case RIGHT:
                return r - size + rule.getOffset();
            case TOP:
                return t + rule.getOffset();
            case BOTTOM:
                return b - size + rule.getOffset();
            case CENTER_X:
                return (l + r - size) / 2 + rule.getOffset();
            default:
                return (t + b - size) / 2 + rule.getOffset();
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onSelected(index, totalCount);
        }
        if (autoCancelBadge) {
            setBadgeView(null);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onDeselected(index, totalCount);
        }
    }
}
