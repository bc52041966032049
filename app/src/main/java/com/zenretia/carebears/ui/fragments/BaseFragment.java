/*
 * Gives subclasses their host activity cast to BaseActivity; the cast fails under any other host.
 */
package com.zenretia.carebears.ui.fragments;

import android.support.v4.app.Fragment;

import com.zenretia.carebears.ui.activities.abs.BaseActivity;

public class BaseFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
}
