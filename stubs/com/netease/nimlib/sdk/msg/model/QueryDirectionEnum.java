// Stand-in for the NetEase NIM SDK (not served): direction of a history query from its anchor.
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    /** Messages older than the anchor. */
    QUERY_OLD,
    /** Messages newer than the anchor. */
    QUERY_NEW
}
