/*
 * Draws the line_divider drawable as a vertical strip just past the right edge of each visible
 * child, on top of the children, spanning the list's height inside its top and bottom padding.
 */
package com.zenretia.carebears.main.service.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenretia.carebears.R;

public class PackSpacingDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public PackSpacingDecoration(Context context) {
        divider = context.getResources().getDrawable(R.drawable.line_divider);
    }
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            // The drawable's intrinsic height is used as the strip's width. For example, a child
            // right edge of 300, a right margin of 4 and an intrinsic height of 2 give a strip
            // from x 304 to 306.
            final int right = left + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
