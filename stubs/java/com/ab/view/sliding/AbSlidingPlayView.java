// Stand-in for the andbase SDK's AbSlidingPlayView: added views as pages, one shown at a time, turned by a sideways swipe, with dots.
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub keeps every page in one FrameLayout and shows only the current one, with no slide
 * animation, while andbase's AbSlidingPlayView turns its pages through a ViewPager.
 */
public class AbSlidingPlayView extends LinearLayout {

    private final FrameLayout pageFrame;
    private final LinearLayout navLayout;
    private final List<View> pages = new ArrayList<View>();
    private int current;
    private float downX;

    public AbSlidingPlayView(Context context) {
        this(context, null);
    }

    public AbSlidingPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pageFrame = new FrameLayout(context);
        navLayout = new LinearLayout(context);
        navLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        super.addView(pageFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(navLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Adds a page. */
    @Override
    public void addView(View page) {
        pages.add(page);
        pageFrame.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        show(pages.size() == 1 ? 0 : current);
    }

    /** Removes all pages. */
    @Override
    public void removeAllViews() {
        pages.clear();
        pageFrame.removeAllViews();
        current = 0;
        show(0);
    }

    public void setNavHorizontalGravity(int gravity) {
        navLayout.setGravity(gravity);
    }

    public void HideNavLinearLayout() {
        navLayout.setVisibility(GONE);
    }

    private void show(int index) {
        current = index;
        navLayout.removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == index ? VISIBLE : GONE);
            View dot = new View(getContext());
            dot.setBackgroundColor(i == index ? Color.WHITE : Color.GRAY);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, size / 2, size / 2, size / 2);
            navLayout.addView(dot, lp);
        }
    }

    /** A swipe of 30dp or more to the left shows the next page, to the right the previous one. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !pages.isEmpty()) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) >= 30 * getResources().getDisplayMetrics().density) {
                show((current + (dx < 0 ? 1 : pages.size() - 1)) % pages.size());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
