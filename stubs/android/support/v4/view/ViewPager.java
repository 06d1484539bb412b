// Stand-in for the Android support library's ViewPager under the names the app calls.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages of its adapter side by side, one screen wide, scrolled to the current one; a
 * horizontal drag moves to the next or previous page. Keeps the pages next to the current one.
 */
public class ViewPager extends ViewGroup {
    private static class Page {
        Object object;
        int position;
    }

    private final List<Page> pages = new ArrayList<>();
    private final int touchSlop;
    private PagerAdapter adapter;
    private int current;
    private boolean dragging;
    private float downX, lastX;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            // Old pages are destroyed without the startUpdate and finishUpdate calls that the
            // library makes around them, since this stub's adapter has neither.
            for (Page page : pages) adapter.destroyItem(this, page.position, page.object);
            pages.clear();
            adapter.pager = null;
        }
        adapter = newAdapter;
        current = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.pager = this;
            populate();
        }
        requestLayout();
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) return;
        current = Math.max(0, Math.min(item, adapter.getCount() - 1));
        populate();
        // Jumps straight to the page, while the library's setCurrentItem(int) scrolls there
        // smoothly once the pager has been laid out.
        scrollTo(current * getWidth(), 0);
        requestLayout();
    }

    /** Makes the pages from current - 1 to current + 1 and drops the others. */
    private void populate() {
        int count = adapter.getCount();
        for (int i = pages.size() - 1; i >= 0; i--) {
            Page page = pages.get(i);
            if (page.position < current - 1 || page.position > current + 1 || page.position >= count) {
                adapter.destroyItem(this, page.position, page.object);
                pages.remove(i);
            }
        }
        for (int pos = Math.max(0, current - 1); pos <= Math.min(count - 1, current + 1); pos++) {
            boolean shown = false;
            for (Page page : pages) shown |= page.position == pos;
            if (!shown) {
                Page page = new Page();
                page.position = pos;
                page.object = adapter.instantiateItem(this, pos);
                pages.add(page);
            }
        }
    }

    /** Called by the adapter's notify: pages at {@link PagerAdapter#POSITION_NONE} are made again. */
    void dataSetChanged() {
        for (int i = pages.size() - 1; i >= 0; i--) {
            Page page = pages.get(i);
            int pos = adapter.getItemPosition(page.object);
            if (pos == PagerAdapter.POSITION_NONE) {
                adapter.destroyItem(this, page.position, page.object);
                pages.remove(i);
            } else if (pos >= 0) {
                page.position = pos;
            }
        }
        current = Math.max(0, Math.min(current, adapter.getCount() - 1));
        populate();
        requestLayout();
    }

    private Page pageOf(View child) {
        for (Page page : pages) {
            if (adapter.isViewFromObject(child, page.object)) return page;
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Page page = pageOf(child);
            int x = (page == null ? 0 : page.position * width) + getPaddingLeft();
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (!dragging) scrollTo(current * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            lastX = ev.getX();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                int max = Math.max(0, (adapter.getCount() - 1) * getWidth());
                scrollTo((int) Math.max(0, Math.min(max, getScrollX() + lastX - ev.getX())), 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                float dx = downX - ev.getX();
                // A release turns at most one page, and only if the drag passed a quarter of the
                // width; drag speed counts for nothing, unlike the library, which also weighs
                // fling velocity.
                setCurrentItem(current + (dx > getWidth() / 4f ? 1 : dx < -getWidth() / 4f ? -1 : 0));
                break;
        }
        return true;
    }
}
