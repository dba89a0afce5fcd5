/*
 * Collects string tokens for commands between the page script and the Android side, one public
 * static final String per command, with no state and no methods. Each value is a lowercase prefix
 * and a suffix joined by an underscore, such as main_a or script_text_b, and constants with the
 * same prefix are grouped together. Every field is a compile-time String constant, so Java copies
 * its value into each class that reads it. A changed value therefore only reaches code that is
 * recompiled against this class. When adding a token, search by value as well as by name, because
 * Java does not stop two constants from holding the same string.
 */
package com.quaveren.ata.constants;

/**
 * @describe webView js调用安卓的方法标识
 */

public class Command {

    /**
     * 选中的游戏
     * */
    public static final String MAIN_CALL_CHOOSE_SCENE = "main_a";

    /**
     * artag反向识别路径
     * */
    public static final String MAIN_CALL_IMAGE_PATH = "main_b";


    /**
     * 游戏的json
     * */
    public static final String MAIN_CALL_JSON = "main_c";
    /**
     * 游戏的json
     * */
    public static final String MAIN_CALLED_JSON = "main_e";

    /**
     * 切换ar
     * */
    public static final String MAIN_CALL_SWITCH_AR = "main_f";
    /**
     * 是否是recognition的状态
     * */
    public static final String MAIN_CALL_RECOGNIZED = "mian_m";

    /**
     * 正常状态
     * */
    public static final String MAIN_CALL_BACK_TO_NORMAL_AR = "main_p";

    /**
     * 根据target选择游戏
     * */
    public static final String MAIN_CALL_CHOOSE_SCENE_BY_TARGET = "main_n";

    /**
     * js 回调，player状态
     * */
    public static final String MAIN_CALL_TOUCH="base_af";

    /**
     * card call js
     */
    //更新按钮文案
    public static final String MESSAGE_CALL_BUTTON = "message_a";


    //更新按钮图片地址
    public static final String MESSAGE_CALL_PICTURE_PATH = "message_c";


    //重新发送消息
    public static final String MESSAGE_RESEND= "message_e";

    //添加消息
    public static final String MESSAGE_CALLED_ADD_MESSAGE = "message_f";


    //发送状态
    public static final String MESSAGE_CALLED_SEND_STATE = "message_g";

    /**
     * 发送表情
     */
    public static final String MESSAGE_CALLED_SEND_EMOJI = "message_h";
    /**
     * Shares the message_ prefix with the emoji constant above, and only the suffix letter tells
     * them apart: h above, i here.
     */
    public static final String MESSAGE_CALL_SEND_EMOJI = "message_i";


    /**
     * 初始本地信息
     */
    public static final String EMPTY_CALL_DOWNLOAD_RESOURCE = "empty_c";

    /**
     * 重新下载本地信息
     */
    public static final String EMPTY_CALLED_RESOURCE_STATE = "empty_d";

    /***********************************************************form js End************************************************************/
    //发送错误
    public static final String GROUND_CALLED_RESEND="ground_e";
    /**
     * 开屏态更新列表
     */
    public static final String GROUND_CALLED_UPDATE_LIST = "ground_d";

    /**
     * 开屏时接收页面点击
     */
    public static final String GROUND_CALL_USER_TOUCH = "ground_c";

    /***********************************************************guidMoudule JS Start************************************************************/

    /**
     * 通知解锁指定引导页，引导页标识
     */
    public static final String GUIDE_SCENE = "guid_a";

    /***********************************************************guidMoudule JS End************************************************************/

    /*-----------------------------artag start------------------*/
    /**
     * 添加好友回调js
     */
    public static final String INVITED_FRIEND_DIALOG_CALLED_OPERATION = "script_b";
    /*------------------------------artag end-------------------*/


    /**
     * feed call js
     */
    // 发送artag状态
    public static final String MODULE_CALL_PATH = "module_f";
    //更新按钮
    public static final String MODULE_CALLED_PATH = "module_g";
    // 发送artag状态
    public static final String SWITCH_SEND = "module_c";
    // 立即刷新
    public static final String SEND_UPDATE = "module_d";
    // 发送消息 SWITCH_SEND_MESSAGE= MoudleFragment
    public static final String SWITCH_SEND_MSG = "module_e";
    // 打开工具栏
    public static final String SWITCH_TOOLS = "module_i";
    // 刷子按钮变化
    public static final String MODULE_CALL_BRUSH_BUTTON = "module_h";
    //红包
    public static final String MODULE_CALL_REDPACKET = "module_l";
    //红包cell 点击
    public static final String MODULE_CALL_REDPACKET_TAPED  = "module_k";

    /***********************************************************moudule JS End************************************************************/
    /**
     * main call js
     */
    /**
     *  向游戏发送点击摇一摇时级别和等级
     * */
    public static final String PLAYGROUND_CALL_USER_LEVEL="playground_a";
    /**
     * 报名兑奖
     */
    public static final String MY_GIFT = "gift_b";

    /***********************************************************ClickActivity JS End************************************************************/

    public static final String PLANE_CALL_TAPED_PLANE_INFORMATION="plane_a";
    /**
     * 纸飞机的几个点击cell事件
     */
    public static final String PLANE_CALL_FOLD_ANIMATION_FINISHED = "plane_c";
    /**
     * This fold token and the fold-animation token above are both in the plane_ group, but they
     * use suffixes n and c, so neighbouring names do not imply neighbouring letters.
     */
    public static final String PLANE_CALL_FOLD_FINISHED = "plane_n";
    /**
     * The fly-out and fly-in completion tokens take consecutive suffixes, d here and e below.
     */
    public static final String PLANE_CALL_FLY_OUT_FINISHED = "plane_d";
    public static final String PLANE_CALL_FLY_IN_FINISHED = "plane_e";

    //加速计事件
    public static final String PLANE_CALL_GRAVITY = "plane_i";

    //扔飞机事件
    public static final String PLANE_CALL_SEND_ANIM_FINISHED= "plane_p";


    /**
     * 纸飞机启动，创建时候的js回调
     * */
    public static final String START_PLANE= "plane_k";

    // ag start
    public static final String PLANE_CALL_CATCHED = "plane_s";
    /**
     * Plane suffixes in this block are not in order: s and t here, then f, i, q, l and h, so check
     * the whole class before choosing a free letter.
     */
    public static final String PLANE_CALLED_CATCH_BREAK = "plane_t";
    public static final String CALLED_CREATE_PLANE = "plane_f";
    public static final String PLANE_CALLED_SET_PLANE_TEXT = "plane_i";
    public static final String PLANE_CALLED_CLEAR = "plane_q";
    public static final String PLANE_CALLED_NOTIFICATION = "plane_l";
    /**
     * VIEW_DISMISSED is plane_h and ON_VIEW_DISMISS below is plane_g; the names are close, so pick
     * by value, not by name.
     */
    public static final String VIEW_DISMISSED = "plane_h";
    // ag end
    // airplane end
    public static final String ON_VIEW_DISMISS = "plane_g";

    /**
     * text_widget
     * */
    public static final String SCRIPT_CALL_TEXT_WIDGET="script_text_a";

    /**
     * For the text, image, confirm, web page and address-info widgets, the CALL token ends in _a
     * and its CALLED partner ends in _b. The button pair script_he/script_hed and the map group
     * with a, b and c do not follow that split.
     */
    public static final String SCRIPT_CALLED_TEXT="script_text_b";
    /**
     * image_widget
     * */
    public static final String SCRIPT_CALL_IMAGE_WIDGET="script_image_a";

    /**
     * Reply token for the image widget, with suffix b after the call's a.
     */
    public static final String SCRIPT_CALLED_IMAGE_CHOOSED="script_image_b";

    /**
     * confirm_widget
     * */
    public static final String SCRIPT_CALL_CONFIRM="script_confirm_a";

    /**
     * Reply token for the confirm widget, with suffix b after script_confirm_a.
     */
    public static final String SCRIPT_CALLED_CONFIRM="script_confirm_b";

    /**
     * buttton-widget
     * */
    public static final String SCRIPT_CALL_CHANGE_BTN="script_he";

    /**
     * The button pair breaks the prefix_letter form: script_hed is script_he with a d appended, so
     * a startsWith match on script_he also matches this value.
     */
    public static final String SCRIPT_CALLED_CHANGE_BTN="script_hed";


    /**
     * web_page_btn
     * */
    public static final String SCRIPT_CALL_WEB_PAGE="script_web_a";

    /**
     * map_page_btn
     * */
    public static final String SCRIPT_CALL_MAP_WIDGET="script_map_a";

    /**
     * The map group uses three suffixes: a for the widget, b for the current address below, and c
     * for this one.
     */
    public static final String SCRIPT_CALLED_ADDRESS="script_map_c";

    /**
     * current address
     * */
    public static final String SCRIPT_CALL_CURRENT_ADDRESS="script_map_b";

    /**
     * client current address info
     * */
    public static final String SCRIPT_CALL_ADDRESS_INFO="script_address_a";
    /**
     * Reply partner of SCRIPT_CALL_ADDRESS_INFO, keeping the a/b pairing.
     */
    public static final String SCRIPT_CALLED_ADDRESS_INFO="script_address_b";

    /**
     * receive web data
     * */
    public static final String SCRIP_CALLED_WEB_PAGE="script_web_b";

    /*--------------------shared layer,sysDialog start-----------------------------------*/
    public static final String BASE_SELF_INFORMATION_AVATAR = "base_a";
    /**
     * In the base_ group, letters a to h form pairs: a and d for self information, b and f for
     * images, c and e for positions, and g and h for send and download state further down.
     */
    public static final String BASE_SELF_INFORMATION_UPDATE = "base_d";
    public static final String BASE_CALL_POSITION = "base_c";
    /**
     * Reply partner of BASE_CALL_POSITION, with c for the call and e for the reply.
     */
    public static final String BASE_CALLED_POSITION = "base_e";
    public static final String BASE_CALL_IMAGE = "base_b";
    /**
     * Reply partner of BASE_CALL_IMAGE, with b for the call and f for the reply.
     */
    public static final String BASE_CALLED_IMAGE = "base_f";
    public static final String BASE_SHOW_TIP = "base_l";
    //定义下载控件按钮
    public static final String DEFINITION_BUTTON = "base_p";
    /**
     * Takes base_o, one letter before DEFINITION_BUTTON's base_p.
     */
    public static final String BASE_CALL_BUTTON_SETTINGS = "base_o";

    //动态地址替换
    public static final String SWITCH_SEND_REPLACE = "base_n";

    //动态地址
    public static final String SWITCH_SEND_SERVER = "base_m";

    //x5 压缩
    public static final String BASE_CALL_ZIP="base_ab";
    /**
     * Once base_ suffixes pass z, later tokens use two letters from aa to ah. This reply is ac,
     * following the zip call's ab.
     */
    public static final String BASE_CALLED_ZIP="base_ac";

    //系统文件选择
    public static final String BASE_CALL_FILE="base_ad";
    /**
     * The file pair is ad/ae. The next value, base_af, belongs to MAIN_CALL_TOUCH at the top of
     * the class, so a base_ value can sit under a MAIN_ name.
     */
    public static final String BASE_CALLED_FILE="base_ae";

    //更新下载状态
    public static final String BASE_CALLED_SEND_STATE="base_g";
    /**
     * The download-state reply uses base_h, one letter after the send-state base_g.
     */
    public static final String BASE_CALLED_DOWNLOAD_STATE="base_h";


    /*--------------------shared layer,sysDialog end-----------------------------------*/

    public static final String BASE_CALL_GET_MESSAGE_BUTTON_FRAME = "base_s";
    /**
     * Message-button frame pair, with s for the call and t for the reply.
     */
    public static final String BASE_CALLED_GET_MESSAGE_BUTTON_FRAME = "base_t";

    /**
     * The tool-button frame pair takes q and r, the letters just before the message-button pair's
     * s and t.
     */
    public static final String BASE_CALL_GET_TOOL_BUTTON_FRAME = "base_q";
    public static final String BASE_CALLED_GET_TOOL_BUTTON_FRAME = "base_r";

    //获取整个资源包的json数据
    public static final String BASE_CALLED_STATIC_ATTRIBUTES= "base_u";

    //发送yx消息
    public static final String BASE_CALL_SEND_YX_MESSAGE= "base_z";
    /**
     * Reply to BASE_CALL_SEND_YX_MESSAGE: the call uses base_z and the reply rolls over to two
     * letters, base_aa.
     */
    public static final String BASE_CALLED_SEND_YX_MESSAGE= "base_aa";

    public static final String BASE_CALLED_SCENE_ID= "base_k";
    public static final String BASE_CALL_LOADING= "base_j";


    //链接分享
    public static final String BASE_CALL_LINK_SHARE= "base_ag";
    /**
     * The link-share pair ag/ah holds the highest base_ suffixes in this class.
     */
    public static final String BASE_CALLED_LINK_SHARE= "base_ah";


}
