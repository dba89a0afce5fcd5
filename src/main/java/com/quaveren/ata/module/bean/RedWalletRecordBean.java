/*
 * Holds one page of wallet records as Gson fills it. Each record carries an icon key, a title, the
 * amount text, an income flag and a time.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

/**
 * Red packet wallet records: money sent, received and refunded.
 */
public class RedWalletRecordBean {

    /**
     * data : {"list":[{"wallet_icon":"wallet_icon1","title":"收到红包","amount":"+1.00","income":1,"created":1531192959000}],"nextid":"0"}
     * errno : 0
     */

    private int errno;
    /**
     * Null when the reply has no "data" key, so callers must check it first.
     */
    private DataBean data;

    public int getErrno() {
        return errno;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Has no getter, so callers cannot read it from this bean to ask for the next page.
         */
        private String nextid;
        private List<ListBean> list;

        /**
         * Null if "list" is missing.
         */
        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /**
             * wallet_icon1, wallet_icon2 or wallet_icon3; anything else is a refund.
             */
            private String wallet_icon;
            private String title;
            /**
             * Shown as it comes, e.g. "+1.00".
             */
            private String amount;
            /**
             * 0 money spent, else money received.
             */
            private int income;
            /**
             * Milliseconds.
             */
            private long created;

            public String getWallet_icon() {
                return wallet_icon;
            }

            public String getTitle() {
                return title;
            }

            public String getAmount() {
                return amount;
            }

            public int getIncome() {
                return income;
            }

            public long getCreated() {
                return created;
            }
        }
    }
}
