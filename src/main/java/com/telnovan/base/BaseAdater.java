/*
 * Generic RecyclerView adapter that inflates the same data-binding layout for every row and wraps
 * the binding in a BaseHolder. It then hands each row's item and position to the subclass's
 * onBind.
 */
package com.telnovan.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public  abstract class   BaseAdater<T,B extends ViewDataBinding> extends RecyclerView.Adapter<BaseHolder<B>>{
    protected List<T> mList;
    protected Context context;
    private  int layoutId;
    public BaseAdater(Context context, List<T> mList,int layoutId) {
        this.context=context;
        // The list is kept by reference, not copied, so a caller that changes it must notify the
        // adapter afterwards.
        this.mList = mList;
        this.layoutId = layoutId;
    }

    @Override
    public BaseHolder<B> onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row view to the parent itself.
        B binding = DataBindingUtil.inflate(LayoutInflater.from(context),layoutId, parent,false);
        return new BaseHolder<>(binding);
    }
    @Override
    public void onBindViewHolder(BaseHolder<B> holder, int position) {
        onBind(holder, mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    protected abstract void onBind(BaseHolder<B> holder,T bean, int position);

}
