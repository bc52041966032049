/*
 * Coordinates paid image packs with the Parse backend. loadProducts must run first: it fills
 * loadedProducts and purchases, which every find, download and update check searches by
 * productIDGoogle. A pack is fetched by sending the product id, with any store receipt, to the
 * VerifyReceipt cloud function, downloading the returned downloadPack zip and passing it with the
 * product's groupingID and object id to ImagePackManager.unzipPack. On success the purchased entry
 * is recorded with PurchaseCache, whose purchase time needsUpdate later reads.
 */
package com.zenretia.carebears.imagepacks;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zenretia.carebears.core.billing.Purchase;
import com.zenretia.carebears.callbacks.PackDownloadListener;
import com.zenretia.carebears.data.imageloading.task.error.LoadError;
import com.zenretia.carebears.data.imageloading.store.PackListTask;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.storage.PurchaseCache;
import com.zenretia.carebears.model.PackSections;
import com.zenretia.carebears.util.LogUtils;
import com.zenretia.carebears.util.ParsePackUtils;
import com.parse.FunctionCallback;
import com.parse.GetDataCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the products and purchases from one pack list load and handles verify, download and unzip
 * of packs.
 */
public class PackManager
{
    private final Context context;
    /**
     * May be null, in which case load results are only stored.
     */
    private final LoadListener listener;
    /**
     * All packs from every completed load, in arrival order.
     */
    private final List<ParseObject> loadedProducts = new ArrayList<>();
    /**
     * Download entries from the same loads; downloadPackById takes the downloadPack file from them
     * and needsUpdate their lastUpdateDate.
     */
    private final List<ParseObject> purchases = new ArrayList<>();

    public PackManager(Context context, LoadListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    public List<ParseObject> getLoadedProducts()
    {
        // Returns the live list, not a copy, so callers see later loads and any change they make
        // affects lookups.
        return loadedProducts;
    }

    /**
     * Asynchronous; the listener hears once per call, with products or with an error.
     */
    public void loadProducts()
    {
        PackListTask packListTask = new PackListTask(new ResultListener<PackSections>()
        {
            @Override
            public void onSuccess(@NonNull PackSections packSections)
            {
                // Results are appended, not replacing earlier ones, so each call adds to both
                // lists.
                loadedProducts.addAll(packSections.getPacks());
                purchases.addAll(packSections.getDownloadPacks());
                if (listener != null) listener.onLoaded(packSections.getPacks(), null);
            }

            @Override
            public void onError(LoadError error)
            {
                // Failure is reported as a ParseException with code 0 and empty message.
                if (listener != null) listener.onLoaded(null, new ParseException(0, ""));
            }
        });
        // The lists are only updated in onSuccess, after the task reports back.
        packListTask.execute();
    }

    /**
     * Sends the receipt to the VerifyReceipt cloud function; without a purchase only the product
     * ID is sent.
     */
    public void downloadPack(Purchase purchase, final ParseObject product, @NonNull final PackDownloadListener resultListener)
    {
        LogUtils.logErrorMessage(PackManager.class, "downloadImagePack");
        Map<String, String> params = new HashMap<>();
        // The store id, not the Parse object id, names the product to the cloud function.
        params.put("productID", product.getString("productIDGoogle"));
        // Data and signature are passed unchanged from the Purchase, because the signature covers
        // that exact JSON.
        if (purchase != null) {
            params.put("data", purchase.getData());
            params.put("signature", purchase.getSignature());
        }
        // Fired before verification and its response is ignored, so it runs even if verification
        // later fails.
        if (ParsePackUtils.isLimitedTime(product)) {
            updateLimitedTime(product);
        }

        ParseCloud.callFunctionInBackground("VerifyReceipt", params, new FunctionCallback<Object>()
        {
            @Override
            public void done(Object imgDict, ParseException e)
            {

                // A cloud-function error stops here and no download starts.
                if (e != null) {
                    e.printStackTrace();
                    resultListener.onError(e);
                    return;
                }

                // The result is read as a map whose downloadPack entry is a ParseFile.
                @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) imgDict;
                ParseFile zipFile = (ParseFile) map.get("downloadPack");

                if (zipFile != null) {
                    LogUtils.logErrorMessage(PackManager.class, "zipFile");
                    // Continues asynchronously; resultListener hears from downloadFile, not from
                    // here.
                    downloadFile(zipFile, product, resultListener);
                } else {
                    // e is null on this path, so onError receives null when no downloadPack came
                    // back.
                    resultListener.onError(e);
                }
            }
        });
    }

    /**
     * The pack goes to product's directory, but the purchase time is taken from the matching entry
     * in purchases.
     */
    private void downloadFile(ParseFile zipFile, final ParseObject product, @NonNull final PackDownloadListener resultListener)
    {
        // Fetches in the background; the callback gets the whole zip as bytes.
        zipFile.getDataInBackground(new GetDataCallback()
        {
            public void done(byte[] data, ParseException e)
            {
                if (e == null) {
                    ImagePackManager imgManager = new ImagePackManager(context);
                    // product's groupingID and object id go to unzipPack, so product must not be
                    // null.
                    boolean unzipped = imgManager.unzipPack(data, product.getString("groupingID"), product.getObjectId());
                    if (unzipped) {
                        LogUtils.logErrorMessage(PackManager.class, "unzippedSuccessful");
                        // Saved only after a successful unzip, so a failed unzip leaves
                        // PurchaseCache untouched.
                        PurchaseCache.savePurchase(context, findPurchasedProduct(product.getString("productIDGoogle")));
                    }
                    // Called in both cases; false means the zip arrived but did not unzip.
                    resultListener.onResult(unzipped);
                } else {
                    resultListener.onError(e);
                }
            }
        });
    }

    /**
     * The zip comes from the purchased entry, the target directory from the loaded product with
     * the same ID.
     */
    public void downloadPackById(String productId, @NonNull final PackDownloadListener resultListener)
    {
        // The purchased entry must exist for this id, because it is used at once.
        ParseObject product = findPurchasedProduct(productId);
        ParseFile zipFile = product.getParseFile("downloadPack");
        if (zipFile != null) {
            downloadFile(zipFile, findLoadedProduct(productId), resultListener);
        } else {
            // A purchased entry without a downloadPack file is reported as a ParseException built
            // from null.
            resultListener.onError(new ParseException(null));
        }
    }

    /**
     * Blocking: callFunction and getData run synchronously, so this must not run on the main
     * thread.
     */
    public boolean restorePurchase(Purchase purchase) throws Exception
    {
        // A purchase whose product is not among the loaded products returns false without any
        // network call.
        ParseObject product = findLoadedProduct(purchase.getProductId());
        if (product == null) return false;

        Map<String, String> params = new HashMap<>();
        params.put("productID", product.getString("productIDGoogle"));

        if (purchase != null) {
            params.put("data", purchase.getData());
            params.put("signature", purchase.getSignature());
        }

        // Same cloud function and parameters as downloadPack but called synchronously; its errors
        // reach the caller as exceptions.
        @SuppressWarnings("unchecked") Map<String, Object> imgDict = (Map<String, Object>) ParseCloud.callFunction("VerifyReceipt", params);

        ParseFile zipFile = (ParseFile) imgDict.get("downloadPack");
        // Downloads the whole zip into memory on the calling thread.
        byte[] data = zipFile.getData();
        ImagePackManager imgManager = new ImagePackManager(context);
        boolean unzipped = imgManager.unzipPack(data, product.getString("groupingID"), product.getObjectId());
        // As in downloadFile, the purchase is cached only after a successful unzip.
        if (unzipped) {
            LogUtils.logEmpty(getClass(), "Unzipped Successfully");
            PurchaseCache.savePurchase(context, findPurchasedProduct(purchase.getProductId()));
        }
        return unzipped;
    }

    /**
     * Sends the product's store id with store fixed to Google; nothing here depends on the
     * outcome.
     */
    private void updateLimitedTime(ParseObject product)
    {
        Map<String, String> params = new HashMap<>();
        params.put("productID", product.getString("productIDGoogle"));
        params.put("store", "Google");
        ParseCloud.callFunctionInBackground("UpdateLimitedTime", params, new FunctionCallback<Object>()
        {
            @Override
            public void done(Object imgDict, ParseException e)
            {

            }
        });
    }

    /**
     * Null when the id is not among the loaded products, e.g. before loadProducts succeeds.
     */
    public ParseObject findLoadedProduct(String productId)
    {
        return findProductIn(getLoadedProducts(), productId);
    }

    /**
     * Searches the download entries; an id found here is a separate object from the loaded product
     * with the same id.
     */
    public ParseObject findPurchasedProduct(String productId)
    {
        return findProductIn(purchases, productId);
    }


    /**
     * Returns the first match or null; objects with an empty or missing ID never match.
     */
    public ParseObject findProductIn(List<ParseObject> list, String productId)
    {
        ParseObject result = null;
        for (ParseObject object : list) {
            String productIDGoogle = object.getString("productIDGoogle");
            // A null productId never matches, since equals(null) is false.
            if (!TextUtils.isEmpty(productIDGoogle) && productIDGoogle.equals(productId)) {
                result = object;
                break;
            }
        }
        return result;
    }

    /**
     * True when the purchased copy's lastUpdateDate is later than the stored time, e.g. stored
     * 1000 ms and server 2000 ms.
     */
    public boolean needsUpdate(Context context, ParseObject product)
    {
        if (product == null) {
            LogUtils.logEmpty(PackManager.class, "null");
            return false;
        }
        String productId = product.getString("productIDGoogle");

        // Only products with a positive stored purchase time are compared; all others report no
        // update.
        long purchasedTime = PurchaseCache.getPurchaseTime(context, productId);
        if (purchasedTime > 0) {
            // The purchased entry must exist whenever a purchase time is stored, because it is
            // used without a null check.
            ParseObject purchasedProduct = findPurchasedProduct(productId);
            Date updateTime = purchasedProduct.getDate("lastUpdateDate");
            Date purchased = new Date(purchasedTime);
            LogUtils.logEmpty(PackManager.class, "date=" + purchased);
            LogUtils.logEmpty(PackManager.class, "date="+updateTime);
            // after is strict, so equal times mean no update, e.g. stored 2000 ms and server 2000
            // ms gives false; a missing lastUpdateDate also gives false.
            if (updateTime != null && updateTime.after(purchased)) return true;
        }
        return false;
    }



    /**
     * Stops at the first loaded product that needs an update.
     */
    public boolean anyNeedsUpdate(Context context)
    {
        // Only loaded products are checked, and each check uses the context passed here rather
        // than the constructor's.
        if (!loadedProducts.isEmpty()) {
            for (ParseObject product : loadedProducts) {
                if (needsUpdate(context, product)) return true;
            }
        }
        return false;
    }

    public interface LoadListener
    {
        /**
         * loadProducts passes e as null on success and products as null on failure.
         */
        void onLoaded(List<ParseObject> products, ParseException e);
    }
}
