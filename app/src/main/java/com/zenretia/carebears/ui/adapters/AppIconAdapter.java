/*
 * Feeds a RecyclerView with one tile for each app that can receive a shared image, showing the
 * app's icon and label. The list comes from ShareUtils.queryImageShareTargets. onCreateViewHolder
 * inflates a tile and attaches the caller's click listener, and onBindViewHolder hands the
 * ResolveInfo at that position to the holder. Each tile carries its app's package name as its view
 * tag, which is how the one shared listener learns which app was tapped.
 */
package com.zenretia.carebears.ui.adapters;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretia.carebears.R;
import com.zenretia.carebears.util.ShareUtils;

import java.util.List;

/**
 * Lists apps that accept shared images. They are queried once in the constructor, so apps
 * installed later appear only in a new adapter.
 */
public class AppIconAdapter extends RecyclerView.Adapter {

    /**
     * Set only in the constructor and never changed, so no change notification is ever sent.
     */
    private List<ResolveInfo> apps;
    /**
     * One listener shared by every tile; if it is null, setOnClickListener gives the tiles no
     * listener.
     */
    private View.OnClickListener clickListener = null;

    /**
     * Finds the icon and label views once by id, so that binding does no lookups.
     */
    private static class AppViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private final View rootView;
        private final ImageView iconView;
        private final TextView labelView;

        public AppViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            rootView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.app_icon_image_view);
            labelView = (TextView) itemView.findViewById(R.id.app_name_text_view);
        }

        public void bind(ResolveInfo app) {
            CharSequence appLabel = app.loadLabel(context.getPackageManager());
            // Falls back to the package name when the app has no label.
            if (appLabel == null) {
                appLabel = app.activityInfo.packageName;
            }
            labelView.setText(appLabel);
            rootView.setTag(app.activityInfo.packageName); // used for onClick
            // The icon is loaded from the package manager again on every bind.
            iconView.setImageDrawable((app.loadIcon(context.getPackageManager())));
            // Each item is fixed at 80 x 120 dp, which is 160 x 240 px at density 2.0. Layout
            // params are rebuilt on every bind.
            final float itemWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
            final float headerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, context.getResources().getDisplayMetrics());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)itemWidth, (int)headerHeight);
            rootView.setLayoutParams(params);
        }
    }


    public AppIconAdapter(Context context, View.OnClickListener clickListener) {
        // An empty query result gives an adapter with zero items.
        apps = ShareUtils.queryImageShareTargets(context);
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the XML root's layout params are lost. bind sets them
        // explicitly.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app, null);
        // The listener is attached once per created view, not on each bind.
        rootView.setOnClickListener(this.clickListener);
        return new AppViewHolder(rootView, parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        AppViewHolder viewHolder = (AppViewHolder)holder;
        // Position i indexes the list directly, so getItemCount must stay equal to the list size.
        ResolveInfo app = apps.get(i);
        viewHolder.bind(app);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
