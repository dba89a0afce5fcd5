/*
 * Keeps a local ObjectBox copy of the user's friends in step with the server. isMyFriend queries
 * that box. refreshFriendList drives loadPage, which requests USER_LIST one page at a time and
 * chains each next request from the previous onSuccess. The pages are gathered into one shared
 * list. At the end, that list replaces the box's content and EventFriendLoad is posted. Pages are
 * therefore fetched strictly in order, and the box is written at most once per refresh.
 */
package com.quaveren.ata.utils;

import android.content.Context;
import android.text.TextUtils;

import com.quaveren.ata.MyApplication;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventFriendLoad;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.module.bean.FriendsBean;
import com.quaveren.ata.module.bean.UserPersonalBean;
import com.quaveren.ata.module.bean.UserPersonalBean_;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import io.objectbox.Box;

/**
 * 好友列表: the friends kept in the local box (status 0 = friend).
 */
public class FriendUtils {

    /**
     * Whether the user is a friend in the local box.
     */
    public static boolean isMyFriend(String userId) {
        if (TextUtils.isEmpty(userId) || MyApplication.getBoxStore() == null) {
            return false;
        }
        // An id that is not a number, such as "abc", cannot match a stored user_id, so it answers
        // false instead of throwing.
        long id;
        try {
            id = Long.parseLong(userId);
        } catch (NumberFormatException e) {
            return false;
        }
        return MyApplication.getBoxStore().boxFor(UserPersonalBean.class).query()
                .equal(UserPersonalBean_.user_id, id)
                .equal(UserPersonalBean_.status, 0)
                .build().count() > 0;
    }

    /**
     * Fetches the whole friend list (USER_LIST, page by page from the first), puts it in place of
     * the local box's content and posts EventFriendLoad. A failed page leaves the box as it was.
     */
    public static void refreshFriendList(Context context) {
        // Empty nextid and nextsign ask for the first page. The new list is shared and filled by
        // every page of this refresh.
        loadPage(context, "", "", new ArrayList<UserPersonalBean>());
    }

    private static void loadPage(final Context context, final String nextid, String nextsign,
                                 final List<UserPersonalBean> friends) {
        IRequest.post(context, ATConstants.USER_LIST)
                .params("nextid", nextid)
                .params("nextsign", nextsign)
                .execute(new AbstractResponse<FriendsBean>() {
                    @Override
                    public void onSuccess(FriendsBean result) {
                        // a page past the last one answers an error: the list is whole
                        boolean end = result == null || result.getErrno() != 0 || result.getData() == null;
                        // When the very first page ends the chain, the method returns before
                        // touching the box or posting the event.
                        if (end && TextUtils.isEmpty(nextid)) {
                            return;
                        }
                        List<UserPersonalBean> page = end ? null : result.getData().getList();
                        String newId = end ? null : result.getData().getNextid();
                        if (page != null && !page.isEmpty()) {
                            friends.addAll(page);
                            // A next id that is empty or equal to the one just sent stops the
                            // chain, so a server repeating the same id cannot make the requests
                            // loop forever.
                            if (!TextUtils.isEmpty(newId) && !newId.equals(nextid)) {
                                loadPage(context, newId, result.getData().getNextsign(), friends);
                                return;
                            }
                        }
                        if (MyApplication.getBoxStore() != null) {
                            Box<UserPersonalBean> box = MyApplication.getBoxStore().boxFor(UserPersonalBean.class);
                            // The box is emptied first so that friends removed on the server
                            // disappear locally. When a later page ends the chain, the pages
                            // gathered so far are what get stored.
                            box.removeAll();
                            box.put(friends);
                        }
                        EventBus.getDefault().post(new EventFriendLoad());
                    }
                });
    }
}
