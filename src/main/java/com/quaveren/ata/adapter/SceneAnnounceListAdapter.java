/*
 * Shows a scene's announcement feed in a RecyclerView, binding each record to one shared row
 * layout whose title, content, image and link views are shown or hidden by record type and, for
 * record type 1, by notify type. A single placeholder row stands in while no list has been set.
 * Taps on rows, links and nicknames lead either to handleJump, which passes the record's jump JSON
 * to JumpHelper (sometimes after a confirm-invite POST), or to the OnNickNameClickListener with
 * the user id. Paging appends through addData and prepends older pages through addDataBefore,
 * which scrolls to the join between old and new items.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.jump.JumpHelper;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.module.bean.AnnounceListBean;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.module.bean.SceneDetailBean;
import com.quaveren.ata.ui.dialog.SingleButtonConfirmDialog;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.ATTimeUtils;
import com.quaveren.ata.utils.FileManager;
import com.quaveren.ata.utils.FileUtils;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.utils.SPUtils;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneAnnounceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View type for the placeholder row. -1 keeps it apart from 0, the only view type used for
     * announcement rows.
     */
    private static int EMPTY_TYPE = -1;
    private OnItemClickListener listener;
    private Context mContext;
    private final LayoutInflater inflater;
    /**
     * Backing list. It stays null until setData, addData or addDataBefore supplies items, and
     * getItemCount reports one placeholder row while it is null.
     */
    private List<AnnounceListBean.DataBean.ListBean> data;
    /**
     * Used to build the setup.json path for invite rows and to test or request the current scene
     * in getSceneDetail.
     */
    private String sceneId;
    /**
     * Sent as sessionId in the scene command built by getSceneDetail.
     */
    private String tid;
    private OnNickNameClickListener mOnNickNameClickListener;


    /**
     * The nickname listener may be null; CustomClickableSpan then ignores nickname taps.
     */
    public SceneAnnounceListAdapter(Context context,String sceneId, String tid,OnNickNameClickListener onNickNameClickListener) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        this.sceneId = sceneId;
        this.tid = tid;
        this.mOnNickNameClickListener=onNickNameClickListener;
    }

    /**
     * Inflates the empty layout for EMPTY_TYPE and the announcement row for view type 0.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == EMPTY_TYPE) {
            viewHolder = new EmptyViewHolder(inflater.inflate(R.layout.nomal_empty_layout, parent, false));
        } else if (viewType == 0) {
            viewHolder = new ViewHolder(inflater.inflate(R.layout.item_scene_notify, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only announcement rows are bound; the placeholder row keeps its inflated layout
        // unchanged.
        if (!(holder instanceof EmptyViewHolder) && holder instanceof ViewHolder) {
            final AnnounceListBean.DataBean.ListBean listBean = data.get(position);
            // Built fresh on each bind and filled only by the branches that show a nickname span.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // Record type 5 shows the nickname plus content, with a link view. Each branch sets
            // the visibility of the views and the click listeners it uses, because a recycled
            // holder keeps whatever state its previous row left on it.
            if (listBean.getRecord().getType() == 5) {
                ((ViewHolder) holder).itemView.setOnClickListener(null);
                ((ViewHolder) holder).tvAnnounceLink.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).tvAnnounceContent.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).ivAnnounceInset.setVisibility(View.GONE);
                ((ViewHolder) holder).tvAnnounceTitle.setVisibility(View.GONE);
                ((ViewHolder) holder).tvAnnounceLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With status 0 the confirm-invite POST goes first, and the jump runs only
                        // from its success callback. Any other status jumps at once.
                        if (listBean.getRecord().getNotify().getStatus() == 0) {
                            requestConfirmInvite(listBean.getId(), listBean.getRecord().getNotify().getJump());
                        } else {
                            handleJump(listBean.getRecord().getNotify().getJump());
                        }
                    }
                });

                String nickName = listBean.getRecord().getNotify().getNickname();
                // The color span covers the first nickname.length() characters, which is exactly
                // the nickname because it is appended first. setSpan returns void, so the chain
                // ends here and the click span needs its own statement.
                ssb.append(nickName)
                        .append(" ")
                        .append(listBean.getRecord().getNotify().getContent())
                        .setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.purple_start)), 0, nickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // The click span only receives taps because LinkMovementMethod is set on the
                // content view.
                ssb.setSpan(new CustomClickableSpan(String.valueOf(listBean.getRecord().getNotify().getUser_id())), 0, nickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ((ViewHolder) holder).tvAnnounceContent.setMovementMethod(LinkMovementMethod.getInstance());
                ((ViewHolder) holder).tvAnnounceContent.setText(ssb);

            } else if (listBean.getRecord().getType() == 1) {

                // Within record type 1, notify type chooses the layout. Type 1 is plain text with
                // no click. Type 2 shows the display title with a fixed prompt and a row click.
                // Type 3 shows title, content and theme image with a row click. Other notify types
                // leave the views as the recycled holder had them.
                if (listBean.getRecord().getNotify().getType() == 1) {
                    //纯文本，不可点击
                    ((ViewHolder) holder).tvAnnounceTitle.setVisibility(View.GONE);
                    ((ViewHolder) holder).tvAnnounceContent.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).ivAnnounceInset.setVisibility(View.GONE);
                    ((ViewHolder) holder).tvAnnounceLink.setVisibility(View.GONE);
                    ((ViewHolder) holder).itemView.setOnClickListener(null);
                    ((ViewHolder) holder).tvAnnounceContent.setText(listBean.getRecord().getNotify().getContent());
                } else if (listBean.getRecord().getNotify().getType() == 2) {
                    //标题加点击跳转
                    ((ViewHolder) holder).tvAnnounceTitle.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).tvAnnounceContent.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).ivAnnounceInset.setVisibility(View.GONE);
                    ((ViewHolder) holder).tvAnnounceLink.setVisibility(View.GONE);
                    ((ViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleJump(listBean.getRecord().getNotify().getJump());

                        }
                    });
                    ((ViewHolder) holder).tvAnnounceTitle.setText(listBean.getRecord().getNotify().getDisplay_title());
                    ((ViewHolder) holder).tvAnnounceContent.setText("点击查看详情");
                } else if (listBean.getRecord().getNotify().getType() == 3) {
                    //富文本公告 图片 和一个文本
                    ((ViewHolder) holder).tvAnnounceTitle.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).tvAnnounceContent.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).ivAnnounceInset.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).tvAnnounceLink.setVisibility(View.GONE);
                    ((ViewHolder) holder).tvAnnounceTitle.setText(listBean.getRecord().getNotify().getTitle());
                    ((ViewHolder) holder).tvAnnounceContent.setText(listBean.getRecord().getNotify().getContent());
                    // Glide loads the theme image asynchronously into the inset view.
                    GlideImageLoader.loadImage(mContext, listBean.getRecord().getNotify().getTheme_url(), ((ViewHolder) holder).ivAnnounceInset);
                    ((ViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleJump(listBean.getRecord().getNotify().getJump());

                        }
                    });

                    ((ViewHolder) holder).tvAnnounceLink.setVisibility(View.GONE);
                }


            } else if (listBean.getRecord().getType() == 9) {
                //邀请其他用户
                ((ViewHolder) holder).tvAnnounceTitle.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).tvAnnounceContent.setVisibility(View.GONE);
                ((ViewHolder) holder).ivAnnounceInset.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).tvAnnounceLink.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).tvAnnounceLink.setOnClickListener(null);
                ((ViewHolder) holder).tvAnnounceLink.setClickable(false);

                // Visibility is already set here, but on a null notify the method returns before
                // any text, row listener or time is bound.
                if (listBean.getRecord().getNotify() == null) {
                    return;
                }
                String nickname = listBean.getRecord().getNotify().getNickname();
                int user_id = listBean.getRecord().getNotify().getUser_id();
                ssb.append(nickname);
                // The nickname placed at the start of ssb is kept only in the own-user case,
                // because setInviteSpan clears ssb and rebuilds it.
                ssb.setSpan(new ForegroundColorSpan(getColor(mContext, R.color.purple)), 0, nickname.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new CustomClickableSpan(""+user_id), 0, nickname.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // When the notify's user_id equals the static ATMainActivity.sUserId, the title is
                // appended directly after the nickname. Otherwise the nickname is substituted into
                // the title's {} placeholder.
                if (ATMainActivity.sUserId == listBean.getRecord().getNotify().getUser_id()) {
                    ssb.append(listBean.getRecord().getNotify().getTitle());
                } else {
                    setInviteSpan(ssb, listBean.getRecord().getNotify().getTitle(), nickname,user_id);
                }
                ((ViewHolder) holder).tvAnnounceTitle.setText(ssb);

                GlideImageLoader.loadImage(mContext, listBean.getRecord().getNotify().getTheme_url(), ((ViewHolder) holder).ivAnnounceInset);
                ((ViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String extStr = listBean.getRecord().getNotify().getExt();
                        // checkGameOverDue also returns true when ext cannot be parsed, so such
                        // invites show the "invite over" dialog instead of jumping.
                        if (checkGameOverDue(listBean.getRecord().getNotify().getExt())) {
                            SingleButtonConfirmDialog singleButtonConfirmDialog = new SingleButtonConfirmDialog(mContext);
                            singleButtonConfirmDialog.show();
                            singleButtonConfirmDialog.setContent(mContext.getString(R.string.invited_over), mContext.getString(R.string.invited_over_content));

                        } else {
                            // The invite's ext JSON overwrites the scene's setup.json: the file is
                            // deleted, then written without append, before either the confirm POST
                            // or the jump runs.
                            String setupFilePath = FileManager.getSceneDir(sceneId) + "/setup.json";
                            FileUtils.deleteFile(setupFilePath);
                            FileUtils.writeFileFromString(setupFilePath, extStr, false);
                            if (listBean.getRecord().getNotify().getStatus() == 0) {
                                requestConfirmInvite(listBean.getId(),listBean.getRecord().getNotify().getJump());
                            }else{
                                handleJump(listBean.getRecord().getNotify().getJump());
                            }
                        }

                    }
                });
                ((ViewHolder)holder).tvAnnounceTitle.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                ((ViewHolder) holder).tvAnnounceLink.setVisibility(View.GONE);
                ((ViewHolder) holder).ivAnnounceInset.setVisibility(View.GONE);
                ((ViewHolder) holder).tvAnnounceTitle.setVisibility(View.GONE);
                ((ViewHolder) holder).tvAnnounceLink.setOnClickListener(null);
                ((ViewHolder) holder).tvAnnounceContent.setVisibility(View.VISIBLE);
                // Any other record type shows the nickname followed by content, like type 5 but
                // with no link view and no row click.
                String nickName = listBean.getRecord().getNotify().getNickname();
                ssb.append(nickName)
                        .append(" ")
                        .append(listBean.getRecord().getNotify().getContent())
                        .setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.purple_start)), 0, nickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new CustomClickableSpan(String.valueOf(listBean.getRecord().getNotify().getUser_id())), 0, nickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                ((ViewHolder) holder).tvAnnounceContent.setText(ssb);
                ((ViewHolder) holder).tvAnnounceContent.setMovementMethod(LinkMovementMethod.getInstance());
            }

            ((ViewHolder) holder).tvTime.setText(ATTimeUtils.millisecond2Data(listBean.getCreated(), mContext));
        }
    }

    /**
     * Parses the jump string as a JSON object and hands it to JumpHelper. A malformed string is
     * only logged, and no jump happens.
     */
    private void handleJump(String jump) {
        try {
            JumpHelper.handleJump(mContext,new JSONObject(jump));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads ext.properties[0].invite.expired as epoch milliseconds and reports overdue when it is
     * earlier than now. For example, expired equal to currentTimeMillis gives false, while one
     * millisecond earlier gives true. The result starts as true, so bad JSON, a missing key or an
     * empty properties array also counts as overdue.
     */
    private boolean checkGameOverDue(String ext){
        boolean result = true;
        try {
            JSONObject jsonObject = new JSONObject(ext);
            JSONArray properties = jsonObject.getJSONArray("properties");

            JSONObject obj = (JSONObject)properties.get(0);
            long expried= obj.getJSONObject("invite").getLong("expired");
            if (expried >= System.currentTimeMillis()){
                result = false;
            }else{
                result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * POSTs the announcement id as "Id" to the confirm-invite endpoint. The jump is made only from
     * onSuccess, not on failure.
     */
    private void requestConfirmInvite(String id, final String jump) {
        PostRequest postRequest = IRequest.post(mContext, ATConstants.CONFIRM_INVITE)
                .params("Id",id);
        postRequest.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                handleJump(jump);
            }
        });
    }

    /**
     * Opens ATAnnounceActivity with the display title and target URL. When need_auth is 1, the
     * token and uin stored in the userInfo preferences are appended to the target as query
     * parameters.
     */
    private void startWebView(AnnounceListBean.DataBean.ListBean listBean) {
        Intent intent = new Intent();
        intent.setClass(mContext, ATAnnounceActivity.class);
        String url ;
        intent.putExtra("web_title", listBean.getRecord().getNotify().getDisplay_title());
        if (listBean.getRecord().getNotify().getNeed_auth() == 1) {
            SPUtils userInfoSP = new SPUtils(MyApplication.getInstance(), "userInfo");
            String token = userInfoSP.getString("token");
            String uin = userInfoSP.getString("uin");
            url = listBean.getRecord().getNotify().getTarget() + "?token=" + token + "&uin=" + uin +"&appid=YOUR_APP_ID";
        }else{
            url = listBean.getRecord().getNotify().getTarget();
        }
        intent.putExtra("web_url",url);
        mContext.startActivity(intent);
    }

    /**
     * If this adapter's scene is already the current one, sends a base_k command with sceneId,
     * sessionId and setup true, then switches to the scene screen. Otherwise it fetches the scene
     * detail and opens ATMainActivity with its profile, showing a toast if the request fails.
     */
    private void getSceneDetail() {
        if (inScene()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sceneId", sceneId);
                jsonObject.put("sessionId", tid);
                jsonObject.put("setup", true);
                CommandManager.getInstance(mContext).handlerCommand("base_k", jsonObject.toString());
                JumpHelper.goScene(mContext);//切到场景界面
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {

            PostRequest postRequest = IRequest.post(mContext, ATConstants.getSceneDetail)
                    .params("scene_id", sceneId).cacheMode(CacheMode.DEFAULT);
            postRequest.execute(new AbstractResponse<SceneDetailBean>() {
                @Override
                public void onSuccess(SceneDetailBean result) {
                    enterScene(result.getData().getProfile());
                }

                @Override
                public void onFailed() {
                    Toast.makeText(mContext, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Compares as strings, because sceneId is held as a String while the current scene's id goes
     * through String.valueOf. A null currentScene counts as not in the scene.
     */
    private boolean inScene() {
        return ATMainActivity.currentScene != null && String.valueOf(ATMainActivity.currentScene.getId()).equals(sceneId);
    }

    /**
     * Hands the fetched profile to ATMainActivity as a Parcelable inside a Bundle, together with
     * the intent_type_key value.
     */
    private void enterScene(ProfileBean profileBean) {
        Intent intent = new Intent();
        intent.setClass(mContext, ATMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("intent_type_key", 1001);
        bundle.putParcelable("private_scene_info", profileBean);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Appends one item. When the list was null, the placeholder row is being replaced, so the
     * whole set is refreshed. Otherwise only the new last position is announced; for example, with
     * 3 items the new one lands at index 3 and notifyItemInserted(3) is sent.
     */
    public void addData(AnnounceListBean.DataBean.ListBean data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
            this.data.add(data);
            notifyDataSetChanged();
        } else {
            this.data.add(data);
            notifyItemInserted(this.data.size() - 1);
        }
    }

    @Override
    public int getItemCount() {
        // While data is null, one placeholder row is shown; an empty list gives zero rows.
        return data == null ? 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Every announcement row shares one view type; only a null or empty list yields the
        // placeholder type.
        return data == null || data.size() == 0 ? EMPTY_TYPE : 0;
    }

    /**
     * Stores the given list reference itself rather than a copy, and refreshes all rows.
     */
    public void setData(List<AnnounceListBean.DataBean.ListBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }


    /**
     * Prepends an older page: the existing items are appended to the incoming list, which then
     * becomes the backing list, so the caller's list is modified. Scrolling then puts the last
     * prepended item at the top. For example, 20 new items ahead of 15 old gives 35 rows and
     * scrolls to position 19; with one or zero new items it scrolls to 0.
     */
    public void addDataBefore(List<AnnounceListBean.DataBean.ListBean> data, LinearLayoutManager ll) {
        int lastPos = data == null ? 0 : data.size();
        if (this.data != null) {
            data.addAll(this.data);
        }
        this.data = data;
        notifyDataSetChanged();
        ll.scrollToPositionWithOffset(lastPos - 1 > 0 ? lastPos - 1 : 0, 0);
    }

    public void setOnItemClickListener() {
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the five views of the announcement row, whose visibility onBindViewHolder switches per
     * record type.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTime;
        private final TextView tvAnnounceTitle;
        private final TextView tvAnnounceContent;
        private final TextView tvAnnounceLink;
        private final ImageView ivAnnounceInset;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvAnnounceTitle = (TextView) itemView.findViewById(R.id.tv_announce_title);
            tvAnnounceContent = (TextView) itemView.findViewById(R.id.tv_announce_content);
            tvAnnounceLink = (TextView) itemView.findViewById(R.id.tv_announce_link);
            ivAnnounceInset = (ImageView) itemView.findViewById(R.id.iv_announce_inset);

        }
    }

    /**
     * Nickname tap target that carries the user id as a string and passes it to showUserinfo when
     * a listener was given.
     */
    private class CustomClickableSpan extends ClickableSpan{
        private String userId;

        public CustomClickableSpan(String userId) {
            this.userId = userId;
        }

        /**
         * Overrides without calling super, so the text keeps the color of the ForegroundColorSpan
         * on the same range and is drawn without an underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (mOnNickNameClickListener != null){
                mOnNickNameClickListener.showUserinfo(userId);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position, View view);
    }


    /**
     * 获取颜色资源对应的颜色值
     **/
    public int getColor(Context context, @ColorRes int id) {

        return context.getResources().getColor(id);

    }

    //用昵称替换标题中 {} 之间的内容，并给昵称加颜色和点击
    private void setInviteSpan(SpannableStringBuilder ssb, String title, String nickname,int user_id) {

        // Drops the nickname the caller already put in ssb, so the result holds only the rebuilt
        // title.
        ssb.clear();
        // Only the first { and the first } are used. Span offsets reuse start because str1 is
        // exactly the title before the brace. For example, title "{n} invited you" with nickname
        // "Ann" gives start 0 and end 2, producing "Ann invited you" with spans over 0..3.
        int start = title.indexOf('{');
        int end = title.indexOf('}');

        if (start != -1 && end != -1) {
            String str1 = title.substring(0, start);
            String str3 = title.substring(end + 1);
            ssb.append(str1).append(nickname).append(str3);
            ssb.setSpan(new ForegroundColorSpan(getColor(mContext, R.color.purple)), start, start + nickname.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new CustomClickableSpan(""+user_id), start, start + nickname.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            // Without both braces, the title is shown as is with no nickname span.
            ssb.append(title);
        }

    }

    /**
     * Receives, as a string, the user id behind a tapped nickname.
     */
    public interface OnNickNameClickListener{
       void showUserinfo(String userid);
    }
}
