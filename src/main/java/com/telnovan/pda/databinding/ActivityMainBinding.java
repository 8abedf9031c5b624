/*
 * Abstract binding for the main screen. It exposes the menu RecyclerView and the bottom title
 * binding as final non-null fields. ActivityMainBindingImpl finds the views and passes them to the
 * constructor.
 */
package com.telnovan.pda.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ActivityMainBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView rec;

    @NonNull
    public final LayoutBottomTitleBinding title;

    /**
     * The fields are set once here. The subclass passes 0 local fields, since nothing is observed.
     */
    protected ActivityMainBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
            RecyclerView rec, LayoutBottomTitleBinding title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rec = rec;
        this.title = title;
    }
}
