/*
 * Loads a message thread from the PLANE_MAP endpoint and shows it over an AMap 2D map. It shows
 * the first message in a header and the rest of the thread in a list inside a draggable bottom
 * sheet, with one avatar marker per entry of the notify list. Tapping the header, a reply row or a
 * marker opens a ChatDialog for that user, except when the id equals ATMainActivity.sUserId.
 * Choosing reply in that dialog finishes with RESULT_OK, carrying to_user_id, chat_id and head_img
 * back to the caller. initData needs the views found in initView and the adapter built in
 * initListener, so both must run first.
 */
package com.quaveren.ata.ui.scene;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.listener.OnSceneMessageClickListener;
import com.quaveren.ata.module.bean.PlaneMapBean;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.ui.CheckPicDetailActivity;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.dialog.ChatDialog;
import com.quaveren.ata.utils.DisplayUtil;
import com.quaveren.ata.utils.ScreenUtils;
import com.quaveren.ata.utils.TimeFormatter;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaneMapActivity extends ATBaseActivity implements AMap.OnMarkerClickListener {

    private MapView mapView;
    private AMap aMap;
    private RecyclerView list;
    private PlaneMapMsgAdapter adapter;
    private TextView tvName;
    private TextView tvContent;
    private TextView tvTime;
    private View headerView;

    private RelativeLayout bottomSheet;
    /**
     * Author id of the first message; the header click handler reads it after the response has
     * filled it in.
     */
    private int firstItemId;
    /**
     * Request code both start overloads pass; the caller matches it to read the extras set in
     * sendATMessage.
     */
    public static final int REQUEST_PLANE_MAP = 3567;
    /**
     * Comes from fmessage in the response, so it stays null until a successful load; it is
     * returned to the caller with the reply result.
     */
    private String chat_id;
    /**
     * Author of the thread (fmessage.user_id). That user's map label gets the purple background,
     * and reply rows from them get the purple indicator; it is 0 until data arrives.
     */
    private int user_id;
    private LinearLayout top_bg_ll;
    private ImageView bottom_bg_v;
    private View red_pack_left;
    private View red_pack_right;

    /**
     * themeid and receive_redpack choose the skin in setBackSkin; receive_redpack travels under
     * the key "red_pack".
     */
    public static void start(Activity context, String fmsg_id, String passkey, int themeid, int receive_redpack) {
        Intent starter = new Intent(context, PlaneMapActivity.class);
        starter.putExtra("fmsg_id", fmsg_id);
        starter.putExtra("passkey", passkey);
        starter.putExtra("themeid", themeid);
        starter.putExtra("red_pack", receive_redpack);
        context.startActivityForResult(starter, REQUEST_PLANE_MAP);
    }

    /**
     * Starting through the Fragment routes the result to that fragment's onActivityResult instead
     * of the activity's.
     */
    public static void start(Fragment context, String fmsg_id, String passkey, int themeid, int receive_redpack) {
        Intent starter = new Intent(context.getActivity(), PlaneMapActivity.class);
        starter.putExtra("fmsg_id", fmsg_id);
        starter.putExtra("passkey", passkey);
        starter.putExtra("themeid", themeid);
        starter.putExtra("red_pack", receive_redpack);
        context.startActivityForResult(starter, REQUEST_PLANE_MAP);
    }

    @Override
    public int getLayoutResId() {
        // The window is switched to fullscreen together with handing back the layout id.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setFillStatusBar(false);
        setFullScreen();

        return R.layout.activity_plane_map;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        View mask = findViewById(R.id.mask);
        bottomSheet = findViewById(R.id.bottom_sheet);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
        // The sheet is the screen height minus 64dp; on a 1920px screen at density 3 that is 1920
        // - 192 = 1728px.
        layoutParams.height = ScreenUtils.getTotalScreenHeight(this) - DisplayUtil.dp2px(this, 64);
        bottomSheet.setLayoutParams(layoutParams);
        BottomSheetBehavior<RelativeLayout> behavior = BottomSheetBehavior.from(bottomSheet);

        // Collapsed, the sheet covers half the screen height, leaving the upper half for the map.
        behavior.setPeekHeight(ScreenUtils.getTotalScreenHeight(this) / 2);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Darkens the mask as the sheet rises; a slideOffset of 0.5 gives alpha (int)(0.5
                // * 0.4 * 255) = 51, and fully expanded it reaches 102.
                mask.setBackgroundColor(Color.argb((int) (slideOffset * 0.4 * 255), 0, 0, 0));
            }
        });

        mapView = findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        aMap = mapView.getMap();
        aMap.setOnMarkerClickListener(this);
        list = findViewById(R.id.swipe_target);
        tvName = findViewById(R.id.tv_name);
        tvContent = findViewById(R.id.tv_content);
        tvTime = findViewById(R.id.tv_time);
        headerView = findViewById(R.id.header_layout);
        top_bg_ll = findViewById(R.id.top_bg_ll);
        bottom_bg_v = findViewById(R.id.bottom_bg_v);
        red_pack_left = findViewById(R.id.red_pack_left);
        red_pack_right = findViewById(R.id.red_pack_right);

    }

    @Override
    protected void initListener() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlaneMapMsgAdapter();
        list.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Absent int extras default to 0, which means theme 0 without a red packet.
        String fmsg_id = getIntent().getStringExtra("fmsg_id");
        String passkey = getIntent().getStringExtra("passkey");
        int themeid = getIntent().getIntExtra("themeid", 0);
        int red_pack = getIntent().getIntExtra("red_pack", 0);
        // The skin is applied before the request, so the backgrounds show even if loading fails.
        setBackSkin(themeid, red_pack);

        // Without both the id and the passkey no request is made and the screen shows only the
        // skin.
        if (fmsg_id != null && passkey != null) {
            IRequest.post(this, ATConstants.PLANE_MAP)
                    .params("fmsg_id", fmsg_id)
                    .params("passkey", passkey)
                    .execute(new AbstractResponse<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // The body is used only when errno is present and equals 0; any
                                // other response is ignored, and malformed JSON is just printed.
                                if (jsonObject.has("errno") && jsonObject.optInt("errno") == 0) {
                                    String data = jsonObject.optString("data");
                                    PlaneMapBean planeMapBean = new Gson().fromJson(data, PlaneMapBean.class);
                                    chat_id = planeMapBean.fmessage.chat_id;
                                    user_id = planeMapBean.fmessage.user_id;
                                    // The first message fills the header rather than the list.
                                    tvName.setText(planeMapBean.msgList.get(0).nickname);
                                    tvContent.setText(planeMapBean.msgList.get(0).content);
                                    tvTime.setText(TimeFormatter.formatForCard(new Date(planeMapBean.msgList.get(0).created)));
                                    firstItemId = planeMapBean.msgList.get(0).user_id;
                                    headerView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Tapping your own message does nothing.
                                            if (firstItemId != ATMainActivity.sUserId) {
                                                showUserInfoDialog(String.valueOf(firstItemId));
                                            }
                                        }
                                    });
                                    // The header message is removed so the list starts with the
                                    // first reply and doesn't show it twice.
                                    planeMapBean.msgList.remove(0);
                                    adapter.setData(planeMapBean.msgList);
                                    setupMapWithUser(planeMapBean.notifyList);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }
    }

    private void setupMapWithUser(List<PlaneMapBean.NotifyListBean> notifyList) {
        for (PlaneMapBean.NotifyListBean notifyListBean : notifyList) {
            // Each marker gets its own label view, inflated with no parent because it is only
            // rendered into a bitmap for the icon.
            View view = getLayoutInflater().inflate(R.layout.view_plane_map_label, null);
            ((TextView) view.findViewById(R.id.tv_scene_name)).setText(notifyListBean.nickname);
            ImageView iv = view.findViewById(R.id.iv_scene_avatar);
            // The thread author's label gets the purple background, and the camera is centered on
            // their position.
            if(notifyListBean.user_id==user_id){
                ((ImageView) view.findViewById(R.id.iv_bg)).setImageResource(R.drawable.zfj_map_purplebg);
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Double.valueOf(notifyListBean.latitude), Double.valueOf(notifyListBean.longitude))));
            }
            // The anchor puts the point at the horizontal middle of the label and 7/9 of its
            // height down, so that spot sits on the coordinate.
            MarkerOptions markerOption = new MarkerOptions()
                    .anchor(0.5f, 7.0f / 9)
                    .position(new LatLng(Double.valueOf(notifyListBean.latitude), Double.valueOf(notifyListBean.longitude)));
            Marker marker = aMap.addMarker(markerOption);
            marker.setObject(notifyListBean.user_id);
            // The marker keeps the id as a String because onMarkerClick casts the object to String
            // and parses it.
            marker.setObject(String.valueOf(notifyListBean.user_id));
            // BitmapDescriptorFactory.fromView captures the view as drawn at that moment, so the
            // icon is set only once Glide has put the avatar into the label.
            Glide.with(this)
                    .load(notifyListBean.head_img)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            iv.setImageDrawable(resource);
                            marker.setIcon(BitmapDescriptorFactory.fromView(view));
                        }
                    });
        }
        // Runs after every marker is added so the camera fits all notified positions.
        zoomToSpan(notifyList);
    }

    /**
     * Does nothing when the map is missing or the list is null or empty; otherwise it fits the
     * bounds with 50px of padding.
     */
    public void zoomToSpan(List<PlaneMapBean.NotifyListBean> notifyList) {
        if (aMap != null) {
            if (notifyList != null && notifyList.size() > 0) {
                LatLngBounds bounds = getLatLngBounds(notifyList);
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            }
        }
    }

    /**
     * Grows a box over every entry; points (30, 120) and (31, 121) give a southwest corner of (30,
     * 120) and a northeast corner of (31, 121).
     */
    private LatLngBounds getLatLngBounds(List<PlaneMapBean.NotifyListBean> notifyList) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < notifyList.size(); i++) {
            LatLng p = new LatLng(Float.valueOf(notifyList.get(i).latitude),
                    Float.valueOf(notifyList.get(i).longitude));
            b.include(p);
        }
        return b.build();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // MapView has no lifecycle of its own, so each activity callback here is forwarded to it
        // after super.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // The object is the String id stored when the marker was created.
        String object = (String) marker.getObject();
        if (Integer.valueOf(object) != ATMainActivity.sUserId) {
            showUserInfoDialog(object);
        }
        // Returning false lets the map run its default marker-click handling as well.
        return false;
    }

    private void showUserInfoDialog(String object) {
        // The dialog loads the user's info by id and is set to show only the signature and the
        // reply action.
        ChatDialog chatDialog = new ChatDialog(this, false);
        chatDialog.getUserInfo(object);
        chatDialog.showDialog();
        chatDialog.hideIvAt();
        chatDialog.onlyShowUserSign(true);
        chatDialog.hideIvBlack();
        chatDialog.showReply();
        chatDialog.setOnSceneMessageClickListener(new OnSceneMessageClickListener() {
            @Override
            public void sendATMessage(int user_id, UserInfoBean.DataBean dataBean) {
                // If dataBean is null the dialog's reply does nothing and the activity stays open.
                if (dataBean != null) {
                    Intent intent = new Intent();
                    intent.putExtra("to_user_id", dataBean.getUser_id());
                    intent.putExtra("chat_id", chat_id);
                    intent.putExtra("head_img", dataBean.getHead_img());
                    // The caller gets the target user, this thread's chat_id and the avatar so it
                    // can continue the conversation.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void deleteContent(String content) {

            }
        });
    }


    class PlaneMapMsgAdapter extends RecyclerView.Adapter {
        /**
         * Holds the same list object that came from the response, minus the header message.
         */
        private List<PlaneMapBean.MsgListBean> data;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plane_replay, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            View indicator = holder.itemView.findViewById(R.id.indicator_v);
            final ImageView iv = holder.itemView.findViewById(R.id.image_iv);
            ((TextView) holder.itemView.findViewById(R.id.title_tv)).setText(data.get(position).nickname);
            ((TextView) holder.itemView.findViewById(R.id.content_tv)).setText(data.get(position).content);
            // Replies from the thread author get the purple_start indicator; all other replies get
            // yellow.
            indicator.setBackgroundColor(data.get(position).user_id == user_id ? getResources().getColor(R.color.purple_start) : Color.parseColor("#ffce26"));
            ((TextView) holder.itemView.findViewById(R.id.tv_time)).setText(TimeFormatter.formatForCard(new Date(data.get(position).created)));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time picks the row's user; this local user_id
                    // hides the activity field.
                    int user_id = data.get(position).user_id;
                    if (user_id != ATMainActivity.sUserId) {
                        showUserInfoDialog(String.valueOf(user_id));
                    }
                }
            });
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the image detail screen from this row's image view.
                    CheckPicDetailActivity.startWithAnimation(PlaneMapActivity.this, "", iv, 2);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports 0 until setData runs, so the empty list binds nothing before the response.
            return data == null ? 0 : data.size();
        }

        public void setData(List<PlaneMapBean.MsgListBean> listBean) {
            this.data = listBean;
            notifyDataSetChanged();
        }
    }

    private void setBackSkin(int themeid, int red_pack) {
        top_bg_ll.setBackgroundResource(getBackTopBg(themeid, red_pack));
        bottom_bg_v.setImageResource(getBackBottomBg(themeid, red_pack));
        bottomSheet.setBackgroundColor(getBackMainColor(themeid, red_pack));
        // The side decorations appear only for theme 0 with a red packet.
        if (red_pack == 1 && themeid == 0) {
            red_pack_right.setVisibility(View.VISIBLE);
            red_pack_left.setVisibility(View.VISIBLE);
        }
    }

    private int getBackTopBg(int themeid, int red_pack) {
        int top_bg = R.drawable.zfjbg01_top;
        // Without a red packet themes 0 to 2 have their own top image; with one, only themes 0 and
        // 1 do, and any other combination keeps zfjbg01_top.
        if (red_pack == 0) {
            switch (themeid) {
                case 0:
                    top_bg = R.drawable.zfjbg01_top;
                    break;
                case 1:
                    top_bg = R.drawable.zfjbg02_top;
                    break;
                case 2:
                    top_bg = R.drawable.zfjbg03_top;
                    break;
            }
        } else if (red_pack == 1) {
            switch (themeid) {
                case 0:
                    top_bg = R.drawable.zfjbghb01_top;
                    break;
                case 1:
                    top_bg = R.drawable.zfjbghb02_top;
                    break;
            }
        }
        return top_bg;
    }

    private int getBackBottomBg(int themeid, int red_pack) {
        int red_bottom = R.drawable.zfjbg01_botton;
        // Uses the same theme table as the top image, falling back to zfjbg01_botton.
        if (red_pack == 0) {
            switch (themeid) {
                case 0:
                    red_bottom = R.drawable.zfjbg01_botton;
                    break;
                case 1:
                    red_bottom = R.drawable.zfjbg02_botton;
                    break;
                case 2:
                    red_bottom = R.drawable.zfjbg03_botton;
                    break;
            }
        } else if (red_pack == 1) {
            switch (themeid) {
                case 0:
                    red_bottom = R.drawable.zfjbghb01_botton;
                    break;
                case 1:
                    red_bottom = R.drawable.zfjbghb02_botton;
                    break;
            }
        }
        return red_bottom;
    }
    /**
     * Any combination not listed, such as theme 2 with a red packet, falls back to white.
     */
    private int getBackMainColor(int themeid, int red_pack) {
        if (red_pack == 0) {
            if (themeid == 0) {
                return getResources().getColor(R.color.white);
            } else if (themeid == 1) {
                return getResources().getColor(R.color.plane_back_bg02);
            } else if (themeid == 2) {
                return getResources().getColor(R.color.plane_back_bg03);
            }
        } else if (red_pack == 1) {
            if (themeid == 0) {
                return getResources().getColor(R.color.plane_back_hbbg01);

            } else if (themeid == 1) {
                return getResources().getColor(R.color.plane_back_hbbg02);
            }
        }
        return getResources().getColor(R.color.white);
    }
}
