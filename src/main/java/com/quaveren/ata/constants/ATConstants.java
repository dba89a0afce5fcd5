/*
 * Picks the server host once when the class loads and builds every endpoint address from it as a
 * static constant, so all requests in one run go to the same host. It also signs requests.
 * getKeyTimeStamp stores a seconds timestamp in the shared sKey, and getToken hashes the caller's
 * strings with that key through md5. The calls must pair up in order, because getToken reads
 * whatever key the latest getKeyTimeStamp left.
 */
package com.quaveren.ata.constants;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quaveren.ata.MyApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 服务器接口地址
 * <p>
 * baseUrl comes from the "app" preferences (SPConstant.PREF_SERVER_HOST, written by
 * ATMySettingActivity), else the online host. Every address below is baseUrl + path and is
 * fixed when the class is first loaded, so a new host takes effect on the next start
 * ("保存成功，重启生效").
 */
public class ATConstants {

    /**
     * 线上服务器 (the host ATMySettingActivity saves for "线上")
     */
    public static final String DEFAULT_SERVER_HOST = "https://app.service.example";

    /**
     * Must stay declared above every endpoint: static fields initialise top to bottom, so an
     * endpoint placed above it would read null and begin with "null". DEFAULT_SERVER_HOST is a
     * compile-time constant and is ready regardless of order.
     */
    public static final String baseUrl = readServerHost();

    private static String readServerHost() {
        // Without an application context the preference can't be read, and the default host holds
        // for the whole run since baseUrl is final.
        Context context = MyApplication.getContext();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("app", Context.MODE_PRIVATE);
            String host = sp.getString(SPConstant.PREF_SERVER_HOST, null);
            // A missing or empty stored host also falls back to the default.
            if (!TextUtils.isEmpty(host)) {
                // a trailing "/" would double the one every path starts with
                while (host.endsWith("/")) {
                    // Example: a stored host ending in two slashes loses both, so each path joins
                    // it with a single one.
                    host = host.substring(0, host.length() - 1);
                }
                // Returned as stored apart from trailing slashes; no scheme or format is checked.
                return host;
            }
        }
        return DEFAULT_SERVER_HOST;
    }

    //-------------------------- 应用 --------------------------
    /** 启动配置 */
    public static final String APP_START = baseUrl + "/api/app/start";
    /** 分享 */
    public static final String SHARE = baseUrl + "/api/share";
    /** 分享给手机联系人 */
    public static final String SHARE_MOBILE = baseUrl + "/api/share/mobile";
    /** 七牛上传凭证 */
    public static final String getQNLoadToken = baseUrl + "/api/qiniu/token";
    /** 未读消息数 */
    public static final String getUnReadMsgCount = baseUrl + "/api/msg/unread_count";
    /** 系统通知 */
    public static final String SYSTEM_NOTIFY = baseUrl + "/api/msg/system_notify";
    /** 关闭反馈提示 */
    public static final String USER_FEEDBACK_CLOSE = baseUrl + "/api/user/feedback/close";
    /** 举报 (网页) */
    public static final String USER_REPORT = baseUrl + "/user/report";

    //-------------------------- 登录注册 --------------------------
    /** 校验(登录/验证码登录/注册) */
    public static final String checkVerify = baseUrl + "/api/auth/check";
    /** 获取短信验证码 */
    public static final String getRegisterCode = baseUrl + "/api/auth/sms_code";
    /** 重置密码 */
    public static final String resetPSWD = baseUrl + "/api/auth/reset_password";

    //-------------------------- 用户 --------------------------
    /** 用户资料 */
    public static final String getUserInfo = baseUrl + "/api/user/profile";
    /** 点赞数、卡片数、场景数 */
    public static final String USER_INFO = baseUrl + "/api/user/stat";
    /** 修改资料 */
    public static final String updateUserInfo = baseUrl + "/api/user/update";
    /** 是否已签到 */
    public static final String check_sign_in = baseUrl + "/api/user/check_sign_in";
    /** 签到 */
    public static final String sign_in = baseUrl + "/api/user/sign_in";
    /**
     * Add and remove of a like, both under the same user path and built from baseUrl like every
     * address here.
     */
    public static final String USER_LIKE_ADD = baseUrl + "/api/user/like/add";
    public static final String USER_LIKE_DEL = baseUrl + "/api/user/like/del";
    /** 相册 */
    public static final String GET_ALBUM_LIST = baseUrl + "/api/user/album/list";
    public static final String ADD_ALBUM_PHOTO = baseUrl + "/api/user/album/add";
    public static final String DEL_ALBUM_PHOTO = baseUrl + "/api/user/album/del";
    /** 附近的人 */
    public static final String NEARBY_USER_LIST = baseUrl + "/api/user/nearby";
    /** 推荐好友 */
    public static final String USER_RECOMMEND = baseUrl + "/api/user/recommend";

    //-------------------------- 好友 --------------------------
    public static final String addFriend = baseUrl + "/api/friend/add";
    public static final String delFriend = baseUrl + "/api/friend/del";
    /** 好友列表 */
    public static final String USER_LIST = baseUrl + "/api/friend/list";
    /** 全部好友(含在线状态) */
    public static final String getOnAllLineList = baseUrl + "/api/friend/all";
    /** 在线好友 */
    public static final String GET_ONLINE_LIST = baseUrl + "/api/friend/online";
    /** 好友请求列表 */
    public static final String FRIEND_REQUEST = baseUrl + "/api/friend/request/list";
    /** 同意好友请求 */
    public static final String AGREE_FRIEND_REQUEST = baseUrl + "/api/friend/request/agree";
    /** 通过分享进入的好友请求 */
    public static final String FRIEND_REQUEST_ENTER = baseUrl + "/api/friend/request/enter";
    /** 黑名单 */
    public static final String ADD_BLACKLIST = baseUrl + "/api/blacklist/add";
    /**
     * Together with ADD_BLACKLIST: removal, the full list, and a list of ids only.
     */
    public static final String DEL_BLACKLIST = baseUrl + "/api/blacklist/del";
    public static final String GET_BLACKLIST = baseUrl + "/api/blacklist/list";
    public static final String GET_BLACKLIST_IDS = baseUrl + "/api/blacklist/ids";

    //-------------------------- 场景 --------------------------
    public static final String getSceneList = baseUrl + "/api/scene/list";
    public static final String getHotScene = baseUrl + "/api/scene/hot";
    public static final String getSceneDetail = baseUrl + "/api/scene/detail";
    public static final String createScene = baseUrl + "/api/scene/create";
    public static final String deleteScene = baseUrl + "/api/scene/delete";
    public static final String updateSceneBg = baseUrl + "/api/scene/update_bg";
    public static final String uploadSceneAvatar = baseUrl + "/api/scene/update_avatar";
    /** 进入场景 */
    public static final String enterSceneDetail = baseUrl + "/api/scene/enter";
    /** 进入私有场景 */
    public static final String ENTER_PRIVATE_SCENE = baseUrl + "/api/scene/enter_private";
    /** 退出场景(离开页面) */
    public static final String EXIT_SCENE = baseUrl + "/api/scene/exit";
    /** 退出场景(不再参与) */
    public static final String LEAVE_SCENE = baseUrl + "/api/scene/leave";
    public static final String addSceneToFavorite = baseUrl + "/api/scene/favorite";
    /** 屏蔽场景消息 */
    public static final String setSceneBlocked = baseUrl + "/api/scene/block";
    public static final String SCENE_FEATURE = baseUrl + "/api/scene/feature";
    /** 场景成员头像 */
    public static final String JOIN_ICON_LIST = baseUrl + "/api/scene/member_icons";
    public static final String SEARCH_SCENE_MEMBERS = baseUrl + "/api/scene/member_search";
    /** 邀请确认 */
    public static final String CONFIRM_INVITE = baseUrl + "/api/scene/confirm_invite";
    /** 场景公告 */
    public static final String SCENE_ANNOUNCE_LIST = baseUrl + "/api/scene/announce/list";
    public static final String ADD_SCENE_ANNOUNCE = baseUrl + "/api/scene/announce/add";
    /** 所有场景消息 */
    public static final String all_scene_message = baseUrl + "/api/scene/messages";
    /** 某用户的场景 */
    public static final String getUserScene = baseUrl + "/api/user/scene";
    /**
     * Scene lists of a user, split by relation: built, joined and favourited.
     */
    public static final String USER_BUILDER_SCENE = baseUrl + "/api/user/scene/built";
    public static final String USER_JOINED_SCENE = baseUrl + "/api/user/scene/joined";
    public static final String USER_FAVORITE_SCENE = baseUrl + "/api/user/scene/favorite";
    /** 共同场景 */
    public static final String USER_COMMON_SCENE = baseUrl + "/api/user/scene/common";

    //-------------------------- 贴纸、道具 --------------------------
    public static final String toolsList = baseUrl + "/api/tools/list";
    public static final String userToolsList = baseUrl + "/api/tools/user_list";
    public static final String toolsViewList = baseUrl + "/api/tools/detail";
    public static final String downloadTools = baseUrl + "/api/tools/download";
    public static final String delTools = baseUrl + "/api/tools/del";

    //-------------------------- 机场、纸飞机 --------------------------
    public static final String AIRPORT_NEAR_INFO = baseUrl + "/api/plane/airport";
    public static final String POSTMARK_LIST = baseUrl + "/api/plane/postmarks";
    public static final String markMessageRead = baseUrl + "/api/plane/read";
    public static final String replyPlaneMessage = baseUrl + "/api/plane/reply";
    public static final String PLANE_LIST = baseUrl + "/api/plane/list";
    public static final String PLANE_MAP = baseUrl + "/api/plane/map";

    //-------------------------- 红包 --------------------------
    public static final String SEND_RED_PACKET = baseUrl + "/api/redpack/send";
    /**
     * Plane and scene variants share the red-packet prefix with the send path; only the last
     * segment differs.
     */
    public static final String SEND_PLANE_RED_PACKET = baseUrl + "/api/redpack/send_plane";
    public static final String CONFIRM_PLANE_RED_PACKET = baseUrl + "/api/redpack/confirm_plane";
    public static final String CONFIRM_SECEN_RED_PACKET = baseUrl + "/api/redpack/confirm_scene";
    public static final String OPEN_PLANE_RED_PACKET = baseUrl + "/api/redpack/open_plane";
    public static final String OPEN_SCENE_RED_PACKET = baseUrl + "/api/redpack/open_scene";
    public static final String BIND_ALI_PAY = baseUrl + "/api/redpack/bind_alipay";
    /** 钱包(红包收支)记录 */
    public static final String WALLET_RECORD = baseUrl + "/api/redpack/records";

    //-------------------------- 操场、卡片 --------------------------
    public static final String DAILY_LIKE_NUM = baseUrl + "/api/card/daily_like";
    public static final String SEND_CARD = baseUrl + "/api/card/send";
    public static final String CARD_LIST = baseUrl + "/api/card/list";
    public static final String CARD_DETAIL = baseUrl + "/api/card/detail";
    public static final String REPLY_CARD = baseUrl + "/api/card/reply";

    //-------------------------- 签名 --------------------------
    /**
     * The key sent with a signed request; getToken signs with the key made by the last call,
     * so call this first (as the callers' params chains do).
     */
    private static String sKey;

    /**
     * 当前时间戳(秒)
     */
    public static String getKeyTimeStamp() {
        // Whole seconds since the epoch, so two calls within one second give the same key; being
        // static, it replaces the key for every caller.
        sKey = String.valueOf(System.currentTimeMillis() / 1000);
        return sKey;
    }

    /**
     * token = md5(from + data + key), lower-case hex; key is the last getKeyTimeStamp().
     */
    public static String getToken(String from, String data) {
        // With no key made yet one is created here, so getToken also works when called first;
        // otherwise a key from an earlier getKeyTimeStamp is reused. Example: from "a", data "b"
        // and key "123" hash the string "ab123".
        String key = sKey != null ? sKey : getKeyTimeStamp();
        return md5(from + data + key);
    }

    private static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // UTF-8 bytes, so non-ASCII text hashes the same on every device whatever its default
            // charset.
            byte[] bytes = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask gives 0 to 255, so each of the 16 digest bytes becomes exactly two
                // lower-case digits, 32 characters in all; a byte of -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so this wrapper is not expected
            // to run.
            throw new RuntimeException(e);
        }
    }
}
