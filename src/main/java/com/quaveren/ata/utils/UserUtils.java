package com.quaveren.ata.utils;

import android.content.Context;

import com.quaveren.ata.event.EventLogout;
import com.quaveren.ata.manager.NIMManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户相关
 */
public class UserUtils {

    public interface LogoutSuccessCallBack {
        void logoutSuccess();
    }

    /**
     * 退出登录: leaves the IM service, forgets the session kept in the "userInfo" preferences
     * (token, uin, userId, IM account ...) and posts EventLogout.
     *
     * @param callBack may be null
     */
    public static void logOut(Context context, LogoutSuccessCallBack callBack) {
        NIMManager.getInstance().logout();
        context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear().apply();
        EventBus.getDefault().post(new EventLogout());
        if (callBack != null) {
            callBack.logoutSuccess();
        }
    }
}
