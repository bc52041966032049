/*
 * Chooses which of two banner views in a layout is shown: the view with the app's own text, or a
 * scrolling ticker whose text comes from the cached remote config.
 */
package com.zenretia.carebears.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenretia.carebears.R;
import com.zenretia.carebears.imagepacks.ConfigCache;
import com.parse.ParseConfig;

public class TickerTapeHelper {

    public void updateTicker(View rootView, boolean isOwn) {
        TextView tapeTextView =
                (TextView) rootView.findViewById(R.id.ticker_tape_text_view);
        TextView ownTapeTextView =
                (TextView) rootView.findViewById(R.id.tape_text_view);
        // At most one of the two views stays visible. The ticker also hides when no config is
        // cached.
        if (!isOwn) {
            ownTapeTextView.setVisibility(View.GONE);
            if (ConfigCache.getInstance().fetchConfig() != null) {
                bindTickerText(tapeTextView, ConfigCache.getInstance().fetchConfig());
            } else {
                tapeTextView.setVisibility(View.GONE);
            }
        } else {
            tapeTextView.setVisibility(View.GONE);
            ownTapeTextView.setVisibility(View.VISIBLE);
        }
    }

    private void bindTickerText(TextView tapeTextView, ParseConfig config) {
        // An empty or missing keyboardText hides the ticker instead of showing a blank strip.
        String tickerText = config.getString("keyboardText");
        if (!TextUtils.isEmpty(tickerText)) {
            tapeTextView.setVisibility(View.VISIBLE);
            tapeTextView.setText(tickerText);
            // A TextView set to marquee only scrolls while selected, so this starts the scrolling.
            tapeTextView.setSelected(true);
        } else {
            tapeTextView.setVisibility(View.GONE);
        }
    }
}
