/*
 * Row holder that keeps a data-binding object and uses its root view as the row's view.
 */
package com.telnovan.base;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class BaseHolder<B extends ViewDataBinding> extends RecyclerView.ViewHolder{

    public final  B binding;
    public BaseHolder(B binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
