/*
 * Shows incoming friend requests in a ListView, with avatar, nickname, greeting and a status
 * CheckBox for each. When the status CheckBox is clicked, agreeFriendRequest posts the request Id.
 * On errno 0 it sets the local status to 1, redraws the list and posts EventFriendListChange on
 * the default EventBus. Clicking a row opens that requester's HomepageActivity. An
 * AddFriendsDialog is built once with a listener that agrees the request stored in the `listBean`
 * field. getUserInfo fills that dialog with a user's profile from the server.
 */
package com.quaveren.ata.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventFriendListChange;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.listener.OnPlaneMessageListener;
import com.quaveren.ata.module.bean.FriendRequestBean;
import com.quaveren.ata.module.bean.PlaneBean;
import com.quaveren.ata.ui.dialog.AddFriendsDialog;
import com.quaveren.ata.ui.user.HomepageActivity;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.widget.ATCircleImageView;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestAdapter extends BaseAdapter {

    private List<FriendRequestBean.DataBean.ListBean> data;
    private Context mContext;
    /**
     * Overwritten on every getView call, so it holds the row most recently bound, which is not
     * tied to any click.
     */
    private FriendRequestBean.DataBean.ListBean listBean;
    private final AddFriendsDialog addFriendsDialog;
    /**
     * This is initialised before the constructor body runs, so it is non-null when it is handed to
     * AddFriendsDialog. replyPanel does nothing here.
     */
    private OnPlaneMessageListener listener = new OnPlaneMessageListener() {
        @Override
        public void onViewClicked(View v) {
            agreeFriendRequest(listBean);
        }

        @Override
        public void replyPanel(View v, String text, String shotView, String key) {

        }
    };

    public void setData(List<FriendRequestBean.DataBean.ListBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public FriendRequestAdapter(Activity context) {
        mContext = context;
        addFriendsDialog = new AddFriendsDialog(context, listener);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the item id, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row view is inflated only when the ListView has none to reuse. Its ViewHolder is kept
        // in the view's tag so that recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_new_friend, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // `holder` is assigned in two branches and so is not effectively final. This final copy
        // lets the anonymous click listener capture it.
        final ViewHolder holder1 = holder;
        final FriendRequestBean.DataBean.ListBean listBean = data.get(position);
        GlideImageLoader.loadImage(mContext, listBean.getRequest().getHead_img(), holder.atAvatar);
        this.listBean = listBean;
        holder.tvFriendName.setText(listBean.getRequest().getNickname());
        holder.tvGreet.setText(listBean.getRequest().getGreet());
        // Status 0 gives an unchecked, enabled box labelled add_friend. Status 1 gives a checked,
        // disabled box labelled contacts_invited. Any other value gives an unchecked, disabled box
        // labelled add_friend.
        holder.friendStatus.setChecked(listBean.getRequest().getStatus() == 1);
        holder.friendStatus.setEnabled(listBean.getRequest().getStatus() == 0);
        holder.friendStatus.setText(listBean.getRequest().getStatus() == 1 ? R.string.contacts_invited: R.string.add_friend);
        holder.friendStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status here is still the value from before the request, so the label does
                // not change yet. It switches only when the server reply sets status 1 and the
                // list redraws.
                holder1.friendStatus.setText(listBean.getRequest().getStatus() == 1 ? R.string.contacts_invited: R.string.add_friend);
                agreeFriendRequest(listBean);
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomepageActivity.start(mContext, String.valueOf(listBean.getRequest().getUser_id()));
            }
        });
        return convertView;
    }

    /**
     * Posts user_id to the user-info endpoint with the default cache mode. On errno 0 it builds a
     * PlaneBean from the "data" object and passes it to the dialog. A reply that is not JSON is
     * only logged.
     */
    private void getUserInfo(String userId) {

        AbstractResponse<String> abstractResponse = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        PlaneBean planeBean = new PlaneBean();
                        planeBean.setHead_img(optJSONObject.optString("head_img"));
                        planeBean.setSignature(optJSONObject.optString("signature"));
                        planeBean.setSex(optJSONObject.optString("sex"));
                        // The server's "user_id" goes into fmsg_id, while the bean's user_id comes
                        // from "Id" just below.
                        planeBean.setFmsg_id(optJSONObject.optString("user_id"));
                        planeBean.setLevel(optJSONObject.optInt("level"));
                        planeBean.setNickname(optJSONObject.optString("nickname"));
                        // optInt returns 0 when "Id" is absent, so a missing field becomes the
                        // string "0".
                        planeBean.setUser_id(String.valueOf(optJSONObject.optInt("Id")));
                        planeBean.setScore(String.valueOf(optJSONObject.optInt("score")));
                        addFriendsDialog.setUserData(planeBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        PostRequest post = IRequest.post(mContext, ATConstants.getUserInfo);
        // The casts bring each chained call's result back to PostRequest so the next setter can be
        // called.
        PostRequest postRequest = (PostRequest) ((PostRequest) post.params("user_id", userId))
                .cacheMode(CacheMode.DEFAULT);
        postRequest.execute(abstractResponse);
    }

    class ViewHolder {
        private final ATCircleImageView atAvatar;
        private View rootView;
        private TextView tvFriendName;
        private TextView tvGreet;
        private CheckBox friendStatus;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            atAvatar = rootView.findViewById(R.id.at_avatar);
            tvFriendName = rootView.findViewById(R.id.tv_friend_name);
            tvGreet = rootView.findViewById(R.id.tv_greet);
            friendStatus = rootView.findViewById(R.id.friend_status);
        }
    }

    /**
     * Posts the request's Id with a loading indicator shown. Only errno 0 changes anything: status
     * becomes 1, so after the redraw the row shows as invited and its box is disabled. Any other
     * errno, a parse error or a failed request leaves the row as it was.
     */
    private void agreeFriendRequest(final FriendRequestBean.DataBean.ListBean listData) {
        PostRequest post = IRequest.post(mContext, ATConstants.AGREE_FRIEND_REQUEST);
        PostRequest postRequest = (PostRequest) ((PostRequest) post.params("Id", listData.getId())).loading(true);
        postRequest.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        // The "data" value is read and discarded.
                        jsonObject.optString("data");
                        listData.getRequest().setStatus(1);
                        notifyDataSetChanged();
                        // Other subscribers hear about the change, for example so the friend list
                        // can be reloaded.
                        EventBus.getDefault().post(new EventFriendListChange());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        });
    }

}
