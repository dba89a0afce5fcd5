/*
 * Lazily creates one shared table of custom emoji read from an emoji.json asset in a
 * language-dependent directory. The constructor reads the asset into a string, compiles the tag
 * pattern, then parses the string into an ordered entry list and a name-keyed map that share the
 * same Entry objects. When the asset cannot be read, the list and map stay null and getDisplayName
 * returns an empty string.
 */
package com.quaveren.ata.ui.dialog.inputDialog;

import android.content.Context;

import com.quaveren.ata.MyApplication;
import com.quaveren.ata.utils.FileManager;
import com.quaveren.ata.utils.SDFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomEmojiManager {

    private String json;
    private HashMap<String,Entry> mEmojiMap;
    private List<Entry> mEntries;
    private Pattern mPattern;

    public List<Entry> getEntries() {
        return mEntries;
    }
    public class Entry {
        public String name;
        public String file;
        public String tag;

        /**
         * file holds the absolute path built by parserJson, not the raw value from the JSON.
         */
        Entry(String name, String tag, String file) {
            this.name = name;
            this.file = file;
            this.tag = tag;
        }
    }

    private static CustomEmojiManager instance = null;
    /**
     * Double-checked creation: the first caller builds the instance, reading and parsing the asset
     * on that caller's thread.
     */
    public static CustomEmojiManager getInstance() {
        if (instance == null) {
            synchronized (CustomEmojiManager.class) {
                if (instance == null) {
                    instance = new CustomEmojiManager();
                }
            }
        }
        return instance;
    }

    private CustomEmojiManager() {
        // Order matters: parserJson reads the json field that loadData fills.
        loadData();
        mPattern = makePattern();
        mEntries = parserJson();
    }

    public HashMap<String, Entry> getEmojiMap() {
        return mEmojiMap;
    }

    /**
     * Returns the entry's tag for a known name, codeName itself for an unknown name, and "" when
     * no data was loaded.
     */
    public String getDisplayName(String codeName) {
        if (mEmojiMap == null) {
            return "";
        }
        String ret = codeName;
        Entry entry = mEmojiMap.get(codeName);
        if (entry != null) {
            ret = entry.tag;
        }
        return ret;
    }

    private Pattern makePattern() {
        // Matches "[e_" plus word characters only when a "]" follows, without consuming it; in "hi
        // [e_smile] ok" the match is "[e_smile".
        return Pattern.compile("\\[e_\\w+(?=\\])");
    }

    public Pattern getPattern() {
        return mPattern;
    }

    private void loadData() {
        InputStream is = null;
        try {
            String dir = SDFileUtils.getDirByLanguage(getContext());
            is = getContext().getAssets().open(dir + "/emoji.json");
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);

            json = new String(buffer, "utf-8");
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


    private Context getContext() {
        return MyApplication.getContext();
    }

    private List<Entry> parserJson() {
        List<Entry> entrysList = null;
        if (json != null) {
            entrysList = new ArrayList<>();
            mEmojiMap = new HashMap<>();
            JSONArray jsonArray;
            try {

                jsonArray = new JSONArray(json);
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    String name = jsonObject.optString("name");
                    String tag = jsonObject.optString("tag");
                    String file = jsonObject.optString("file");
                    // The JSON file value is appended directly after the fixed prefix under
                    // FileManager.getFileDir().
                    String absFile = FileManager.getFileDir()+ "scene/ata/genericFile/message/ataemoji" + file;
                    Entry entry = new Entry(name, tag, absFile);
                    entrysList.add(entry);
                    // A repeated name keeps both entries in the list, but the map keeps only the
                    // later one.
                    mEmojiMap.put(name, entry);
                }
            } catch (JSONException je) {
                je.printStackTrace();
                // A malformed array discards the list, though mEmojiMap keeps the entries added
                // before the error.
                entrysList = null;
            }
        }
        return entrysList;
    }

}
