/*
 * Supplies a two-page pager whose pages are RecyclerViews listing snippet tools (page 0) and
 * sticker tools (page 1). The constructor requests the user's own lists for types "0" and "2".
 * Each successful reply is appended to the matching me_ list and then chains a request for the
 * shop list of the same type, which is paged by a stored nextid/nextsign cursor. Event-bus updates
 * add to or remove from the user's lists, and loadMore and refreshUpdate fetch further or fresh
 * shop pages. Every data change calls notifyDataSetChanged, which rebuilds both pages from these
 * shared lists.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventUpdate;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.module.bean.ObtainToolsListBean;
import com.quaveren.ata.module.bean.ToolsDetailBean;
import com.quaveren.ata.widget.MyDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerPagerAdapter extends PagerAdapter {
    private Context context;
    private SwipeToLoadLayout swipeToLoadLayout;
    private List<ToolsDetailBean> shop_snippet_data = new ArrayList<>();
    private List<ToolsDetailBean> shop_sticker_data = new ArrayList<>();
    /**
     * These user lists are handed to StickerTextAdapter as the very objects it edits, so deletions
     * made in a page change them in place.
     */
    private List<ToolsDetailBean> me_snippet_data = new ArrayList<>();
    private List<ToolsDetailBean> me_sticker_data = new ArrayList<>();
    /**
     * Chooses what instantiateItem builds: true shows shop and user lists through StickerAdapter,
     * false shows only the user's lists through StickerTextAdapter.
     */
    private boolean isShop = true;
    private boolean isToolsSticker = true;
    /**
     * Paging cursor per shop list; an empty id means the next reply is a first page, so
     * getShopData clears the list before appending.
     */
    private String shop_snippet_nextId = "";
    private String shop_snippet_nextSign = "";
    private String shop_sticker_nextId = "";
    private String shop_sticker_nextSign = "";


    public StickerPagerAdapter(Context context) {
        this.context = context;
        // Type "0" is snippets and "2" stickers; each reply fills a me_ list and then triggers the
        // shop request for the same type.
        getDetail(ATConstants.userToolsList, "0");
        getDetail(ATConstants.userToolsList, "2");
        // Registration lasts until onDestory is called.
        EventBus.getDefault().register(this);

    }

    @Override
    public int getCount() {
        // Fixed at two pages: snippets at position 0, stickers at any other position.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new RecyclerView and adapter are made on every instantiation, reading the lists as
        // they are at that moment.
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new MyDecoration(context, 0));
        recyclerView.setFitsSystemWindows(true);
        if (isShop) {
            StickerAdapter shopAdapter = new StickerAdapter(context);

            if (position == 0) {
                shopAdapter.setData(shop_snippet_data, me_snippet_data);
            } else {
                shopAdapter.setData(shop_sticker_data, me_sticker_data);
            }
            recyclerView.setAdapter(shopAdapter);
        } else {
            StickerTextAdapter adapter = new StickerTextAdapter(context);
            recyclerView.setAdapter(adapter);

            if (position == 0) {
                adapter.setData(me_snippet_data);
            } else {
                adapter.setData(me_sticker_data);
            }
        }
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as removed makes the pager destroy and recreate both pages on
        // notifyDataSetChanged, which is how list changes and isShop toggles reach the screen.
        return POSITION_NONE;
    }

    public void setShop(boolean isShop) {
        this.isShop = isShop;
        notifyDataSetChanged();

    }

    public void setToolsType(boolean isSticker) {
        this.isToolsSticker = isSticker;
        notifyDataSetChanged();
    }

    /**
     * Only shop-list requests (toolsList) carry the cursor of that type. errno 0 parses the reply
     * and stores it through getShopData, errno 3 falls back to requesting the shop list, and any
     * other errno stores nothing. The pages are rebuilt whenever the reply parses as JSON; a reply
     * that does not parse is only logged.
     */
    private void getDetail(final String url, final String type) {
        PostRequest post = IRequest.post(context, url);
        if (ATConstants.toolsList.equals(url)) {
            String[] next = getNextId(type);
            post.params("nextid", next[0]);
            post.params("nextsign", next[1]);
        }
        post.params("type", type);
        post.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    int err = response.optInt("errno");
                    if (err == 0) {
                        Gson gson = new Gson();
                        ObtainToolsListBean obtainToolsListBean = gson.fromJson(result, ObtainToolsListBean.class);
                        getShopData(obtainToolsListBean, url, type);
                    } else if (err == 3) {
                        getToolsDetail(type);
                    }
                    notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        });
        // Stops the swipe layout's refresh and load-more indicators once execute returns; before
        // loadMore or refreshUpdate has supplied a layout, nothing happens.
        restoryStatus();
    }

    /**
     * Maps a type to a shop-list request: "0" asks for snippets, anything else for stickers, sent
     * as "2".
     */
    private void getToolsDetail(String type) {

        if (type.equals("0")) {
            getDetail(ATConstants.toolsList, "0");
        } else {
            getDetail(ATConstants.toolsList, "2");
        }
    }

    private void restoryStatus() {
        if (swipeToLoadLayout != null) {
            if (swipeToLoadLayout.isRefreshing()) {
                swipeToLoadLayout.setRefreshing(false);
            }
            if (swipeToLoadLayout.isLoadingMore()) {
                swipeToLoadLayout.setLoadingMore(false);
            }
        }
    }

    /**
     * For shop replies, a cursor still empty marks a first page, so the list is cleared before
     * appending. Example: after refreshUpdate(layout, 0) resets shop_snippet_nextId to "", the
     * next snippet reply replaces shop_snippet_data and stores its nextid for loadMore. User-list
     * replies are appended without clearing and then chain the shop request.
     */
    private void getShopData(ObtainToolsListBean obtainToolsListBean, String url, String type) {
        if (ATConstants.toolsList.equals(url)) {
            if (type.equals("0")) {
                if (shop_snippet_nextId.equals("")) {
                    shop_snippet_data.clear();
                }
                // The id is turned into a String so it can be compared with "" and sent back as
                // the nextid parameter.
                shop_snippet_nextId = String.valueOf(obtainToolsListBean.getData().getNextid());
                shop_snippet_nextSign = obtainToolsListBean.getData().getNextsign();
                shop_snippet_data.addAll(obtainToolsListBean.getData().getList());
            } else {
                if (shop_sticker_nextId.equals("")) {
                    shop_sticker_data.clear();
                }
                shop_sticker_nextId = String.valueOf(obtainToolsListBean.getData().getNextid());
                shop_sticker_nextSign = obtainToolsListBean.getData().getNextsign();
                shop_sticker_data.addAll(obtainToolsListBean.getData().getList());
            }
        } else {
            if (type.equals("0")) {
                me_snippet_data.addAll(obtainToolsListBean.getData().getList());
            } else {
                me_sticker_data.addAll(obtainToolsListBean.getData().getList());
            }
            getToolsDetail(type);
        }
    }

    /**
     * Returns {nextid, nextsign} for the shop list of that type; "0" selects snippets, any other
     * type stickers.
     */
    private String[] getNextId(String type) {
        if (type.equals("0")) {
            return new String[]{shop_snippet_nextId, shop_snippet_nextSign};
        } else {
            return new String[]{shop_sticker_nextId, shop_sticker_nextSign};
        }
    }

    /**
     * Unregisters from the event bus and resets the shop cursors so a later request starts at the
     * first page; list contents are kept.
     */
    public void onDestory() {
        EventBus.getDefault().unregister(this);
        shop_snippet_nextId = "";
        shop_snippet_nextSign = "";
        shop_sticker_nextId = "";
        shop_sticker_nextSign = "";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventUpdate eventUpdate) {
        // 0/1: snippet/sticker added, 2/3: snippet/sticker removed
        switch (eventUpdate.getEventUpdate()) {
            case 0:
                me_snippet_data.add(0, eventUpdate.getToolsDetailBean());
                break;
            case 1:
                me_sticker_data.add(0, eventUpdate.getToolsDetailBean());
                break;
            case 2:
                me_snippet_data.remove(eventUpdate.getToolsDetailBean());
                break;
            case 3:
                me_sticker_data.remove(eventUpdate.getToolsDetailBean());
                break;
            default:
                break;
        }
        // Rebuilds both pages so the changed user list shows; this also runs for unknown event
        // codes.
        notifyDataSetChanged();
    }

    /**
     * Keeps the layout so restoryStatus can stop its indicator, then requests the next shop page
     * for that position using the stored cursor.
     */
    public void loadMore(SwipeToLoadLayout swipeToLoadLayout, int position) {
        this.swipeToLoadLayout = swipeToLoadLayout;
        if (position == 0) {
            getDetail(ATConstants.toolsList, "0");
        } else {
            getDetail(ATConstants.toolsList, "2");
        }
    }

    /**
     * Resets the cursor of the chosen shop list before requesting it, so getShopData replaces that
     * list instead of appending to it.
     */
    public void refreshUpdate(SwipeToLoadLayout swipeToLoadLayout, int position) {
        this.swipeToLoadLayout = swipeToLoadLayout;
        if (position == 0) {
            shop_snippet_nextId = "";
            shop_snippet_nextSign = "";
            getDetail(ATConstants.toolsList, "0");
        } else {
            shop_sticker_nextId = "";
            shop_sticker_nextSign = "";
            getDetail(ATConstants.toolsList, "2");
        }

    }
}
