/*
 * Keeps a usage record for each image path in a private SharedPreferences file and returns the
 * paths ordered by how often and how recently they were used. Each record is stored under its path
 * as a JSON string holding imagePath, lastUsed in epoch milliseconds and timesUsed. recordUsage
 * reads one record, updates it and writes it back. getHistoryPaths parses every record and keys
 * them by path, then re-sorts them through UsageComparator, which looks each key up in that same
 * map and defers to HistoryEntry.compareUsage.
 */
package com.zenretia.carebears.imagepacks;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageHistory {

    private SharedPreferences prefs;
    /**
     * One Editor is created once and reused by recordUsage and removeEntry; each change is
     * committed with apply, which writes in the background.
     */
    private SharedPreferences.Editor editor;

    public ImageHistory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.zenretia.carebear.history", Context.MODE_PRIVATE);
        this.prefs = prefs;
        this.editor = prefs.edit();
    }

    public List<String> getHistoryPaths() {
        Map<String, ?> prefMap = prefs.getAll();
        Map<String, HistoryEntry> historyMap = new TreeMap<>();
        for (Object value: prefMap.values()) {
            // A record whose JSON cannot be parsed is printed and left out of the result, so one
            // bad record does not fail the whole list.
            try {
                HistoryEntry entry = new HistoryEntry(new JSONObject((String) value));
                historyMap.put(entry.getPath(), entry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Example: path a used 5 times and path b used 2 times give [a, b]; two paths with equal
        // counts put the one with the later lastUsed first.
        return new ArrayList<>(sortByUsage(historyMap).keySet());
    }

    public void recordUsage(String path) {
        HistoryEntry historyEntry = null;
        // A stored value that fails to parse is treated like a missing one, so the path restarts
        // from a fresh record.
        if (prefs.contains(path)) {
            try {
                historyEntry = new HistoryEntry(new JSONObject(prefs.getString(path, null)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (historyEntry == null) {
            // A fresh record starts at zero uses, so after the increment below a first use is
            // stored with timesUsed 1.
            historyEntry = new HistoryEntry(path);
        }
        // Each use raises timesUsed and makes lastUsed now.
        historyEntry.incrementUsage();
        try {
            editor.putString(path, historyEntry.toJson());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the image path used as the preference key; removing a key that is not stored has no
     * effect.
     */
    public void removeEntry(String entryName){
        editor.remove(entryName);
        editor.apply();
    }

    public boolean containsEntry(String entryName){
        return prefs.contains(entryName);
    }
    private Map<String, HistoryEntry> sortByUsage(Map<String, HistoryEntry> historyMap){
        // The comparator holds the map it was built from and looks each key up there, so every key
        // added here must come from historyMap, which putAll from that same map ensures.
        Map<String, HistoryEntry> sortedMap = new TreeMap<>(new UsageComparator(historyMap));
        sortedMap.putAll(historyMap);
        return sortedMap;
    }

    /**
     * In-memory form of one record; the JSON constructor and toJson use the same three keys, so a
     * record written by recordUsage reads back with the same values.
     */
    private class HistoryEntry implements Comparable<HistoryEntry>{
        private String  path;
        private Date lastUsed;
        private int timesUsed;
        public int compareTo(HistoryEntry other) {
            return compareUsage(other);
        }
        public HistoryEntry(String path){
            this.path = path;
            this.lastUsed =  new Date();
            this.timesUsed = 0;
        }

        public HistoryEntry(JSONObject historyJSONObject) throws JSONException {
            this.path = historyJSONObject.getString("imagePath");
            this.lastUsed = new Date(historyJSONObject.getLong("lastUsed"));
            this.timesUsed = historyJSONObject.getInt("timesUsed");
        }

        public String toJson() throws JSONException {
            JSONObject historyJSONObject = new JSONObject();
            historyJSONObject.put("imagePath", path);
            historyJSONObject.put("lastUsed", lastUsed.getTime());
            historyJSONObject.put("timesUsed", timesUsed);
            return historyJSONObject.toString();
        }

        public void incrementUsage(){
            timesUsed += 1;
            lastUsed = new Date();
        }

        public String getPath(){
            return path;
        }

        // Most used first; on a tie the more recently used comes first
        public int compareUsage(HistoryEntry other){
            if(timesUsed > other.timesUsed){
                return -1;
            } else if (other.timesUsed > timesUsed){
                return 1;
            } else {
                if(lastUsed.getTime() >= other.lastUsed.getTime()){
                    return -1;
                } else {
                    return 1;
                }
            }
        }

    }

    /**
     * Orders path keys by the usage of their entries rather than by the text of the paths.
     */
    private class UsageComparator implements Comparator<String>{
        Map<String, HistoryEntry> usageMap = null;
        public UsageComparator(Map<String, HistoryEntry> usageMap){
            this.usageMap=usageMap;
        }

        public int compare(String key1, String key2) {
            HistoryEntry value1 = usageMap.get(key1);
            HistoryEntry value2 = usageMap.get(key2);

            System.out.println(value1 + " - " + value2);

            return value1.compareTo(value2);
        }
    }
}
