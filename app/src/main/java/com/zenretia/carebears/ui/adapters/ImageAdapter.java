/*
 * Adapts a list of image path strings to a RecyclerView grid. getItemViewType chooses the gif
 * layout or the normal layout from the path's extension. createHolder inflates that layout and
 * sizes the image to the screen width divided by size. Every holder pads its item, attaches the
 * shared click listeners, and on bind pushes the path into its ImageSink. The path is also stored
 * as the item's tag so the listeners can tell which item was tapped.
 */
package com.zenretia.carebears.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenretia.carebears.R;
import com.zenretia.carebears.model.ImageSink;
import com.zenretia.carebears.ui.widgets.NetworkImageView;
import com.zenretia.carebears.ui.widgets.gif.GifEmojiImageView;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter {

    /**
     * Items per screen width. A value of zero would divide by zero when holders are created.
     */
    private final int size;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private List<String> paths;
    private Context context;

    public ImageAdapter(Context context, int size, List<String> paths, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.paths = paths;
        this.context = context;
        this.size = size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHolder((ImageViewHolder) holder, i);
    }


    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        ImageViewHolder viewHolder = null;


        // Uses the full screen width, not the parent's width; for example, 1080 px with size 4
        // gives 270 px items.
        final int screenWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels;

        // The codes come from getItemViewType: 0 for gif and 1 for normal. Any other code returns
        // a null holder.
        switch (viewType) {
            case 0:
                View gifView = LayoutInflater.from(context).inflate(R.layout.recycler_gif_item, parent, false);
                ((GifEmojiImageView)gifView.findViewById(R.id.imgItem)).setItemSize(screenWidth / size);
                viewHolder = new ImageViewHolder(gifView);
                break;
            case 1:
                View rootView = LayoutInflater.from(context).inflate(R.layout.recycler_item, parent, false);
                ((NetworkImageView)rootView.findViewById(R.id.imgItem)).setItemSize(screenWidth / size);
                viewHolder = new ImageViewHolder(rootView);
                break;

        }
        return viewHolder;
    }

    public void bindHolder(ImageViewHolder holder, int i) {
        String path = paths.get(i);
        holder.bindPath(path);
        // The shared click listeners read this tag to find the path, since they get only the view.
        holder.itemView.setTag(path);
    }

    @Override
    public int getItemViewType(int position) {
        final int POSITION_NORMAL_IMAGE = 1;
        final int POSITION_GIF_IMAGE = 0;
        String path = paths.get(position);
        // The match is case-sensitive, so a path ending in ".GIF" gets the normal layout.
        if (path.endsWith(".gif")) {
            return POSITION_GIF_IMAGE;
        }

        return POSITION_NORMAL_IMAGE;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        final ImageSink imageView;
        /**
         * 2 dp converted to pixels, computed for each holder; at a density of 3 this gives 6 px on
         * every side.
         */
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        public ImageViewHolder(View itemView) {
            super(itemView);
            itemView.setPadding(padding , padding, padding, padding);
            itemView.setOnClickListener(clickListener);
            itemView.setOnLongClickListener(longClickListener);
            // The view with id imgItem in both layouts must implement ImageSink, or this cast
            // throws.
            imageView = (ImageSink)itemView.findViewById(R.id.imgItem);
        }



        public void bindPath(String path) {
            imageView.setImagePath(path);
        }
    }

}
