/*
 * Builds the store's pack sections. The download packs from the config cache pass through
 * unchanged, while the sale packs are filtered, grouped and ordered. Filtering needs the remote
 * config and the device country code, and orderPacks fetches both synchronously, so this work
 * blocks its thread.
 */
package com.zenretia.carebears.data.imageloading.store;

import android.text.TextUtils;

import com.zenretia.carebears.AppConfig;
import com.zenretia.carebears.data.imageloading.country.CountryCodeTask;
import com.zenretia.carebears.imagepacks.ConfigCache;
import com.zenretia.carebears.imageloading.task.BackgroundTask;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.model.PackSections;
import com.zenretia.carebears.util.ParsePackUtils;
import com.parse.ParseConfig;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PackListTask extends BackgroundTask {
    public PackListTask(ResultListener resultListener) {
        super(resultListener);
    }

    @Override
    public PackSections call() throws Exception {
        return buildPackLists();
    }

    public PackSections buildPackLists() throws Exception {
        List<ParseObject> packList = orderPacks(ConfigCache.getInstance().getPacks());
        List<ParseObject> downloadPacks = ConfigCache.getInstance().getDownloadPacks();

        return new PackSections(downloadPacks, packList);
    }

    private List<ParseObject> orderPacks(List<ParseObject> packs) throws Exception {
        ParseConfig config = ConfigCache.getInstance().fetchConfig();

        List<ParseObject> packList = new ArrayList<>();
        List<ParseObject> featuredPacks = new ArrayList<>();
        List<ParseObject> limitedTimePacks = new ArrayList<>();
        List<ParseObject> newPacks = new ArrayList<>();
        List<ParseObject> otherPacks = new ArrayList<>();
        List<String> packOrder = null;

        CountryCodeTask checkTask = new CountryCodeTask(null);
        String countryCode = checkTask.getCountryCode();

        // A pack is kept only if it has a Google product ID, is not restricted for this country,
        // is in production (unless this is a debug build) and is enabled for sale.
        for(ParseObject pack: packs) {
            if (TextUtils.isEmpty(pack.getString("productIDGoogle")))
                continue;

            if (isRestricted(pack, countryCode)) continue;

            if (!AppConfig.debug && !pack.getBoolean("inProduction"))
                continue;

            if (!pack.getBoolean("enabledForSale")) continue;

            // The first matching category wins, so a pack that is both limited-time and new goes
            // only to the limited-time group.
            if (ParsePackUtils.isLimitedTime(pack)) {
                limitedTimePacks.add(pack);
            } else if (ParsePackUtils.isNew(pack)) {
                newPacks.add(pack);
            } else if (ParsePackUtils.isFeatured(pack)) {
                featuredPacks.add(pack);
            } else {
                otherPacks.add(pack);
            }
        }

        Collections.sort(limitedTimePacks, ParsePackUtils.byPackName());
        Collections.sort(newPacks, ParsePackUtils.byPackName());
        Collections.sort(featuredPacks, ParsePackUtils.byPackName());
        Collections.sort(otherPacks, ParsePackUtils.byPackName());

        if (config != null) {
            packOrder = config.getList("packsOrder");
        }

        // The config list decides both order and membership. Names other than the four are
        // ignored, a repeated name adds its group twice, and a group left out is dropped; for
        // example, [featured, other] shows no limited-time or new packs.
        if (packOrder != null) {
            for(String order: packOrder) {
                switch (order) {
                    case "limitedtime":
                        packList.addAll(limitedTimePacks);
                        break;
                    case "featured":
                        packList.addAll(featuredPacks);
                        break;
                    case "new":
                        packList.addAll(newPacks);
                        break;
                    case "other":
                        packList.addAll(otherPacks);
                        break;
                }
            }
        } else {
            // Without a config list, the default order is limited-time, new, featured, other.
            packList.addAll(limitedTimePacks);
            packList.addAll(newPacks);
            packList.addAll(featuredPacks);
            packList.addAll(otherPacks);
        }

        return packList;
    }

    /**
     * With a country code, a pack is hidden only when its restrictions list names that code: [DE]
     * hides it for DE but not for US. Without a code, any non-empty list hides it, since the
     * country cannot be ruled out.
     */
    private boolean isRestricted(ParseObject pack, String countryCode) {
        List<String> restrictions = pack.getList("restrictions");

        if (TextUtils.isEmpty(countryCode)) {
            return restrictions != null && restrictions.size() > 0;
        }

        return restrictions != null && restrictions.size() != 0 && restrictions.contains(countryCode);
    }
}
