/*
 * Tutorial page with the stickers layout, which TutorialPageBase inflates.
 */
package com.zenretia.carebears.ui.fragments.tutorial;

import com.zenretia.carebears.R;

public class StickersPageFragment extends TutorialPageBase {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tutorial_stickers;
    }
}
