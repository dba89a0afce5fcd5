/*
 * Holds an order reply: a nested order with four string fields and a separate payment string.
 */
package com.quaveren.ata.module.bean;

public class RedPacketOrderBean {

    public OrderBean order;
    public String pay_str;

    public static class OrderBean {
        public String ata_act;
        public String ata_order_id;
        public String ata_passkey;
        public String ata_pay_id;
    }
}
