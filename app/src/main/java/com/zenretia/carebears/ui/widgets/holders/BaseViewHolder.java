/*
 * Generic holder that keeps a row view and binds one item of type T to it, for adapters that reuse
 * rows.
 */
package com.zenretia.carebears.ui.widgets.holders;

import android.view.View;

/**
 * Keeps a row's view and binds an item to it.
 */
public abstract class BaseViewHolder<T> {

    protected final View itemView;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public abstract void bind(T item);
}
