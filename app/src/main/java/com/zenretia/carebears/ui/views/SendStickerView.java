/*
 * A panel that previews one image, lets the user pick a sticker size with a seek bar and sends the
 * image to an app chosen from a row of app icons. setImagePath has to run before a send: it clears
 * the cached sticker, loads the preview and the saved size, and for non-GIF files queues a scaling
 * job. Moving the seek bar resizes the preview at once, and releasing it queues a job on one
 * worker thread that saves a scaled sticker and then shows it on the main thread. sendImage shares
 * that sticker, or builds one in the background when none exists, and closes the panel.
 */
package com.zenretia.carebears.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenretia.carebears.R;
import com.zenretia.carebears.imageloading.BackgroundImageTask;
import com.zenretia.carebears.imageloading.ScaledImageTask;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.data.imageloading.task.error.LoadError;
import com.zenretia.carebears.imagepacks.ImageHistory;
import com.zenretia.carebears.imagepacks.ImagePackManager;
import com.zenretia.carebears.imagepacks.StickerStorage;
import com.zenretia.carebears.storage.ImageCache;
import com.zenretia.carebears.main.CareBearApplication;
import com.zenretia.carebears.model.ImageFile;
import com.zenretia.carebears.model.Sticker;
import com.zenretia.carebears.ui.adapters.AppIconAdapter;
import com.zenretia.carebears.util.AppPrefs;
import com.zenretia.carebears.util.ExtensionUtils;
import com.zenretia.carebears.util.IntentHelper;
import com.zenretia.carebears.util.LogUtils;
import com.zenretia.carebears.util.ShareUtils;
import com.commonsware.cwac.provider.StreamProvider;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SendStickerView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private TextView moreLabel;
    private ImageView previewImage;
    private SeekBar seekBar;
    /**
     * Volatile because the worker thread reads imagePath and writes sticker while the main thread
     * reads both.
     */
    private volatile String imagePath;
    private ImageHistory imageHistory;
    /**
     * The preview's laid-out size, -1 until the first layout; each later resize is computed from
     * these values.
     */
    private int previewWidth = -1, previewHeight = -1;
    private Bitmap previewBitmap;
    private ExecutorService executor;
    private volatile Sticker sticker;

    public SendStickerView(Context context) {
        super(context);
        inflate(getContext(), R.layout.service_fragment_send_image_dialog, this);
        initViews();
    }

    public SendStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.service_fragment_send_image_dialog, this);
        initViews();
    }

    public SendStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.service_fragment_send_image_dialog, this);
        initViews();
    }

    private void initViews() {
        imageHistory = new ImageHistory(getContext());
        previewImage = (ImageView) findViewById(R.id.share_sticker_image_view);
        previewImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass, so the size is captured
                // once, before any seek change shrinks the view.
                previewImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (previewHeight == -1 && previewWidth == -1) {
                    previewWidth = previewImage.getWidth();
                    previewHeight = previewImage.getHeight();
                }
            }
        });
        // One worker runs the scaling jobs in order, so the last size asked for is the one kept.
        executor = Executors.newSingleThreadExecutor();
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.app_icons_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new AppIconAdapter(getContext(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each icon's tag is the package name of the target app.
                final String pkg = (String) v.getTag();

                sendImage(pkg);
            }
        }));

        moreLabel = (TextView) findViewById(R.id.label_get_more);
        moreLabel.setVisibility(GONE);

    }

    private void sendImage(final String pkg) {

        if (TextUtils.isEmpty(imagePath)) {
            return;
        }

        final File f = new File(imagePath);
        if (f.exists()) {
            // Usage is recorded before the share runs, so the image enters the history even if
            // sharing then fails.
            imageHistory.recordUsage(imagePath);

            // No scaled sticker exists yet, for example because the job is still running, it
            // failed, or the file is a GIF; the task is built from the path and package instead.
            if (sticker == null) {
                BackgroundImageTask bgLoader = new BackgroundImageTask(imagePath, pkg, new ResultListener<Sticker>() {
                    @Override
                    public void onSuccess(@NonNull Sticker result) {
                        IntentHelper.shareSticker(getContext(), result, pkg);
                        hide();
                    }

                    @Override
                    public void onError(LoadError error) {
                        hide();
                    }
                });

                bgLoader.execute();
            } else {
                String fileType = ExtensionUtils.getExtension(imagePath);
                // Whitelisted packages and GIFs get the scaled sticker as it is; for any other
                // package the sticker first goes through BackgroundImageTask.
                if (ShareUtils.isWhitelistedPackage(pkg) || fileType.equalsIgnoreCase("gif")) {
                    IntentHelper.shareSticker(getContext(), sticker, pkg);
                    hide();
                } else {
                    new BackgroundImageTask(sticker, new ResultListener<Sticker>() {
                        @Override
                        public void onSuccess(@NonNull Sticker result) {
                            IntentHelper.shareSticker(getContext(), result, pkg);
                            hide();
                        }

                        @Override
                        public void onError(LoadError error) {
                            hide();
                        }
                    }).execute();
                }

            }
        } else {
            LogUtils.logEmpty(getClass(), "File does not exist!");
        }
    }

    private void hide() {
        setVisibility(GONE);
    }

    private void updateLabel() {
        ImageFile image = null;
        if (!TextUtils.isEmpty(imagePath)) {
            // The filename is the text after the last separator. An image found in ImageCache
            // shows the get-more label with its pack name, and every other case hides the label.
            String filename = imagePath.substring(imagePath.lastIndexOf(File.separator) + 1);
            if (!TextUtils.isEmpty(filename)) {
                image = ImageCache.loadImage(getContext(), filename);
                if (image != null) {
                    moreLabel.setText(String.format(Locale.US, getContext().getString(R.string.label_get_more), image.getPackName()));
                }
            }
        }
        moreLabel.setVisibility(image == null ? GONE : VISIBLE);
    }

    public void setImagePath(String path) {
        imagePath = path;
        // The sticker of an earlier image is not this one's.
        sticker = null;

        previewBitmap = BitmapFactory.decodeFile(imagePath);
        previewImage.setImageBitmap(previewBitmap);

        String filename = imagePath.substring(imagePath.lastIndexOf(File.separator) + 1);
        StickerStorage valueStore = new StickerStorage(getContext());
        // The saved size is keyed by the brand (the first path segment under the packs folder) and
        // the filename.
        float stickerSize = valueStore.getStickerValue(getBrandString(), filename);
        if (stickerSize > 0) {
            // This is the inverse of the mapping in onProgressChanged: a saved size of 0.65 gives
            // (0.35 * 1000) / 7 = 50. A size of 0 or less falls back to the stored default.
            seekBar.setProgress(Math.round(((stickerSize - 0.3F) * 1000) / 7));
        } else {
            seekBar.setProgress(AppPrefs.getStickerSize(getContext()));
        }

        String fileType = ExtensionUtils.getExtension(imagePath);
        if (seekBar != null) {
            // GIFs hide the seek bar and queue no scaling job here; other files queue one at once
            // with the progress just set.
            if (fileType.equalsIgnoreCase("gif")) {
                seekBar.setVisibility(GONE);
            } else {
                seekBar.setVisibility(VISIBLE);
                onStopTrackingTouch(seekBar);
            }
        }

        updateLabel();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // Does nothing until the preview size has been measured.
        if (previewHeight > 0 || previewWidth > 0) {

            // Puts the decoded bitmap back, replacing a scaled file shown by an earlier job.
            previewImage.setImageBitmap(previewBitmap);
            // Maps progress 0..100 to a factor of 0.3..1.0: 50 gives 0.65, so a 400-pixel-tall
            // preview becomes 260 pixels tall.
            float scaleFactor = (value / 100.0F) * 0.7F + 0.3F;
            int localHeight = (int) (previewHeight * scaleFactor);
            int localWidth = (int) (previewWidth * scaleFactor);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(localWidth, localHeight);
            params.gravity = Gravity.CENTER;

            previewImage.setLayoutParams(params);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Progress and path are read on the main thread before the job is queued.
        final int progress = seekBar.getProgress();
        final String path = imagePath;
        executor.execute(new Runnable() {
            public void run() {
                Sticker scaled = null;
                try {
                    // The task receives progress as a fraction, so 50 becomes 0.5.
                    ScaledImageTask task = new ScaledImageTask(path, progress / 100.0F, null);
                    scaled = task.scaleAndSave();
                } catch (Exception e) {
                    // Without a scaled sticker a send builds one from the path.
                    e.printStackTrace();
                }
                // Assigned on a worker thread and read on the main thread in the posted runnable
                // and in sendImage; a job for an image no longer shown leaves it alone.
                if (path.equals(imagePath)) {
                    sticker = scaled;
                }
                // On the main thread, the preview returns to its full measured size and shows the
                // saved file through a provider URI. It reads the shared field rather than scaled,
                // so it shows whichever sticker is current when it runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {

                        if (sticker != null && sticker.getFile() != null) {
                            File file = sticker.getFile();
                            previewImage.getLayoutParams().height = previewHeight;
                            previewImage.getLayoutParams().width = previewWidth;
                            previewImage.requestLayout();
                            Uri uri = StreamProvider.getUriForFile("com.zenretia.carebears.fileprovider", file);
                            previewImage.setImageURI(uri);
                        }
                    }

                });
            }
        });
    }

    /**
     * The service removes this view's window only when it stops for good.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After shutdown no new jobs are accepted, but a job already queued still runs.
        executor.shutdown();
    }

    private String[] getSplitPath() {
        // Strips the base directory and the packs folder from imagePath and splits the rest on the
        // separator, so base/packs/X/a.png gives [X, a.png].
        String baseDir = ImagePackManager.getBaseDir(CareBearApplication.getInstance()) + File.separator + "careBearImagePacks" + File.separator;
        String newPath = imagePath.replace(baseDir, "");
        return newPath.split(File.separator);
    }

    private String getBrandString() {
        String[] pathItems = getSplitPath();
        // The first segment is the brand key used with StickerStorage; null comes back only when
        // the split yields nothing.
        if (pathItems.length >= 1) {
            return pathItems[0];
        }
        return null;
    }
}
