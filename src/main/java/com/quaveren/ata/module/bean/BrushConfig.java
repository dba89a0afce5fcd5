package com.quaveren.ata.module.bean;

import java.util.List;

/**
 * Brush bundle config; items lists the brushes inside the bundle.
 */
public class BrushConfig {

    /**
     * bundle_id : 1.4.8.33
     * bundle_name : demon1
     * version : 4.2.2.10
     * thumb : http://dasdad
     * api_version : 20480
     * items : [{"path":"http://dasdad/zip","Is3D":false,"thumb":"http://dadad3","item_id":"demon1_001","item_name":"兔子"}]
     */

    public String bundle_id;
    public String bundle_name;
    public String version;
    public String thumb;
    /**
     * Kept as a string though the sample shows a number.
     */
    public String api_version;
    public int type;
    /**
     * Not in the sample; filled locally after the bundle is stored.
     */
    public String absolutePath;
    public String thumbs;

    public List<ItemsBean> items;

    public static class ItemsBean {
        /**
         * path : http://dasdad/zip
         * Is3D : false
         * thumb : http://dadad3
         * item_id : demon1_001
         * item_name : 兔子
         */

        public String path;
        /**
         * The sample key is Is3D, so this name only binds if the parser ignores case or maps
         * names.
         */
        public boolean is3D;
        public String thumb;
        public String item_id;
        public String item_name;
    }
}
