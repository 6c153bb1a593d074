// Stand-in for the andbase SDK's AbPullToRefreshView: a layout around one list; pulling down at its top refreshes, up at its end loads more.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * This stub only shows or hides a plain text bar at each end and never moves the list, while
 * andbase's AbPullToRefreshView drags its header and footer out with the finger by changing the
 * header's top margin.
 */
public class AbPullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(AbPullToRefreshView view);
    }

    private final TextView header;
    private final TextView footer;
    private final int pullDistance;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    private boolean showFooter = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private boolean atTop;
    private boolean atBottom;

    public AbPullToRefreshView(Context context) {
        this(context, null);
    }

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullDistance = (int) (50 * getResources().getDisplayMetrics().density);
        header = bar(context);
        footer = bar(context);
    }

    private TextView bar(Context context) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, pullDistance / 4, 0, pullDistance / 4);
        t.setVisibility(GONE);
        return t;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    /** false: upward drags load nothing. */
    public void setShowFooter(boolean show) {
        showFooter = show;
    }

    public void onHeaderRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    public void onFooterRefreshComplete() {
        loading = false;
        footer.setVisibility(GONE);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != header && v != footer) {
                return v;
            }
        }
        return null;
    }

    /** Watches every gesture on its way to the child: DOWN, then UP at least 50dp lower (or higher) pulls. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = content();
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                atTop = content == null || !content.canScrollVertically(-1);
                atBottom = content == null || !content.canScrollVertically(1);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && atTop && dy > 0 && headerListener != null) {
                    header.setText(dy >= pullDistance ? "松开刷新" : "下拉刷新");
                    header.setVisibility(VISIBLE);
                } else if (!loading && atBottom && dy < 0 && showFooter && footerListener != null) {
                    footer.setText(-dy >= pullDistance ? "松开加载更多" : "上拉加载更多");
                    footer.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!refreshing && atTop && dy >= pullDistance && headerListener != null) {
                    refreshing = true;
                    header.setText("正在刷新...");
                    header.setVisibility(VISIBLE);
                    headerListener.onHeaderRefresh(this);
                } else if (!loading && atBottom && -dy >= pullDistance && showFooter && footerListener != null) {
                    loading = true;
                    footer.setText("正在加载...");
                    footer.setVisibility(VISIBLE);
                    footerListener.onFooterRefresh(this);
                } else {
                    resetBars();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetBars();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void resetBars() {
        if (!refreshing) {
            header.setVisibility(GONE);
        }
        if (!loading) {
            footer.setVisibility(GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
