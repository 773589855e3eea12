/*
 * Routes clicks on a RecyclerView's item views to a single OnItemClickListener. The constructor
 * gives every child view the same click listener as the child is attached, so new and recycled
 * rows get it without any adapter code. That listener works out the adapter position only when the
 * click happens, and passes it on together with the view. The listener slot can be set or replaced
 * at any time through the instance that addTo returns.
 */
package net.cytenix.alphacomm.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.cytenix.alphacomm.R;

/**
 * Item clicks for a RecyclerView, which has no listener of its own for them. It keeps itself in
 * the RecyclerView's tags, so addTo gives the same instance again.
 */
public class ItemClickSupport {

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is looked up at click time rather than stored on attach, because a
            // recycled view later shows another item. Clicks that give NO_POSITION are dropped, as
            // are clicks before any listener is set.
            int position = mRecyclerView.getChildAdapterPosition(v);
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.setTag(R.id.item_click_support, this);
        // Nothing is undone on detach: a view that is attached again simply gets the same listener
        // once more.
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(mOnClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    /**
     * Reusing the tagged instance keeps a second addTo on the same RecyclerView from adding
     * another attach listener.
     */
    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        return support != null ? support : new ItemClickSupport(view);
    }

    /**
     * Returns this so that addTo(...).setOnItemClickListener(...) chains; passing null silences
     * clicks.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
