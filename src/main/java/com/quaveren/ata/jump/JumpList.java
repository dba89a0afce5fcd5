/*
 * Each of the 17 values here equals a case label in JumpHelper.handleJump. handleJump matches on
 * string literals, not on these constants, so a value changed here does not change routing and the
 * two must be kept in step.
 */
package com.quaveren.ata.jump;

/**
 * Page names that handleJump switches on.
 */
public interface JumpList {

    String GO_PIAZZA = "go_piazza";
    String GO_FMESSAGE = "go_fmessage";
    String GO_OPEN_FMESSAGE = "go_open_fmessage";
    String GO_FRIEND_PAGE = "go_friend_page";
    String GO_MESSAGE_PAGE = "go_message_page";
    String GO_USER_PAGE = "go_user_page";
    String GO_USER_HOME = "go_user_home";
    String GO_SCENE = "go_scene";
    String GO_SCENE_NOTIFY = "go_scene_notify";
    String GO_NOTIFY = "go_notify";
    String GO_SYS_NOTIFY = "go_sys_notify";
    String GO_USER_WALLET = "go_user_wallet";
    String GO_APP = "go_app";
    String FRIEND_REQUEST_AGREE = "friend_request_agree";
    String GO_FRIEND_REQUEST = "go_friend_request";
    String GO_CHAT = "go_chat";
    String GO_WEBPAGE = "go_webpage";
}
