// Stand-in for the Android support library's RecyclerView (Adapter, ViewHolder, State).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes and binds a view for every item of its adapter and lays them out as a list, or in rows
 * (columns when horizontal) of the grid's span; a drag scrolls it. Notify binds every item again.
 */
public class RecyclerView extends ViewGroup {
    /** Layout state. */
    public static class State {
    }

    public static class ViewHolder {
        public final View itemView;
        int position = -1;
        int viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The item this holder shows, -1 once it shows none. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView view;

        public abstract int getItemCount();

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (view != null) view.bindAll();
        }
    }

    private final List<ViewHolder> holders = new ArrayList<>();
    private final int touchSlop;
    private Adapter adapter;
    private LinearLayoutManager layout;
    private int contentLength;
    private boolean dragging;
    private float downX, downY, lastX, lastY;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        layout = layoutManager;
        scrollTo(0, 0);
        requestLayout();
    }

    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) adapter.view = null;
        for (ViewHolder h : holders) h.position = -1;
        holders.clear();
        removeAllViews();
        scrollTo(0, 0);
        adapter = newAdapter;
        if (adapter != null) {
            adapter.view = this;
            bindAll();
        }
    }

    /** Binds every item, making a holder where there is none of the item's view type yet. */
    @SuppressWarnings("unchecked")
    void bindAll() {
        // Holders are kept by index, one per item, and never recycled; a changed view type at an
        // index makes a new holder and view there, unlike the library, which binds only the items
        // on screen and reuses views from a pool.
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder holder = i < holders.size() ? holders.get(i) : null;
            if (holder == null || holder.viewType != type) {
                ViewHolder made = adapter.onCreateViewHolder(this, type);
                made.viewType = type;
                if (holder == null) {
                    holders.add(made);
                } else {
                    holder.position = -1;
                    holders.set(i, made);
                    removeViewAt(i);
                }
                addView(made.itemView, i);
                holder = made;
            }
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
        }
        while (holders.size() > count) {
            holders.remove(holders.size() - 1).position = -1;
            removeViewAt(getChildCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    private boolean vertical() {
        return layout == null || layout.orientation == LinearLayoutManager.VERTICAL;
    }

    private int span() {
        return layout == null ? 1 : Math.max(1, layout.spanCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean vertical = vertical();
        int span = span();
        int crossSpec = vertical ? widthMeasureSpec : heightMeasureSpec;
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int crossMode = MeasureSpec.getMode(crossSpec);
        int cell = Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding) / span;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, crossMode == MeasureSpec.UNSPECIFIED ? crossMode : MeasureSpec.EXACTLY);
        int mainSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int total = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int line = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int h = lp.leftMargin + lp.rightMargin, v = lp.topMargin + lp.bottomMargin;
            if (vertical) {
                child.measure(getChildMeasureSpec(cellSpec, h, lp.width), getChildMeasureSpec(mainSpec, v, lp.height));
                line = Math.max(line, child.getMeasuredHeight() + v);
                widest = Math.max(widest, child.getMeasuredWidth() + h);
            } else {
                child.measure(getChildMeasureSpec(mainSpec, h, lp.width), getChildMeasureSpec(cellSpec, v, lp.height));
                line = Math.max(line, child.getMeasuredWidth() + h);
                widest = Math.max(widest, child.getMeasuredHeight() + v);
            }
            if (i % span == span - 1 || i == getChildCount() - 1) {
                total += line;
                line = 0;
            }
        }
        int cross = widest * Math.min(span, Math.max(1, getChildCount())) + crossPadding;
        setMeasuredDimension(resolveSize(vertical ? cross : total, widthMeasureSpec),
                resolveSize(vertical ? total : cross, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = vertical();
        int span = span();
        int cell = (vertical ? r - l - getPaddingLeft() - getPaddingRight() : b - t - getPaddingTop() - getPaddingBottom()) / span;
        int main = vertical ? getPaddingTop() : getPaddingLeft();
        int line = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int col = i % span;
            int x, y;
            if (vertical) {
                x = getPaddingLeft() + col * cell + lp.leftMargin;
                y = main + lp.topMargin;
                line = Math.max(line, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            } else {
                x = main + lp.leftMargin;
                y = getPaddingTop() + col * cell + lp.topMargin;
                line = Math.max(line, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            if (col == span - 1 || i == getChildCount() - 1) {
                main += line;
                line = 0;
            }
        }
        contentLength = main + (vertical ? getPaddingBottom() : getPaddingRight());
        scrollBy(0, 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        int max = Math.max(0, contentLength - (vertical() ? getHeight() : getWidth()));
        if (vertical()) super.scrollTo(0, Math.max(0, Math.min(max, y)));
        else super.scrollTo(Math.max(0, Math.min(max, x)), 0);
    }

    @Override
    protected int computeVerticalScrollRange() {
        return vertical() ? Math.max(contentLength, getHeight()) : super.computeVerticalScrollRange();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return vertical() ? super.computeHorizontalScrollRange() : Math.max(contentLength, getWidth());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            downY = lastY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(vertical() ? ev.getY() - downY : ev.getX() - downX) > touchSlop) {
            dragging = true;
            lastX = ev.getX();
            lastY = ev.getY();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The scroll follows the finger only, and a release gives no fling, unlike the
            // library.
            scrollBy((int) (lastX - ev.getX()), (int) (lastY - ev.getY()));
        }
        lastX = ev.getX();
        lastY = ev.getY();
        return true;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children get plain MarginLayoutParams here, not the library's RecyclerView.LayoutParams
        // subclass.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
