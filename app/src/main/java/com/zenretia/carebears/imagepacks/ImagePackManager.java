/*
 * Installs the bundled free image pack from the app assets into internal storage, unpacks
 * downloaded packs, and builds an in-memory ImageGroup for each pack folder. Everything lives
 * under baseDir/careBearImagePacks: each direct subfolder is a group, and its images are read from
 * the images folder inside each of that group's subfolders. initPacks copies on the calling
 * thread, while initPacksAsync copies in CopyTask and then notifies the ReadyListener; both end in
 * reloadGroups, which rebuilds the groups map that getGroups and getGroup read. Whether the copy
 * has run is remembered through AppPrefs.
 */
package com.zenretia.carebears.imagepacks;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.zenretia.carebears.storage.ImageCache;
import com.zenretia.carebears.model.ImageFile;
import com.zenretia.carebears.model.ImageGroup;
import com.zenretia.carebears.util.AppPrefs;
import com.zenretia.carebears.util.LogUtils;
import com.zenretia.carebears.util.StreamUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Manages all the imagepacks
 */

public class ImagePackManager
{
    /**
     * The free pack is copied here, so its group is named free; the assets folder
     * FreeImages/images ends up as free/FreeImages/images, which matches the layout listImageFiles
     * scans.
     */
    public final static String FREE_PACK_DIR = File.separator + "careBearImagePacks" + File.separator + "free";
    public final static String FREE_IMAGES_DIR = FREE_PACK_DIR + File.separator + "FreeImages" + File.separator + "images";
    private final String baseDir;
    private Context context;
    /**
     * Keyed by group title, which is the pack folder name; the TreeMap keeps the groups in name
     * order.
     */
    private Map<String, ImageGroup> groups = new TreeMap();
    private ReadyListener listener;
    /**
     * Compared as lower-case file name suffixes, without a leading dot.
     */
    private final String[] IMAGE_EXTENSIONS = new String[] {"jpg", "png", "gif", "jpeg"};

    public ImagePackManager(Context context)
    {
        this.context = context;
        this.baseDir = getBaseDir(context);
    }

    public void initPacks()
    {
        File currentDir = new File(baseDir, "careBearImagePacks");
        LogUtils.logErrorMessage(getClass(), currentDir.getAbsolutePath());
        // The copy is skipped once AppPrefs records it; the flag is set after copyAssets returns,
        // and since copyAssets logs I/O errors instead of throwing, it is set even when some files
        // were not copied.
        if (!AppPrefs.isAssetsCopied(context)) {
            Log.d("tag", "free image packs need to be copied to internal storage....");
            copyAssets(baseDir + FREE_PACK_DIR, "FreeImages");
            AppPrefs.setAssetsCopied(context, true);
        }
        Log.d("tag", "image packs found...app is ready to start using images");
        // Unlike initPacksAsync, this path never calls the listener.
        reloadGroups();
    }

    public void initPacksAsync()
    {
        File currentDir = new File(baseDir, "careBearImagePacks");
        LogUtils.logErrorMessage(getClass(), currentDir.getAbsolutePath());
        if (!AppPrefs.isAssetsCopied(context)) {
            Log.d("tag", "free image packs need to be copied to internal storage....");
            // The copy runs on a background thread, and reloadGroups and onReady follow in
            // CopyTask.onPostExecute, so groups loaded by this call are not available until then.
            new CopyTask().execute();
        } else {
            Log.d("tag", "image packs found...app is ready to start using images");
            reloadGroups();
            // Here the listener is called before this method returns, so it must be set beforehand
            // to be notified.
            if (listener != null) listener.onReady();
        }
    }

    /**
     * Resolves to the app's private files directory plus Images, the root for all pack folders.
     */
    public static String getBaseDir(Context context){
        return context.getFilesDir() + File.separator + "Images";
    }

    public List<ImageGroup> getGroups()
    {
        // Moves the free group to the front, with the rest in the TreeMap's name order; e.g.
        // groups animals, free and zoo give [free, animals, zoo]. The free entry is taken out so
        // the loop does not add it twice, then put back so the map is left as it was.
        ImageGroup free = groups.remove("free");
        List<ImageGroup> groupsList = new ArrayList<>();
        for (ImageGroup group : groups.values()) {
            if (group != null) groupsList.add(group);
        }
        groupsList.add(0, free);
        groups.put("free", free);
        return groupsList;
    }

    public ImageGroup getGroup(String groupName)
    {
        return groups.get(groupName);
    }

    private void deleteRecursive(File fileOrDirectory)
    {
        // Children are deleted first because File.delete does not remove a directory that still
        // has contents.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        fileOrDirectory.delete();

    }

    public boolean unzipPack(byte[] data, String groupingId, String objectId)
    {
        // Example: groupingId packs and objectId p1 extract into
        // baseDir/careBearImagePacks/packs/p1, so groupingId becomes the group name that
        // reloadGroups later finds.
        String targetLocation = baseDir + File.separator + "careBearImagePacks" + File.separator + groupingId + File.separator + objectId;

        File targetFile = new File(targetLocation);
        // An existing folder is wiped first so files from an earlier download of the same pack do
        // not linger beside the new ones.
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        } else {
            deleteRecursive(targetFile);
            targetFile.mkdirs();
        }

        try {
            ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(data));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            // Any IOException, including an entry name that resolveZipEntry rejects, stops
            // extraction and returns false; files already written stay in place.
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                File entryFile = resolveZipEntry(targetFile, filename);
                if (ze.isDirectory()) {
                    entryFile.mkdirs();
                    continue;
                }
                // A zip need not list an entry's folders before it.
                entryFile.getParentFile().mkdirs();
                FileOutputStream fout = new FileOutputStream(entryFile);

                try {
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
                zis.closeEntry();
            }
            zis.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Resolves the entry against the target folder and compares canonical paths so names such as
     * ../x cannot land outside it. Example: target /d/p and entry ../q resolve to /d/q, which
     * neither equals /d/p nor starts with /d/p/, so an IOException is thrown; adding the separator
     * also rejects a sibling such as /d/p2.
     */
    private static File resolveZipEntry(File targetDir, String entryName) throws IOException
    {
        File entryFile = new File(targetDir, entryName);
        String dirPath = targetDir.getCanonicalPath();
        String entryPath = entryFile.getCanonicalPath();
        if (!entryPath.equals(dirPath) && !entryPath.startsWith(dirPath + File.separator)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return entryFile;
    }

    public void setListener(ReadyListener listener)
    {
        this.listener = listener;
    }

    /**
     * Each direct subfolder of careBearImagePacks is one group; plain files are ignored, and a
     * missing folder gives an empty list.
     */
    private List<String> listPackNames()
    {
        List<String> names = new ArrayList<>();
        File[] files = new File(baseDir, "careBearImagePacks").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }

    /**
     * Looks one level down: for each subfolder of the group, only regular files in its images
     * folder with a known extension are kept, as absolute paths sorted as strings.
     */
    private List<String> listImageFiles(String group)
    {
        List<String> result = new ArrayList<>();
        File dir = new File(baseDir, "careBearImagePacks");
        File[] files = new File(dir, group).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    File[] imageFiles = new File(file, "images").listFiles();
                    if (imageFiles != null) {
                        for (File imageFile : imageFiles) {
                            boolean recognized = false;
                            for (String ext : IMAGE_EXTENSIONS) {
                                if (imageFile.getName().toLowerCase().endsWith(ext)) {
                                    recognized = true;
                                    break;
                                }
                            }

                            if (imageFile.isFile() && recognized) {
                                result.add(imageFile.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
        Log.d("tag", "Loaded " + result.size() + " images for group " + group);
        Collections.sort(result);
        return result;
    }

    private String getIconPath(String group, boolean selected)
    {
        File dir = new File(baseDir, "careBearImagePacks");
        File[] files = new File(dir, group).listFiles();
        if (files != null && files.length > 0) {
            // Uses the first entry listFiles returns, whose order Java does not guarantee, so with
            // several subfolders the icon may come from any of them; returns null when the group
            // folder is empty or the icon file is absent.
            File iconFile = new File(files[0], selected ? "kb_icon_selected@3x.png" : "kb_icon@3x.png");
            if (iconFile.exists()) {
                return iconFile.getAbsolutePath();
            }
        }
        return null;
    }

    private void reloadGroups()
    {
        // Groups are rebuilt from disk each time, so newly unzipped packs appear only after this
        // runs.
        groups.clear();
        for (String groupName : listPackNames()) {
            ImageGroup group = new ImageGroup();
            group.setTitle(groupName);
            group.setImages(listImageFiles(groupName));
            group.setNormalPath(getIconPath(groupName, false));
            group.setSelectedPath(getIconPath(groupName, true));
            groups.put(group.getTitle(), group);
        }
    }

    /**
     * Copies an asset path into desPath recursively, keeping the same relative path.
     * AssetManager.list gives no names for a file, so an empty listing is copied as a file;
     * otherwise each child is visited with the path extended by a slash, and the child names are
     * used alone when fileOrPath is empty.
     */
    public void copyAssets(String desPath, String fileOrPath)
    {
        AssetManager assetManager = context.getAssets();
        String assetsFilesList[];
        try {
            Log.i("tag", "copyFileOrDir() " + fileOrPath);
            assetsFilesList = assetManager.list(fileOrPath);
            if (assetsFilesList.length == 0) {
                //this is a file
                copyAsset(desPath, fileOrPath);
            } else {
                // Reaching the FreeImages/images folder also stores the free image metadata in
                // ImageCache, before any of that folder's files are copied.
                if (fileOrPath.equals("FreeImages" + File.separator + "images")) {
                    importFreeImages(assetsFilesList);
                }

                String fullPath = desPath + "/" + fileOrPath;
                Log.i("tag", "path=" + fullPath);
                File dir = new File(fullPath);
                // No folder is created for paths starting with images, sounds or webkit; for any
                // other folder a failed mkdirs is only logged.
                if (!dir.exists() && !fileOrPath.startsWith("images") && !fileOrPath.startsWith("sounds") && !fileOrPath.startsWith("webkit")) {
                    if (!dir.mkdirs())
                        Log.i("tag", "could not create dir " + fullPath);
                }
                for (int i = 0; i < assetsFilesList.length; i++) {
                    String p;
                    if (fileOrPath.equals(""))
                        p = "";
                    else
                        p = fileOrPath + "/";
                    copyAssets(desPath, p + assetsFilesList[i]);
                }
            }
        } catch (IOException ex) {
            Log.e("tag", "I/O Exception", ex);
        }
    }

    /**
     * Reads the FreeImages.json asset as a list of ImageFile and stores each one in ImageCache
     * under its file name; a read failure is printed and the method carries on.
     */
    private void importFreeImages(String[] imageNames)
    {
        try {
            InputStream inputStream = context.getAssets().open("FreeImages.json");
            Type listType = new TypeToken<List<ImageFile>>()
            {
            }.getType();
            List<ImageFile> files = new Gson().fromJson(StreamUtils.readString(inputStream), listType);
            for (ImageFile file : files) {
                ImageCache.saveImage(context, file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<ImageFile> assets = new ArrayList<>();
        for (String name : imageNames) {
            assets.add(new ImageFile(name, "", new Date()));
        }
        new Gson().toJson(assets);
        LogUtils.logEmpty(getClass(),"Complete!");
    }

    private void copyAsset(String desPath, String asset)
    {
        AssetManager assetManager = context.getAssets();

        String desName;
        InputStream in;
        OutputStream out;
        String newFileName = null;
        try {
            Log.i("tag", "copyFile() " + asset);
            in = assetManager.open(asset);
            // A .jpg suffix is dropped from the destination name, e.g. FreeImages/images/a.jpg is
            // written as FreeImages/images/a under desPath, while other files keep their names.
            if (asset.endsWith(".jpg"))
                desName = desPath + "/" + asset.substring(0, asset.length() - 4);
            else
                desName = desPath + "/" + asset;
            newFileName = desName;
            out = new FileOutputStream(desName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("tag", "Exception in copyFile() of " + newFileName);
            Log.e("tag", "Exception in copyFile() " + e.toString());
        }

    }

    /**
     * Notified by initPacksAsync once the pack groups are loaded.
     */
    public interface ReadyListener
    {
        void onReady();
    }

    /**
     * Runs the asset copy off the main thread; AsyncTask delivers onPostExecute on the main
     * thread, where the groups map is rebuilt.
     */
    private class CopyTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            copyAssets(baseDir + FREE_PACK_DIR, "FreeImages");
            // The flag is set here in the background, before onPostExecute reloads the groups.
            AppPrefs.setAssetsCopied(context, true);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress)
        {
        }

        /**
         * Groups are reloaded; onReady is called only when a listener was set when the copy finished.
         */
        @Override
        protected void onPostExecute(Void result)
        {
            Log.d("", "Finished copying files");
            reloadGroups();
            if (listener != null) {
                listener.onReady();
            }
        }
    }
}
