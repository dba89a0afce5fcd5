/*
 * Loads brush definitions from JSON files under the brush directory and converts them with Gson.
 * getBrushList reads the index file list.json into id and version entries. getBrushById reads one
 * brush's description.json and records its folder path. getAllBrush chains the two, and
 * checkUpdate compares a given id and version against the index.
 */
package com.quaveren.ata.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaveren.ata.module.bean.BrushConfig;
import com.quaveren.ata.module.bean.BrushListConfig;
import com.quaveren.ata.utils.FileManager;
import com.quaveren.ata.utils.FileUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BrushManger {


    /**
     * Lazily created single instance; volatile so the double-checked lookup in getInstance never
     * sees a half-built object.
     */
    private static volatile BrushManger INSTANCE;

    private BrushManger(){}

    public static BrushManger getInstance(){
        if (INSTANCE == null) {
            synchronized (BrushManger.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BrushManger();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 获取brush列表
     * @return array(String id ,String version)
     */
    public ArrayList<BrushListConfig> getBrushList(){
        ArrayList<BrushListConfig> brushListConfigs;
        // The index file name is joined straight onto the brush directory, with no separator
        // added; a null read means the file is absent or unreadable.
        String brushlist = FileUtils.readFile2String(FileManager.getBrushDir()+"list.json", "UTF-8");
        if (brushlist == null) {
            brushListConfigs = new ArrayList<>();
        } else {
            // The TypeToken subclass keeps the generic element type, so Gson builds
            // BrushListConfig objects rather than untyped maps.
            Type listType = new TypeToken<ArrayList<BrushListConfig>>(){}.getType();
            Gson gson = new Gson();
            brushListConfigs = gson.fromJson(brushlist, listType);
        }
        return  brushListConfigs;
    }

    /**
     * 根据id 获取brush描述文件
     * @return
     */
    public BrushConfig getBrushById(String brushId){
        BrushConfig brushConfig;
        // Each brush lives in its own folder named by its id, for example brushDir + "/abc"
        // holding abc/description.json.
        String brushDir = FileManager.getBrushDir()+"/"+brushId;
        String brushDetail = FileUtils.readFile2String(brushDir+"/description.json", "UTF-8");
        if (brushDetail==null){
            brushConfig=null;
        }else {
            Gson gson = new Gson();
            brushConfig=gson.fromJson(brushDetail,BrushConfig.class);
            // absolutePath is not in the JSON; it is set here, with a trailing slash, so callers
            // can resolve the brush's own files relative to its folder.
            brushConfig.absolutePath = brushDir+"/";
        }
        return brushConfig;
    }

    /**
     * 获取所有可用 Brush
     * @return array
     */
    public ArrayList<BrushConfig> getAllBrush(){
        ArrayList<BrushConfig> brushConfigs = new ArrayList<>();
        ArrayList<BrushListConfig> brusheslist= getBrushList();
        // Index entries with no readable description file are skipped, so the result may be
        // shorter than the index.
        for (BrushListConfig brushListConfig :brusheslist){
            BrushConfig brushConfig = getBrushById(brushListConfig.Id);
            if (brushConfig!=null){
                brushConfigs.add(brushConfig);
            }
        }
        return  brushConfigs;
    }

    public void checkUpdate(String brushId,String brushVersion){
        ArrayList<BrushListConfig> brusheslist= getBrushList();
        // Only the first index entry is compared, and an empty index skips the check; brushId and
        // brushVersion must be non-null because equals is called on them.
        if (!brusheslist.isEmpty() && brushId.equals(brusheslist.get(0).Id)) {
            if (!brushVersion.equals(brusheslist.get(0).version)){
                //TODO 需要进行更新
            }
        }
    }
}
