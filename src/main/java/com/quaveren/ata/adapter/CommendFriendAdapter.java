/*
 * Fills a ListView with recommended friends, reusing row views through a holder stored in each
 * view's tag. Each row shows an avatar, nickname and signature, opens that user's homepage on tap,
 * and has a checkbox whose state lives in a set of user ids rather than in the view, so a recycled
 * row does not carry another user's check. A private helper fetches a user's profile by id and,
 * when errno is zero, hands it to the dialog built in the constructor.
 */
package com.quaveren.ata.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.module.bean.PlaneBean;
import com.quaveren.ata.module.bean.RecommendBean;
import com.quaveren.ata.ui.dialog.AddFriendsDialog;
import com.quaveren.ata.ui.user.HomepageActivity;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.widget.ATCircleImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CommendFriendAdapter extends BaseAdapter {
    private Context mContext;
    private List<RecommendBean.DataBean.ListBean> data;
    /**
     * Built once per adapter with a null second argument; getUserInfo fills it with the fetched
     * profile.
     */
    private final AddFriendsDialog addFriendsDialog;
    /**
     * String user ids of the checked rows; the set is kept apart from the views and is not cleared
     * by setData.
     */
    private final Set<String> checkedUserIds = new HashSet<>();

    public void setData(List<RecommendBean.DataBean.ListBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public CommendFriendAdapter(Activity context) {
        mContext = context;
        addFriendsDialog = new AddFriendsDialog(context, null);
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
        // Row ids are just the positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // With a null root, the layout parameters from the item's root in XML are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_new_friend, null, false);
            holder = new ViewHolder(convertView);
            // The holder is kept in the tag, so a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RecommendBean.DataBean.ListBean listBean = data.get(position);
        GlideImageLoader.loadImage(mContext, listBean.getHead_img(), holder.atAvatar);
        holder.tvFriendName.setText(listBean.getNickname());
        holder.tvGreet.setText(listBean.getSignature());
        // The checkbox state is kept per user, so a recycled view shows this row's own state.
        final String userKey = String.valueOf(listBean.getUser_id());
        // The old listener is removed first; otherwise setChecked below would fire it and change
        // the set for the user this view showed before.
        holder.friendStatus.setOnCheckedChangeListener(null);
        holder.friendStatus.setChecked(checkedUserIds.contains(userKey));
        // The label is picked from the state at bind time: the invited text when checked, the
        // add-friend text otherwise.
        holder.friendStatus.setText(holder.friendStatus.isChecked() ? R.string.contacts_invited : R.string.add_friend);
        holder.friendStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // A set holds each id once, so checking twice adds no duplicate.
                    checkedUserIds.add(userKey);
                } else {
                    checkedUserIds.remove(userKey);
                }
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listBean is captured at each bind, so the tap opens the user that this view
                // shows now.
                HomepageActivity.start(mContext, String.valueOf(listBean.getUser_id()));
            }
        });
        return convertView;
    }

    private void getUserInfo(String user_id) {
        AbstractResponse<String> stringIResponse = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt gives 0 when errno is missing, so a reply without it counts as
                    // success.
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        PlaneBean planeBean = new PlaneBean();
                        planeBean.setHead_img(data.optString("head_img"));
                        planeBean.setSignature(data.optString("signature"));
                        planeBean.setSex(data.optString("sex"));
                        // Fmsg_id takes the reply's user_id string, while User_id below comes from
                        // the integer Id field.
                        planeBean.setFmsg_id(data.optString("user_id"));
                        planeBean.setLevel(data.optInt("level"));
                        planeBean.setNickname(data.optString("nickname"));
                        planeBean.setUser_id(String.valueOf(data.optInt("Id")));
                        planeBean.setScore(String.valueOf(data.optInt("score")));
                        addFriendsDialog.setUserData(planeBean);
                    }

                } catch (JSONException e) {
                    // A reply that is not valid JSON ends here with a printed stack trace and no
                    // dialog update.
                    e.printStackTrace();
                }
            }
        };
        // The reply comes back through stringIResponse's onSuccess, which parses it and passes the
        // profile to the dialog.
        IRequest.post(mContext, ATConstants.getUserInfo)
                .params("user_id", user_id).execute(stringIResponse);
    }

    class ViewHolder {

        private View rootView;
        private final ATCircleImageView atAvatar;
        private TextView tvFriendName;
        private TextView tvGreet;
        private CheckBox friendStatus;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            atAvatar = (ATCircleImageView) rootView.findViewById(R.id.at_avatar);
            tvFriendName = (TextView) rootView.findViewById(R.id.tv_friend_name);
            tvGreet = (TextView) rootView.findViewById(R.id.tv_greet);
            friendStatus = (CheckBox) rootView.findViewById(R.id.friend_status);

        }
    }

}
