/*
 * Abstract data-binding holder for a bottom title bar. The constructor passes the binding
 * component, root view and local field count to ViewDataBinding, then stores the four views it
 * receives as final fields. Callers can then reach the logo, the title row and the two company
 * text views without calling findViewById.
 */
package com.telnovan.pda.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class LayoutBottomTitleBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivLogo;

    @NonNull
    public final LinearLayout title;

    @NonNull
    public final TextView tvCompanyCode;

    @NonNull
    public final TextView tvCompanyName;

    protected LayoutBottomTitleBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
            ImageView ivLogo, LinearLayout title, TextView tvCompanyCode, TextView tvCompanyName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivLogo = ivLogo;
        this.title = title;
        this.tvCompanyCode = tvCompanyCode;
        this.tvCompanyName = tvCompanyName;
    }
}
