/*
 * A sliding panel that shows images from image packs or from the usage history in a horizontal
 * grid and reports the tag of a tapped image to a KeyboardCallback. setupViews, run by each
 * constructor after inflating, starts loading packs asynchronously; the pack selector is built
 * only once they are ready. Its callbacks swap the grid's adapter between one pack's images and
 * the history. slideIn and slideInWithSync animate the panel up, and hide animates it down and
 * sets it GONE. The back key, a touch on the panel itself and each image tap all lead to hide.
 */
package com.zenretia.carebears.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zenretia.carebears.R;
import com.zenretia.carebears.imagepacks.ImageHistory;
import com.zenretia.carebears.imagepacks.ImagePackManager;
import com.zenretia.carebears.main.service.views.KeyboardLayout;
import com.zenretia.carebears.model.ImageGroup;
import com.zenretia.carebears.ui.adapters.ImageAdapter;
import com.zenretia.carebears.ui.widgets.EmptyRecyclerView;
import com.zenretia.carebears.util.IntentHelper;
import com.zenretia.carebears.util.PackListController;
import com.zenretia.carebears.util.TickerTapeHelper;

import java.util.List;

public class KeyboardView extends KeyboardLayout {
    private final EmptyRecyclerView recyclerView;
    private ImageAdapter imageAdapter;
    private ImagePackManager packLoader;
    private List<ImageGroup> packs;
    private PackListController packSelector;
    private KeyboardCallback callback;
    private ImageHistory imageHistory;
    private int spanCount;
    /**
     * The tapped item's tag is read as a String and passed to the callback, and the panel then
     * hides, so each pick closes it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if (getKeyboardCallback() != null) {
                getKeyboardCallback().onKeyTagSelected(tag);
            }
            hide();
        }
    };
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    };

    public KeyboardView(Context context) {
        super(context);
        inflate(getContext(), R.layout.view_keyboard, this);


        recyclerView = (EmptyRecyclerView) findViewById(R.id.images_recycler_view);
        recyclerView.setEmptyView(findViewById(R.id.empty_view));
        recyclerView.setHasFixedSize(true);

        setupViews();

    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_keyboard, this);


        recyclerView = (EmptyRecyclerView) findViewById(R.id.images_recycler_view);
        recyclerView.setEmptyView(findViewById(R.id.empty_view));
        recyclerView.setHasFixedSize(true);

        setupViews();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_keyboard, this);


        recyclerView = (EmptyRecyclerView) findViewById(R.id.images_recycler_view);
        recyclerView.setEmptyView(findViewById(R.id.empty_view));
        recyclerView.setHasFixedSize(true);

        setupViews();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            // The grid scrolls horizontally, so spanCount is the number of rows: 1 in landscape
            // and 3 in portrait. An adapter that is already set keeps the span count it was built
            // with until a pack or the history is selected again.
            spanCount = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 3;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    private void setupViews() {
        imageHistory = new ImageHistory(getContext());

        // A back key press while the panel is visible hides it and consumes the event; in any
        // other case the event passes on.
        setOnDispatchedKeyEventListener(new KeyboardLayout.KeyEventListener() {
            @Override
            public boolean onKey(KeyEvent event) {
                if (getVisibility() == VISIBLE && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        hide();
                        return true;
                    }
                }
                return false;
            }
        });

        // A touch down that reaches this view itself while it is visible hides the panel.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getVisibility() == VISIBLE && event.getAction() == MotionEvent.ACTION_DOWN) {
                    hide();
                    return true;
                }
                return false;
            }
        });

        spanCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 3;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(gridLayoutManager);

        packLoader = new ImagePackManager(getContext());
        // Each time onReady fires, packs is replaced with the manager's groups and a new pack
        // selector is built.
        packLoader.setListener(new ImagePackManager.ReadyListener() {
            @Override
            public void onReady() {
                packs = packLoader.getGroups();
                setupPackSelector();
            }
        });
        // Until onReady runs, packs and packSelector stay null.
        packLoader.initPacksAsync();
    }

    public void setupPackSelector() {
        packSelector = new PackListController(getContext(), this, -1);
        packSelector.setSelectionListener(new PackListController.PackSelectionListener() {
            @Override
            public void onPackSelected(int index) {
                // index goes straight into packs; a null group leaves the current adapter in
                // place.
                ImageGroup group = packs.get(index);
                if (group != null) {
                    recyclerView.setAdapter(new ImageAdapter(getContext(), spanCount, group.getImages(), clickListener, longClickListener));
                }
            }
        });
        packSelector.setActionListener(new PackListController.PackActionListener() {
            @Override
            public void onNoPackSelected() {
                // With no pack chosen, the grid shows the history paths.
                imageAdapter = new ImageAdapter(getContext(), spanCount, imageHistory.getHistoryPaths(), clickListener, longClickListener);
                recyclerView.setAdapter(imageAdapter);
            }

            @Override
            public void onStoreClicked() {
                hide();
                IntentHelper.openStore(getContext());
            }
        });
    }

    public void hide() {
        // Moves y from 0 down by the grid's height over 250 ms; only when the animation ends is
        // the view set GONE and onHidden called, so the callback comes after the panel has left.
        ObjectAnimator drawer = ObjectAnimator.ofFloat(this, "y", 0f, recyclerView.getHeight());
        drawer.setDuration(250);
        drawer.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                if (getKeyboardCallback() != null) {
                    getKeyboardCallback().onHidden();
                }
            }
        });
        drawer.start();
    }

    public void slideIn() {
        // Each show restarts pack loading and then binds the packs already held, so the selector
        // gets the list from the last completed load.
        packLoader.initPacksAsync();
        // slideInWithSync repeats these steps and differs only in passing true here.
        new TickerTapeHelper().updateTicker(this, false);
        setVisibility(View.VISIBLE);
        packSelector.bindPacks(packs, packLoader);
        if (getKeyboardCallback() != null) {
            // onShown is sent before the slide-up starts, whereas onHidden waits for the
            // slide-down to finish.
            getKeyboardCallback().onShown();
        }
        // Starts the panel one grid height below its resting place and slides it to y = 0 in 250
        // ms.
        ObjectAnimator drawer = ObjectAnimator.ofFloat(this, "y", recyclerView.getHeight(), 0f);
        drawer.setDuration(250);
        drawer.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        drawer.start();
    }

    public void slideInWithSync(boolean showAttribution) {
        packLoader.initPacksAsync();
        new TickerTapeHelper().updateTicker(this, true);
        setVisibility(View.VISIBLE);
        packSelector.bindPacks(packs, packLoader);
        if (getKeyboardCallback() != null) {
            getKeyboardCallback().onShown();
        }
        ObjectAnimator drawer = ObjectAnimator.ofFloat(this, "y", recyclerView.getHeight(), 0f);
        drawer.setDuration(250);
        drawer.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        drawer.start();
    }

    public KeyboardCallback getKeyboardCallback() {
        return callback;
    }

    public void setKeyboardCallback(KeyboardCallback callback) {
        this.callback = callback;
    }

    /**
     * Callbacks for a picked image's tag and for the shown and hidden states; each call is skipped
     * while no callback is set.
     */
    public interface KeyboardCallback {
        void onKeyTagSelected(String tag);

        void onShown();

        void onHidden();
    }
}
