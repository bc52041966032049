/*
 * Base for tutorial pages: each subclass names one layout resource, and onCreateView inflates it.
 */
package com.zenretia.carebears.ui.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenretia.carebears.ui.fragments.BaseFragment;

/**
 * A tutorial page showing its own layout.
 */
public abstract class TutorialPageBase extends BaseFragment {

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container so the layout params apply, but not attached, because the
        // fragment manager adds the view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }
}
