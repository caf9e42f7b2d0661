/*
 * Binds a list of models to RecyclerView rows. Each row inflates mItemLayoutRes, and
 * onBindViewHolder hands the holder, model and position to the subclass's bind before setting the
 * row's tap handler. The tap handler looks up its position when tapped and passes that row's model
 * to the registered listener. mData is the single list behind getData, getNewData, getItemCount
 * and every update method.
 */
package com.obrelin.base.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of models: inflates mItemLayoutRes per row, binds through
 * bind() and reports row taps. Java, so that bind overrides may declare the model nullable or not.
 */
public abstract class LYBaseAdapter<T> extends RecyclerView.Adapter<LYBaseHolder> {

    public List<T> mData;
    protected int mItemLayoutRes;
    private LYBaseHolder.OnItemClickListener<T> listener;

    public LYBaseAdapter(int layoutResId, List<T> data) {
        mItemLayoutRes = layoutResId;
        // The caller's list is kept, not copied, so edits made through it without a notify call
        // are not shown until the next rebind. A null list becomes an empty one.
        mData = data == null ? new ArrayList<>() : data;
    }

    public LYBaseAdapter(List<T> data) {
        this(0, data);
    }

    public abstract void bind(LYBaseHolder holder, T model, int position);

    public List<T> getData() {
        return mData;
    }

    @Override
    public LYBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mItemLayoutRes, parent, false);
        return new LYBaseHolder(view);
    }

    @Override
    public void onBindViewHolder(LYBaseHolder holder, int position) {
        T model = mData.get(position);
        bind(holder, model, position);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time because rows may move after binding. NO_POSITION,
            // for a row being removed or not yet laid out, skips the callback.
            int pos = holder.getBindingAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onItemClick(holder, pos, mData.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemClickListener(LYBaseHolder.OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    /** Current list; the getter pairs with setNewData so callers may write newData = list. */
    public List<T> getNewData() {
        return mData;
    }

    public void setNewData(List<T> data) {
        // Unlike the constructor, this copies the list, so later changes to the caller's list do
        // not reach the adapter.
        mData = data == null ? new ArrayList<>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void addData(T item) {
        mData.add(item);
        // After adding to a list of 2, size is 3, so row 2 is announced as inserted.
        notifyItemInserted(mData.size() - 1);
    }

    public void setData(int index, T item) {
        // An index outside 0..size-1 makes List.set throw before any notify.
        mData.set(index, item);
        notifyItemChanged(index);
    }
}
