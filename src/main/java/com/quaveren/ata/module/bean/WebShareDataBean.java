/*
 * Holds the parameters for opening a web page inside the app: the address and whether it needs
 * auth parameters, a SettingBean describing the title bar and its option menu, and the four share
 * fields. The nested beans mirror the JSON sample below. All fields are read through getters with
 * no setters, so their values come only from deserialization.
 */
package com.quaveren.ata.module.bean;

/**
 * The web page jump: the page, how its title bar looks, which menu entries it has and what a share
 * sends.
 */
public class WebShareDataBean {

    /**
     * url : https://example.com/page
     * need_auth : 0
     * setting : {"h_enable":1,"h_bg_color":"#ffffff","h_font_color":"#333333","h_title":"标题","h_options":{"refresh":1,"browser":1,"report":1,"share":1}}
     * share_url : https://example.com/page
     * share_title : 标题
     * share_img : https://example.com/a.png
     * share_desc : 描述
     */

    private String url;
    /**
     * 1 adds the token, uin and appid to url.
     */
    private int need_auth;
    /**
     * Stays null when the response has no setting object, so check getSetting for null before use.
     */
    private SettingBean setting;
    /**
     * Kept separate from url, so the address that is shared can differ from the page that is
     * opened.
     */
    private String share_url;
    private String share_title;
    private String share_img;
    private String share_desc;

    public String getUrl() {
        return url;
    }

    public int getNeed_auth() {
        return need_auth;
    }

    public SettingBean getSetting() {
        return setting;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_img() {
        return share_img;
    }

    public String getShare_desc() {
        return share_desc;
    }

    public static class SettingBean {
        /**
         * 1 shows the title bar.
         */
        private int h_enable;
        /**
         * Colour text as in the sample: a '#' followed by six hex digits.
         */
        private String h_bg_color;
        private String h_font_color;
        /**
         * Title text for the bar, separate from share_title, which only a share sends.
         */
        private String h_title;
        private HOptionsBean h_options;

        public int getH_enable() {
            return h_enable;
        }

        public String getH_bg_color() {
            return h_bg_color;
        }

        public String getH_font_color() {
            return h_font_color;
        }

        public String getH_title() {
            return h_title;
        }

        public HOptionsBean getH_options() {
            return h_options;
        }

        /**
         * 1 shows the menu entry.
         */
        public static class HOptionsBean {
            private int refresh;
            private int browser;
            private int report;
            private int share;

            public int getRefresh() {
                return refresh;
            }

            public int getBrowser() {
                return browser;
            }

            public int getReport() {
                return report;
            }

            public int getShare() {
                return share;
            }
        }
    }
}
