/*
 * Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), which is not served here.
 * A horizontal RecyclerView that snaps one item into its centre, reports the centred item and its
 * view holder to OnItemChangedListeners, reports scroll start/end to ScrollStateChangeListeners,
 * and lets a ScaleTransformer scale the items by their distance from the centre.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      @Nullable T currentHolder, @Nullable T newCurrent);
    }

    private final LinearLayoutManager layoutManager;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private final List<OnItemChangedListener> itemChangedListeners = new ArrayList<>();
    private final List<ScrollStateChangeListener> scrollStateListeners = new ArrayList<>();
    private ScaleTransformer transformer;
    /** The centred adapter position, and the one last reported (-1: not reported yet). */
    private int currentPosition = NO_POSITION;
    private int reportedPosition = NO_POSITION;
    private boolean reportPosted;
    private int lastScrollState = SCROLL_STATE_IDLE;

    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            reportedPosition = NO_POSITION;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            reportedPosition = NO_POSITION;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            reportedPosition = NO_POSITION;
        }
    };

    public DiscreteScrollView(@NonNull Context context) {
        this(context, null);
    }

    public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // This stub is always horizontal and uses a LinearLayoutManager with a LinearSnapHelper,
        // whereas the library uses its own layout manager and sets the orientation through
        // setOrientation.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setClipToPadding(false);
        snapHelper.attachToRecyclerView(this);
    }

    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> listener) {
        itemChangedListeners.add(listener);
    }

    public void addScrollStateChangeListener(@NonNull ScrollStateChangeListener<?> listener) {
        scrollStateListeners.add(listener);
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        this.transformer = transformer;
        applyTransformation();
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        currentPosition = adapter != null && adapter.getItemCount() > 0 ? 0 : NO_POSITION;
        reportedPosition = NO_POSITION;
    }

    /** Brings the item at the position to the centre, without animation. */
    @Override
    public void scrollToPosition(int position) {
        Adapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        currentPosition = position;
        // The side padding equals the distance from the edge to a centred item.
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            int side = Math.max(0, (getWidth() - layoutManager.getDecoratedMeasuredWidth(child)) / 2);
            if (side != getPaddingLeft() || side != getPaddingRight()) {
                setPadding(side, getPaddingTop(), side, getPaddingBottom());
                if (currentPosition != NO_POSITION) {
                    layoutManager.scrollToPositionWithOffset(currentPosition, 0);
                }
                // lay out again with the new padding once this pass is over
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                });
                return;
            }
        }
        applyTransformation();
        if (getScrollState() == SCROLL_STATE_IDLE) {
            updateCurrentItem();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransformation();
        if (scrollStateListeners.isEmpty()) {
            return;
        }
        View centred = snapHelper.findSnapView(layoutManager);
        if (centred == null) {
            return;
        }
        int newPosition = getChildAdapterPosition(centred);
        float offset = distanceFromCentre(centred);
        ViewHolder current = findViewHolderForAdapterPosition(currentPosition);
        ViewHolder next = findViewHolderForAdapterPosition(newPosition);
        for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateListeners)) {
            listener.onScroll(offset, currentPosition, newPosition, current, next);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        int previous = lastScrollState;
        lastScrollState = state;
        if (state == SCROLL_STATE_IDLE) {
            updateCurrentItem();
            ViewHolder holder = findViewHolderForAdapterPosition(currentPosition);
            if (holder != null) {
                for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateListeners)) {
                    listener.onScrollEnd(holder, currentPosition);
                }
            }
        } else if (previous == SCROLL_STATE_IDLE) {
            ViewHolder holder = findViewHolderForAdapterPosition(currentPosition);
            if (holder != null) {
                for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateListeners)) {
                    listener.onScrollStart(holder, currentPosition);
                }
            }
        }
    }

    /** The centred item becomes current; a change is reported once the layout has settled. */
    private void updateCurrentItem() {
        View centred = snapHelper.findSnapView(layoutManager);
        if (centred != null) {
            int position = getChildAdapterPosition(centred);
            if (position != NO_POSITION) {
                currentPosition = position;
            }
        }
        if (currentPosition != NO_POSITION && currentPosition != reportedPosition && !reportPosted) {
            reportPosted = true;
            post(new Runnable() {
                @Override
                public void run() {
                    reportPosted = false;
                    Adapter adapter = getAdapter();
                    if (adapter == null || currentPosition == NO_POSITION
                            || currentPosition >= adapter.getItemCount()
                            || currentPosition == reportedPosition) {
                        return;
                    }
                    ViewHolder holder = findViewHolderForAdapterPosition(currentPosition);
                    if (holder == null) {
                        // not laid out yet: reported after a later layout
                        return;
                    }
                    reportedPosition = currentPosition;
                    for (OnItemChangedListener listener : new ArrayList<>(itemChangedListeners)) {
                        listener.onCurrentItemChanged(holder, currentPosition);
                    }
                }
            });
        }
    }

    /** The view's distance from the centre, in its own decorated widths (negative: left). */
    private float distanceFromCentre(View child) {
        int width = Math.max(1, layoutManager.getDecoratedMeasuredWidth(child));
        float childCentre = layoutManager.getDecoratedLeft(child) + width / 2f;
        return (childCentre - getWidth() / 2f) / width;
    }

    private void applyTransformation() {
        if (transformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            transformer.transformItem(child, distanceFromCentre(child));
        }
    }
}
