/*
 * Builds and drives a horizontal strip of image packs, with a favorites button and a store button
 * beside it, and sizes every slot from the screen width. bindPacks must run first: it copies the
 * packs, picks the starting selection, and wires the RecyclerView, the buttons and the adapter.
 * Only after that can clicks reach refreshSelection. All click handlers share the selected index:
 * -1 means favorites, and any other value is a position in the copied list. refreshSelection
 * pushes that index to the favorites button and the adapter, then tells exactly one listener.
 */
package com.zenretia.carebears.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zenretia.carebears.R;
import com.zenretia.carebears.imagepacks.ImageHistory;
import com.zenretia.carebears.imagepacks.ImagePackManager;
import com.zenretia.carebears.main.service.views.PackSpacingDecoration;
import com.zenretia.carebears.model.ImageGroup;
import com.zenretia.carebears.ui.adapters.PackAdapter;

import java.util.ArrayList;
import java.util.List;

public class PackListController {

    private Context context;

    private List<ImageGroup> packs;
    /**
     * -1 stands for the favorites slot. The constructor's value stays unless bindPacks replaces
     * it.
     */
    private int selectedIndex = -1;

    private PackSelectionListener selectionListener;
    private PackActionListener actionListener;
    private PackAdapter adapter;
    private View rootView;
    /**
     * Running horizontal scroll position in pixels, summed from every onScrolled delta. Snapping
     * depends on it matching the list's real offset.
     */
    private int scrollOffset = 0;

    public PackListController(Context context, View rootView, int selectedIndex) {
        this.context = context;
        this.rootView = rootView;
        this.selectedIndex = selectedIndex;
    }

    /**
     * Splits the screen width among the visible slots after taking out the gaps. Example: a 1080
     * px screen, 10 packs (7 visible) and a 2 px offset give (1080 - 4 × 2) / 7 = 153 px.
     */
    private int getItemWidth() {
        int iconOffset = context.getResources().getDimensionPixelSize(R.dimen.dimen_1);

        return (context.getResources().getDisplayMetrics().widthPixels - (getVisibleCount() - 1 - 2) * iconOffset) / getVisibleCount();
    }

    /**
     * Counts the packs plus two extra slots, capped at 7. With no packs the count is 2.
     */
    private int getVisibleCount() {
        int count = packs.size() + 2;
        return count > 7 ? 7 : count;
    }

    public void bindPacks(List<ImageGroup> packs, ImagePackManager packManager) {
        // A stored id marks a recent purchase, and its pack becomes the selection. An id whose
        // group is not in packs gives -1. The message is shown and the id cleared either way, so
        // this runs once per purchase.
        String lastBoughtGroupId = AppPrefs.getLatestBoughtGroupId(context);
        if (lastBoughtGroupId != null) {
            ImageGroup latestGroup = packManager.getGroup(lastBoughtGroupId);
            if (latestGroup != null) {
                selectedIndex = packs.indexOf(latestGroup);
            }

            AppActions.showMessage(context, R.string.message_new_bought);
            AppPrefs.setLatestBoughtGroupId(context, null);
        }

        this.packs = new ArrayList<>(packs);

        if (selectedIndex == -1 && new ImageHistory(context).getHistoryPaths().size() == 0 && this.packs.size() > 0) {
            // auto-select first pack if there is no emoji history
            selectedIndex = 0;
        }

        final int itemWidth = getItemWidth();

        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.packs_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new PackSpacingDecoration(context));
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    snapToPage(recyclerView);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dx;
            }

            private void snapToPage(RecyclerView recyclerView) {
                // Rounds the offset to the nearest whole slot. With 153 px slots and an offset of
                // 400, 400 / 153 ≈ 2.61 gives slot 3, so the list moves 459 - 400 = 59 px further.
                float pageId = Math.round((float) scrollOffset / itemWidth);
                final int scrollTo = Math.round(pageId);
                smoothScrollToPage(recyclerView, scrollTo);
            }

            private void smoothScrollToPage(RecyclerView recyclerView, int position) {
                // The smooth scroll feeds back into onScrolled and goes idle again. On that second
                // pass the distance is zero, so snapping stops.
                float off = position * itemWidth - scrollOffset;
                if (off != 0)
                    recyclerView.smoothScrollBy((int) off, 0);
            }
        });

        ImageButton favoritesImageButton = ((ImageButton) rootView.findViewById(R.id.favorites_image_button));
        ImageButton storeImageButton = ((ImageButton) rootView.findViewById(R.id.store_image_button));

        ViewGroup.LayoutParams favoritesLayoutParams = favoritesImageButton.getLayoutParams();
        ViewGroup.LayoutParams storeLayoutParams = storeImageButton.getLayoutParams();
        favoritesLayoutParams.width = itemWidth;
        favoritesImageButton.setLayoutParams(favoritesLayoutParams);
        // The store button takes whatever width the other visible slots leave. With the numbers
        // above that is 1080 - 6 × 153 = 162 px, so rounding loss from itemWidth lands here.
        storeLayoutParams.width = context.getResources().getDisplayMetrics().widthPixels - (getVisibleCount() - 1) * itemWidth;
        storeImageButton.setLayoutParams(storeLayoutParams);
        favoritesImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until an action listener is set, even though the selection change
                // itself needs no listener.
                if (actionListener != null) {
                    selectedIndex = -1;
                    refreshSelection();
                }
            }
        });

        storeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    AnalyticsTracker.trackStoreView(context);
                    actionListener.onStoreClicked();
                }
            }
        });

        this.adapter = new PackAdapter(this.packs, itemWidth, new View.OnClickListener() {
            @Override
            public void onClick(View imageView) {
                // Relies on each pack view carrying its position as an Integer tag.
                selectedIndex = (Integer) imageView.getTag();
                refreshSelection();
            }
        });

        recyclerView.setAdapter(adapter);
        refreshSelection();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Looks the favorites button up again instead of keeping a reference. It must not run before
     * bindPacks has created the adapter.
     */
    private void refreshSelection() {
        ImageButton favoritesImageButton = (ImageButton) rootView.findViewById(R.id.favorites_image_button);
        favoritesImageButton.setSelected(selectedIndex == -1);
        adapter.setSelectedIndex(selectedIndex);
        adapter.notifyDataSetChanged();

        if (selectedIndex == -1) {
            if (actionListener != null) {
                actionListener.onNoPackSelected();
            }
        } else if (selectionListener != null) {
            selectionListener.onPackSelected(selectedIndex);
        }
    }

    public void setSelectionListener(PackSelectionListener listener) {
        selectionListener = listener;
    }

    public void setActionListener(PackActionListener listener) {
        actionListener = listener;
    }

    public interface PackSelectionListener {
        void onPackSelected(int selectedIndex);
    }

    public interface PackActionListener {
        void onNoPackSelected();
        void onStoreClicked();
    }

}
