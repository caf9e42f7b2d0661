package com.obrelin.base.common;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of LYBaseAdapter with cached view lookups and chainable setters. Java, so that
 * listener overrides may choose their own nullability.
 */
public class LYBaseHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public LYBaseHolder(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    /** Typed form, called as getView&lt;TextView&gt;(id); the array only carries the type. */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public final <T extends View> T getView(int viewId, T... type) {
        return (T) getView(viewId);
    }

    public LYBaseHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    /** true = VISIBLE, false = GONE. */
    public LYBaseHolder setGone(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public LYBaseHolder setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(LYBaseHolder holder, int position, T item);
    }
}
