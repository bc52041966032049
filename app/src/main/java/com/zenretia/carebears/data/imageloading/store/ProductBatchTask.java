/*
 * Queries product details from billing in groups of five and merges the results into one
 * inventory, blocking until every group is done.
 */
package com.zenretia.carebears.data.imageloading.store;

import com.zenretia.carebears.core.billing.ApiException;
import com.zenretia.carebears.core.billing.BillingHelper;
import com.zenretia.carebears.core.billing.Inventory;
import com.zenretia.carebears.imageloading.task.BackgroundTask;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.util.LogUtils;

import java.util.List;

public class ProductBatchTask extends BackgroundTask {
    private static final int BATCH_SIZE = 5;

    private final BillingHelper billingHelper;
    private final List<String> ids;

    public ProductBatchTask(BillingHelper billingHelper, List<String> ids, ResultListener<Inventory> resultListener) {
        super(resultListener);
        this.ids = ids;
        this.billingHelper = billingHelper;
    }

    @Override
    public Inventory call() throws Exception {
        return fetchAll();
    }

    public Inventory fetchAll() throws Exception {
        Inventory inv = null;
        int size = 0;

        while(ids.size() > size) {
            // The last group takes whatever remains: 12 ids give groups of 5, 5 and 2.
            int fetchSize = size + BATCH_SIZE > ids.size()? ids.size() - size: BATCH_SIZE;

            List<String> packsToFetch = ids.subList(size, size + fetchSize);
            size += fetchSize;

            try {
                Inventory invTmp = billingHelper.queryInventory(true, packsToFetch);
                // The first successful group becomes the result, and later groups are merged into
                // it. A group that throws ApiException is logged and skipped, so the result is
                // null when ids is empty or every group fails.
                if (inv == null) {
                    inv = invTmp;
                } else {
                    inv.merge(invTmp);
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }

        LogUtils.logEmpty(getClass(), "finished");
        return inv;
    }
}
