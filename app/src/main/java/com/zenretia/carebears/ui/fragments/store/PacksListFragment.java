/*
 * Lists all store packs with a thumbnail, name, status text and a promotional label, and opens the
 * pager at a pack when a row is tapped. A restore button shows a progress dialog and asks the host
 * to refresh the store. When the arguments carry a Google product ID, the matching pack is opened
 * once on resume, guarded by a stored preference. It is opened again after a restore if the pack
 * is found. Store updates and restores rebuild the adapter so every row works out its status text
 * again from the new purchase state.
 */
package com.zenretia.carebears.ui.fragments.store;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretia.carebears.R;
import com.zenretia.carebears.ui.widgets.holders.BaseViewHolder;
import com.zenretia.carebears.util.AppPrefs;
import com.zenretia.carebears.util.LogUtils;
import com.zenretia.carebears.util.ParsePackUtils;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.List;

public class PacksListFragment extends BaseStoreFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private PackListAdapter adapter;
    private ListView listView;
    private View restoreButton;

    /**
     * The arguments may be null. A non-null Bundle is expected to carry the product ID under
     * "productIDGoogle" for the auto-open paths below.
     */
    public static BaseStoreFragment newInstance(Bundle args) {
        BaseStoreFragment fragment = new PacksListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_packs_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.list);
        // The adapter is built over the list that getPacks returns, and the empty view appears
        // when that list has no rows.
        adapter = new PackListAdapter(getActivity(), getPacks());
        listView.setEmptyView(view.findViewById(R.id.empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        restoreButton = view.findViewById(R.id.button_restore);
        restoreButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(this.getString(R.string.title_shop));
        // The preference turns this path off after its first run. It is set before the pack is
        // opened, so later resumes with the same arguments skip the auto-open even when the pack
        // was not found.
        if (getArguments() != null && !AppPrefs.isPushPackEnabled(getActivity())) {
            String productID = getArguments().getString("productIDGoogle");
            AppPrefs.setPushPackEnabled(getActivity(), true);
            // The pack is looked up through the purchase manager; indexOf gives -1 when the result
            // is null or not in the current list.
            int index = getPacks().indexOf(getPurchaseManager().getPack(productID));
            // A pack that is not listed is not opened.
            if (index >= 0) {
                openPack(index);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openPack(position);
    }

    private void openPack(int position) {
        // Positions match getPacks indexes, and PacksPagerFragment and PackFragment use those same
        // indexes to pick each page's pack.
        getBaseActivity().replaceFragment(PacksPagerFragment.newInstance(position), R.id.container);
    }

    @Override
    public void onClick(View v) {
        if (v == restoreButton) {
            LogUtils.logEmpty(getClass(), "Restore purchases click!");
            // The progress dialog is shown before the store refresh is requested.
            showProgressDialog(getString(R.string.message_restoring));
            restorePurchases();
        }
    }

    @Override
    public void onStoreUpdated() {
        super.onStoreUpdated();
        // A new adapter rebinds every visible row, so each price view shows the status text for
        // the updated purchase state.
        adapter = new PackListAdapter(getActivity(), getPacks());
        listView.setAdapter(adapter);
    }

    @Override
    public void onStoreRestored() {
        super.onStoreRestored();
        adapter = new PackListAdapter(getActivity(), getPacks());
        listView.setAdapter(adapter);
        // Unlike onResume, this path neither checks nor sets the push preference, and it opens the
        // pack whenever the manager returns one.
        if (getArguments() != null) {
            String productID = getArguments().getString("productIDGoogle");
            ParseObject object = getPurchaseManager().getPack(productID);
            if (object != null) {
                openPack(getPacks().indexOf(object));
            }
        }
    }

    private class PackListAdapter extends ArrayAdapter<ParseObject> {

        public PackListAdapter(Context context, List<ParseObject> packs) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0, packs);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PackViewHolder holder;

            // Rows are recycled. A new row inflates the layout and stores its holder as the tag, a
            // reused row takes its holder back from the tag, and in both cases the holder is then
            // bound to the pack at this position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_store, parent, false);
                holder = new PackViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PackViewHolder) convertView.getTag();
            }
            holder.bind(getItem(position));
            return convertView;
        }

        private class PackViewHolder extends BaseViewHolder<ParseObject> {

            private ParseObject pack;
            private ImageView thumbnailView;
            private TextView nameView;
            private TextView priceView;
            private TextView labelView;

            public PackViewHolder(View itemView) {
                super(itemView);
                thumbnailView = (ImageView) itemView.findViewById(R.id.pack_image_view);
                nameView = (TextView) itemView.findViewById(R.id.pack_text_view);
                priceView = (TextView) itemView.findViewById(R.id.price_text_view);
                labelView = (TextView) itemView.findViewById(R.id.label_text_view);
            }

            public void bind(ParseObject pack) {
                // The callback compares against this field, which changes each time this recycled
                // row is bound again.
                this.pack = pack;
                final ParseObject boundPack = pack;
                // A pack without a thumbnail shows the app logo at once. With a thumbnail, the
                // image is set only when the download finishes.
                ParseFile file = (ParseFile) this.pack.get("thumbnail");
                if (file != null) {
                    file.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] data, ParseException e) {
                            // A row recycled for another pack meanwhile keeps that pack's image.
                            if (boundPack != PackViewHolder.this.pack) {
                                return;
                            }
                            if (e == null) {
                                thumbnailView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                            } else {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    thumbnailView.setImageResource(R.drawable.logo);
                }
                nameView.setText(this.pack.getString("packName"));
                // The selected state lets a TextView set to marquee ellipsizing scroll its text.
                nameView.setSelected(true);

                final String productID = this.pack.getString("productIDGoogle");
                // Uses the same priority as the detail page: not available, then update, then
                // bought, then free, then the price.
                priceView.setText(getStatusText(productID));

                // The label is made visible first because a recycled row may have hidden it. The
                // checks then prefer featured over limited time over new, and hide the label when
                // none applies.
                labelView.setVisibility(View.VISIBLE);

                if (ParsePackUtils.isFeatured(pack)) {
                    labelView.setText(R.string.label_featured);
                } else if (ParsePackUtils.isLimitedTime(pack)) {
                    labelView.setText(R.string.label_limited_time);
                } else if (ParsePackUtils.isNew(pack)) {
                    labelView.setText(R.string.label_new);
                } else {
                    labelView.setVisibility(View.GONE);
                }
            }
        }
    }
}
