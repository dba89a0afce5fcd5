/*
 * Builds a map from tool category to sticker configs by scanning the local tools directory. Only
 * child entries named snippet or sticker produce map entries, and each is read from its own
 * directory given by FileManager. getToolsData parses every bundle's description.json with Gson
 * and rewrites the thumbnail paths to full paths under that directory.
 */
package com.quaveren.ata.manager;

import com.google.gson.Gson;
import com.quaveren.ata.module.bean.StickerConfig;
import com.quaveren.ata.utils.FileManager;
import com.quaveren.ata_native.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sticker（道具）管理器
 */
public class StickerManager {

    private static StickerManager instance;

    private StickerManager() {

    }

    public static StickerManager getInstance() {
        if (null == instance) {
            synchronized (StickerManager.class) {
                if (null == instance) {
                    instance = new StickerManager();
                }
            }
        }
        return instance;
    }


    public Map<String,List<StickerConfig>> initData(){

        // 从本地工具目录加载数据
        File file = new File(FileManager.getToolsDir());
        Map<String,List<StickerConfig>> toolMap = new HashMap<>();
        // The tools directory is scanned only when its File.length() is non-zero; otherwise an
        // empty map is returned.
        if (file.length() > 0) {
            String[] toolTypes = file.list();
            for (String toolName : toolTypes) {
                if (toolName.equals("snippet")) {
                    List<StickerConfig> stickerConfigList = new ArrayList<>();
                    File snippetFile = new File(FileManager.getSnippetDir());
                    // The map value may be null, since getToolsData returns null for a missing or
                    // zero-length directory.
                    List<StickerConfig> tools = getToolsData(snippetFile,stickerConfigList);
                    toolMap.put(toolName,tools);
                } else if (toolName.equals("sticker")) {
                    List<StickerConfig> stickerConfigList = new ArrayList<>();
                    File stickerFile = new File(FileManager.getStickerDir());
                    List<StickerConfig> tools = getToolsData(stickerFile, stickerConfigList);
                    toolMap.put(toolName,tools);
                }
            }
        }
        return toolMap;
    }

    /**
     * Appends to the passed list and returns that same list, or returns null when the directory
     * does not exist or reports length 0.
     */
    private List<StickerConfig> getToolsData(File file,List<StickerConfig> tools){
        List<StickerConfig> config =tools;
        Gson gson = new Gson();
        if (file.exists()&&file.length()>0) {
            String[] snippetFiles = file.list();
            for (String fileItem : snippetFiles) {
                StickerConfig stickerConfig;
                // Each child folder is expected to hold description.json; folders where it cannot
                // be read are skipped.
                String description = FileUtils.readFile2String(file.getPath() + "/" + fileItem + "/description.json", "UTF-8");
                if (description != null) {
                    stickerConfig = gson.fromJson(description, StickerConfig.class);
                    // Thumbnails are resolved under the bundle_id folder, not the listed folder
                    // name. For example, dir /x/sticker, bundle_id b1 and thumb t.png give
                    // /x/sticker/b1/t.png.
                    stickerConfig.setThumb(file.getPath() + "/" + stickerConfig.getBundle_id() + "/" + stickerConfig.getThumb());
                    // 将各item的thumb补全为完整路径
                    for (int i = 0; i < stickerConfig.getItems().size(); i++) {
                        // getItems() must be non-null in the description, or this loop throws.
                        stickerConfig.getItems().get(i).setThumb(file.getPath() + "/" + stickerConfig.getBundle_id() + "/" + stickerConfig.getItems().get(i).getThumb());
                    }
                    config.add(stickerConfig);
                }
            }
        }else {
            config=null;
        }
        return config;
    }

    public static void copyDefaultTools() {

    }

}
