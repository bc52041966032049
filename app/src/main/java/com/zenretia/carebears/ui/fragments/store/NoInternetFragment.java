/*
 * Inflates the fixed layout the store shows when there is no connection; it has no state or
 * behaviour of its own.
 */
package com.zenretia.carebears.ui.fragments.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenretia.carebears.R;
import com.zenretia.carebears.ui.fragments.BaseFragment;

public class NoInternetFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_no_internet, container, false);
    }
}
