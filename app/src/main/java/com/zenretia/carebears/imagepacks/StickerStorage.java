/*
 * Stores a float scale for each sticker, grouped by pack name, as one JSON StickerCollection in an
 * app-private file. saveSticker reads the whole map, changes one entry and writes the whole map
 * back. getStickerValue reads the file fresh on each call. The stickers field only holds the map
 * between reading and writing inside one save.
 */
package com.zenretia.carebears.imagepacks;

import android.content.Context;

import com.zenretia.carebears.model.StickerCollection;
import com.zenretia.carebears.model.StickerScale;
import com.zenretia.carebears.util.LogUtils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerStorage {

    protected final Gson gson = new Gson();
    /**
     * One private internal-storage file shared by all reads and writes in this class.
     */
    private String fileName = "coloradostikers_stickers.json";
    private FileOutputStream outputStream;
    /**
     * Pack name to that pack's sticker scales. saveSticker refills it from the file before each
     * change, and addPackStickers needs it to be non-null.
     */
    private HashMap<String,List<StickerScale>> stickers;
    private Context context;

    public StickerStorage(Context context) {
        this.context = context;
    }

    /**
     * Lines are joined without separators. Returns null when the file is missing or cannot be
     * read.
     */
    public HashMap<String,List<StickerScale>> readStickers(){
        FileInputStream fin = null;
        try {
            fin = context.openFileInput(fileName);
            InputStreamReader isr = new InputStreamReader(fin);
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            String json = sb.toString();
            StickerCollection sc = gson.fromJson(json, StickerCollection.class);
            return sc.getIndex();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sticker names match without regard to case. If pack "A" holds "Smile" at 1.0,
     * saveSticker("A", "smile", 1.5) sets that entry to 1.5 rather than adding a second one. In
     * every path, the full map is written back.
     */
    public void saveSticker(String packName, String stickerName, float scale){
        stickers = readStickers();
        boolean needAdd = true;
        StickerScale s = new StickerScale(stickerName, scale);
        if(stickers != null) {
            if (stickers.containsKey(packName)) {
                List<StickerScale> packStickers = stickers.get(packName);
                for (StickerScale sticker : packStickers) {
                    if (sticker.getTerm().equalsIgnoreCase(stickerName)) {
                        sticker.setWeight(scale);
                        needAdd = false;
                        break;
                    }
                }
                if (needAdd) {
                    packStickers.add(s);
                    stickers.put(packName, packStickers);
                    StickerCollection sc = new StickerCollection(stickers);
                    String str = gson.toJson(sc);
                    writeStickers(str);
                } else {
                    StickerCollection sc = new StickerCollection(stickers);
                    String str = gson.toJson(sc);
                    writeStickers(str);
                }
            } else {
                addPackStickers(packName, s);
            }
        } else {
            // No readable file means starting from an empty map, which addPackStickers then fills.
            stickers = new HashMap<>();
            addPackStickers(packName, s);
        }
    }

    /**
     * Puts a new one-entry list under packName. It is only reached when that pack has no list yet.
     */
    private void addPackStickers(String packName, StickerScale s){
        List<StickerScale> packStickers = new ArrayList<>();
        packStickers.add(s);
        stickers.put(packName, packStickers);
        StickerCollection sc = new StickerCollection(stickers);
        String str = gson.toJson(sc);
        LogUtils.log(StickerStorage.class, str);
        writeStickers(str);
    }

    private void writeStickers(String str){
        try {
            // MODE_PRIVATE replaces the file's contents. Errors are only printed, so a failed save
            // leaves the old file or a partly written one.
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(str.getBytes());
            outputStream.close();
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the file on every call and does not use the stickers field. Returns 0 when the file is
     * missing or when the pack or sticker is absent, so an unsaved sticker and one saved as 0 look
     * the same.
     */
    public float getStickerValue(String packName, String stickerName){
        float value = 0f;
        FileInputStream fin = null;
        try {
            fin = context.openFileInput(fileName);
            InputStreamReader isr = new InputStreamReader(fin);
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            String json = sb.toString();
            StickerCollection sc = gson.fromJson(json, StickerCollection.class);
            // A file whose JSON gives a null collection is treated as an empty map.
            HashMap<String, List<StickerScale>> sts = sc != null ? sc.getIndex() : new HashMap<String, List<StickerScale>>();
            if(sts.containsKey(packName)){
                List<StickerScale> packStickers = sts.get(packName);
                for (StickerScale sticker : packStickers) {
                    if (sticker.getTerm().equalsIgnoreCase(stickerName)) {
                        value = sticker.getWeight();
                        break;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }
}
