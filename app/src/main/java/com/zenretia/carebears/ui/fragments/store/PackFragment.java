package com.zenretia.carebears.ui.fragments.store;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretia.carebears.R;
import com.zenretia.carebears.ui.fragments.BaseFragment;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

public class PackFragment extends BaseStoreFragment implements View.OnClickListener {

    private ParseObject pack;
    private Button purchaseButton;
    private ImageView previewView;
    private TextView descriptionView;
    private TextView copyrightView;

    public static BaseFragment newInstance(int packIndex) {
        PackFragment fragment = new PackFragment();
        setIndexArgument(packIndex, fragment);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index is stored by newInstance through setIndexArgument; getInt returns 0 if the key
        // is absent.
        final int packIndex = getArguments().getInt("extra_index");
        pack = getPacks().get(packIndex);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_pack, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        purchaseButton = (Button) view.findViewById(R.id.purchase_button);
        previewView = (ImageView) view.findViewById(R.id.preview_image_view);
        purchaseButton.setOnClickListener(this);

        descriptionView = (TextView) view.findViewById(R.id.description_text_view);
        copyrightView = (TextView) view.findViewById(R.id.copyright_text_view);

//         **** FIGURE OUT HOW BIG THE SCREEN IS ****
        final DisplayMetrics metrics = getResources().getDisplayMetrics();

        descriptionView.setText(pack.getString("packDesc"));
        copyrightView.setText(pack.getString("copyright"));

        ParseFile file = null;

        // If the width is greater than the height
        // use the landscape image
        if (metrics.widthPixels > metrics.heightPixels) {
            file = (ParseFile) pack.get("previewLandscape");
        }
        // Otherwise use the portrait image
        else {
            file = (ParseFile) pack.get("previewPortrait");
        }

        if (file != null) {
            // On success the callback decodes and sets the image. On failure it only prints the
            // stack trace and leaves the preview empty.
            file.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {
                    if (e == null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 2 decodes at half width and half height, a quarter of
                        // the pixels, before the bitmap is scaled back up to the screen width.
                        options.inSampleSize = 2;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        Bitmap scaledBitmap = scaleBitmap(bitmap, metrics.widthPixels);

                        previewView.setImageBitmap(scaledBitmap);
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void updatePurchaseButton() {
        String productID = pack.getString("productIDGoogle");
        purchaseButton.setText(getButtonText(productID));
        // The button stays enabled unless the pack is bought, downloaded and has no update. For
        // example, a bought and downloaded pack with an update stays enabled and shows the update
        // label.
        purchaseButton.setEnabled(!isPurchased(productID) || !isDownloaded(productID) || hasUpdate(productID));
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePurchaseButton();
    }

    @Override
    public void onStoreUpdated() {
        super.onStoreUpdated();
        updatePurchaseButton();
    }

    @Override
    public void handleError(int error) {
        // Refreshes the button before the base class shows its message, and before it finishes the
        // activity for code 4.
        updatePurchaseButton();
        super.handleError(error);
    }

    /**
     * Keeps the aspect ratio. For example, a 400x200 decoded bitmap has a ratio of 2.0, so scaling
     * it to width 1080 gives height 540. A width of zero or less returns the bitmap unchanged.
     */
    private Bitmap scaleBitmap(Bitmap originalBitmap, int newWidth) {
        if (newWidth > 0) {
            float widthToHeightRatio = (float) originalBitmap.getWidth() / originalBitmap.getHeight();
            int newHeight = (int) (newWidth / widthToHeightRatio);
            return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
        } else {
            return originalBitmap;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the purchase button is handled.
        if (v == purchaseButton) {
            purchase(pack);
        }
    }
}
