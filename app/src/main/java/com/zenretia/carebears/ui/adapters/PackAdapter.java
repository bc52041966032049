/*
 * Adapts ImageGroup items to a row of icon tabs. Each tab is a NetworkImageView built in code,
 * itemWidth wide and dimen_40 high, sharing one click listener. Binding shows selectedPath with
 * the selected background at selectedIndex, and normalPath with the normal background elsewhere.
 * The position is stored as the view's tag so the listener can tell which tab was tapped.
 */
package com.zenretia.carebears.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenretia.carebears.R;
import com.zenretia.carebears.model.ImageGroup;
import com.zenretia.carebears.ui.widgets.NetworkImageView;
import com.zenretia.carebears.util.DeviceInfo;

import java.util.List;

public class PackAdapter extends RecyclerView.Adapter {

    private View.OnClickListener clickListener;
    private int itemWidth;
    private List<ImageGroup> items;
    /**
     * -1 means no tab is selected, since no position equals it.
     */
    private int selectedIndex = -1;



    public PackAdapter(List<ImageGroup> items, int itemWidth, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.items = items;
        this.itemWidth = itemWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NetworkImageView imageView = new NetworkImageView(parent.getContext());
        imageView.setOnClickListener(clickListener);
        // These are raw pixels, not dp. Tablets override them to 20 on every side.
        imageView.setPadding(20, 5, 20, 5);
        if (DeviceInfo.isTablet(parent.getContext())) {
            imageView.setPadding(20, 20, 20, 20);
        }
        final int height = parent.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_40);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, height);
        imageView.setLayoutParams(params);
        return new TabViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        TabViewHolder viewHolder = (TabViewHolder)holder;

        ImageGroup item = items.get(i);
        // A null item returns before binding, so a recycled view keeps its previous image,
        // background and tag.
        if (item == null) return;
        viewHolder.bind(selectedIndex == i ? item.getSelectedPath(): item.getNormalPath(), selectedIndex == i);

        // Stored as a boxed Integer position.
        holder.itemView.setTag(i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only stores the index; views already bound keep their old look until they are bound again,
     * for example after the adapter is notified of a change.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    private static class TabViewHolder extends RecyclerView.ViewHolder {


        public TabViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(String path, boolean isSelected) {
            ((NetworkImageView)itemView).setImagePath(path);
            if (isSelected) {
                itemView.setBackgroundResource(R.color.tab_bg_selected);
            } else {
                itemView.setBackgroundResource(R.color.tab_bg_normal);
            }
        }

    }
}
