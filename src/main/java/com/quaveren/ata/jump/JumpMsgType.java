/*
 * String tags for jump message kinds: scene invites, scene game invites and shared web pages.
 */
package com.quaveren.ata.jump;

public interface JumpMsgType {

    String SCENE_INVITE = "scene_invite";
    String SCENE_GAME_INVITE = "scene_game_invite";
    String SHARE_WEB = "share_web";

}
