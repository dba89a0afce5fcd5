/*
 * Builds the in-scene message feed. Each row is styled text: a purple, clickable sender name, then
 * an announcement, an invitation line with the name placed inside the title, or plain content. A
 * time header appears on a row when more than three minutes separate it from the row before.
 * addData(item) appends one live message and scrolls to it, while addData(list) puts an older page
 * in front after dropping type 5 records. Row taps are routed by record type: announcements go to
 * the listener or a JSON jump, and invitations either show an expired dialog or write setup.json
 * and send a command to start the scene.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.jump.JumpHelper;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.module.bean.AnnounceListBean;
import com.quaveren.ata.ui.dialog.SingleButtonConfirmDialog;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.ATTimeUtils;
import com.quaveren.ata.utils.CustomLinkMovementMethod;
import com.quaveren.ata.utils.FileManager;
import com.quaveren.ata.utils.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InSceneNotifyAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept so addData can scroll the list to the newest row.
     */
    private RecyclerView recyclerView;
    private List<AnnounceListBean.DataBean.ListBean> data;
    private static final int INTERVAL_TIME = 180000; // 显示时间的时间间隔为3分钟
    /**
     * Optional view that addData makes visible once rows exist; nothing here hides it again.
     */
    private View controlView;
    private String sceneId;//场景id
    /**
     * Sent as sessionId in the command built when the user accepts an invitation.
     */
    private String tid;
    private OnNotifyClickListener onNotifyClickListener;
    public InSceneNotifyAdapter(Context context, RecyclerView recyclerView, String sceneId, String tid) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.sceneId = sceneId;
        this.tid = tid;
    }

    public void setControlView(View controlView) {
        this.controlView = controlView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new MyHolder(layoutInflater.inflate(R.layout.item_in_scene_notify, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        AnnounceListBean.DataBean.ListBean listBean = data.get(position);
        String nickname = listBean.getRecord().getNotify().getNickname();
        int user_id = listBean.getRecord().getNotify().getUser_id();
        String content = listBean.getRecord().getNotify().getContent();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(nickname);
        int color = getColor(myHolder.tvContent.getContext(), R.color.purple);
        // The colour span and the click span both cover [0, nickname.length), so the name turns
        // purple and a tap on it calls onClickUser with the sender's id. The movement method set
        // below dispatches that tap.
        ssb.setSpan(new ForegroundColorSpan(color), 0, nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        CustomClickableSpan customClickableSpan = new CustomClickableSpan(user_id);
        ssb.setSpan(customClickableSpan, 0, nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (listBean.getRecord().getType() == 1) {
            ssb.append("发布了公告：\n");
            ssb.append(content);
            // Shrinks only the announcement body. For example, with nickname "Ann" (3 chars), the
            // 6-char prefix and a 10-char body, the span covers 9 to 19.
            ssb.setSpan(new RelativeSizeSpan(0.83f), ssb.length() - content.length(), ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        } else if (listBean.getRecord().getType() == 9) {
            // The current user's own invitation shows the raw title with no clickable name. For
            // anyone else, setInviteSpan clears the nickname already appended and rebuilds the
            // text from the title.
            if (ATMainActivity.sUserId == listBean.getRecord().getNotify().getUser_id()) {
                ssb.append(listBean.getRecord().getNotify().getTitle());
            } else {
                setInviteSpan(ssb,listBean.getRecord().getNotify().getTitle(),nickname,user_id);
            }

        } else {
            ssb.append(content);
        }

        myHolder.tvContent.setText(ssb);
        myHolder.tvContent.setMovementMethod(CustomLinkMovementMethod.getInstance());
        // Holders are recycled, so rows that are not type 10 must clear the drawable explicitly,
        // or a previous type 10 row's icon would stay.
        if (listBean.getRecord().getType() == 10) {
            myHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arscene_xiaoxi_hbicon, 0);
        } else {
            myHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Row 0 always shows its time, and the short-circuit stops data.get(-1). Example: if the
        // previous row was created at 1,000,000 and this one at 1,200,000, the gap is 200,000,
        // which exceeds 180,000, so the time shows. At 1,100,000 it would be hidden.
        if (position == 0 || listBean.getCreated() - data.get(position - 1).getCreated() > INTERVAL_TIME) {
            myHolder.groupTime.setVisibility(View.VISIBLE);
            myHolder.tvTime.setText(formatTime(listBean.getCreated(), myHolder.tvTime.getContext()));
        } else {
            myHolder.groupTime.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces the builder's text with the title, putting nickname in place of the part from the
     * first '{' through the first '}'. Example: "{x} joined" with "Bo" becomes "Bo joined", with
     * spans at 0 to 2. The spans start at indexOfLeft1 because the copied prefix is exactly that
     * long. If either brace is missing, the title is shown unchanged and has no span.
     */
    private void setInviteSpan(SpannableStringBuilder ssb, String title, String nickname,int user_id) {
        ssb.clear();
        int indexOfLeft1 = title.indexOf('{');
        int indexOfRight1 = title.indexOf('}');
        if (indexOfLeft1 == -1 || indexOfRight1 == -1) {
            ssb.append(title);
        } else {
            ssb.append(title.substring(0, indexOfLeft1))
                    .append(nickname)
                    .append(title.substring(indexOfRight1 + 1));
            int color = getColor(context, R.color.purple);
            ssb.setSpan(new ForegroundColorSpan(color), indexOfLeft1, indexOfLeft1 + nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            CustomClickableSpan customClickableSpan = new CustomClickableSpan(user_id);
            ssb.setSpan(customClickableSpan, indexOfLeft1, indexOfLeft1 + nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        }
    }

    public int getColor(Context context, @ColorRes int id) {
        // Resolves a colour resource id through the given context's Resources.
        return context.getResources().getColor(id);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * 添加公屏一条数据
     */
    public void addData(AnnounceListBean.DataBean.ListBean listBean) {
        // The backing list is created lazily when the first live message arrives.
        if (null == data) {
            data = new ArrayList<>();
        }
        data.add(listBean);
        // The insert is announced at the new last index before scrolling, so the smooth scroll
        // targets a row the RecyclerView already knows about.
        notifyItemInserted(getItemCount() - 1);
        recyclerView.smoothScrollToPosition(getItemCount() - 1);
        if (controlView != null && controlView.getVisibility() != View.VISIBLE) {
            controlView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加到最前面
     */
    public void addData(List<AnnounceListBean.DataBean.ListBean> list) {
        if (null != list) {
            // Only the incoming page is filtered; rows already held are left as they are.
            filterList(list);
            if (null == data) {
                data = list;
            } else {
                // Appends the current rows after the incoming ones, so the older page ends up in
                // front. The adapter then uses the caller's list object as its own backing list.
                list.addAll(data);
                data = list;
            }
            notifyDataSetChanged();
            if (getItemCount() > 0) {
                // Jumps to the newest row without animation, since a whole page was just loaded.
                recyclerView.scrollToPosition(getItemCount() - 1);
                if (controlView != null && controlView.getVisibility() != View.VISIBLE) {
                    controlView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Removes type 5 records from the given list in place. The iterator's remove is used so the
     * list can be changed during the loop, which means the list must support removal.
     */
    private void filterList(List<AnnounceListBean.DataBean.ListBean> list) {
        Iterator<AnnounceListBean.DataBean.ListBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            AnnounceListBean.DataBean.ListBean next = iterator.next();
            if (next.getRecord().getType() == 5) {
                iterator.remove();
            }
        }

    }

    private String formatTime(long millisecond, Context context) {
        return ATTimeUtils.millisecond2Data(millisecond, context);
    }

    private class MyHolder extends RecyclerView.ViewHolder {
        private final TextView tvTime;
        private final TextView tvContent;
        private final Group groupTime;

        MyHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvContent = itemView.findViewById(R.id.tv_content);
            groupTime = itemView.findViewById(R.id.group_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onNotifyClickListener != null) {
                        AnnounceListBean.DataBean.ListBean listBean = data.get(getAdapterPosition());
                        int type = listBean.getRecord().getType();
                        if (type == 1) {
                            // Notify type 1 opens the announcement through the listener. Any other
                            // notify type parses its jump string as JSON for JumpHelper, and
                            // malformed JSON is only printed.
                            if (listBean.getRecord().getNotify().getType() == 1) {
                                onNotifyClickListener.onClickAnnouncement();
                            } else {
                                try {
                                    JumpHelper.handleJump(context,new JSONObject(listBean.getRecord().getNotify().getJump()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (type == 9) {
                            String extStr = listBean.getRecord().getNotify().getExt();
                            // An expired or unreadable invitation shows a one-button dialog, and
                            // its content is set after show().
                            if (checkGameOverDue(listBean.getRecord().getNotify().getExt())) { // 判断游戏是否过期
                                SingleButtonConfirmDialog singleButtonConfirmDialog = new SingleButtonConfirmDialog(context);
                                singleButtonConfirmDialog.show();
                                singleButtonConfirmDialog.setContent(context.getString(R.string.invited_over),context.getString(R.string.invited_over_content));
                            } else {
                                String setupFilePath;
                                try {
                                    // Deletes any old setup.json before writing the invitation's
                                    // ext string. It then sends the "base_k" command with the
                                    // scene id, tid as sessionId and setup=true. If a
                                    // JSONException occurs, it is printed and no command is sent.
                                    setupFilePath = FileManager.getSceneDir(sceneId) + "/setup.json";
                                    FileUtils.deleteFile(setupFilePath);
                                    FileUtils.writeFileFromString(setupFilePath,extStr,false);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("sceneId",sceneId);
                                    jsonObject.put("sessionId",tid);
                                    jsonObject.put("setup", true);
                                    CommandManager.getInstance(context).handlerCommand("base_k",jsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });

        }

    }
    private class CustomClickableSpan extends ClickableSpan{

        private int user_id;

        public CustomClickableSpan(int user_id) {
            this.user_id = user_id;
        }

        /**
         * Left empty so the span does not apply ClickableSpan's default link colour and underline;
         * the name keeps the purple from its ForegroundColorSpan.
         */
        @Override
        public void updateDrawState(TextPaint ds) {

        }

        @Override
        public void onClick(View widget) {
            if(onNotifyClickListener != null) {
                onNotifyClickListener.onClickUser(user_id);
            }
        }
    }
    /**
     * Reads properties[0].invite.expired from ext and compares it with the current time in
     * milliseconds. For example, expired 1,000 at time 2,000 returns true. Because overDue starts
     * as true, ext that fails to parse, or lacks any of these keys or the first array element,
     * also counts as expired.
     */
    private boolean checkGameOverDue(String ext) {
        boolean overDue = true;
        JSONArray properties;
        try {
            JSONObject jsonObject = new JSONObject(ext);
            properties = jsonObject.getJSONArray("properties");
            JSONObject invite = ((JSONObject) properties.get(0)).getJSONObject("invite");
            long expried = invite.getLong("expired");
            if (expried < System.currentTimeMillis()) {
                overDue = true;
            } else {
                overDue = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return overDue;
    }

    private void requestConfirmInvite(String id) {
        ((PostRequest) IRequest.post(context, ATConstants.CONFIRM_INVITE)
                .params("Id", id))
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String sourceBean) {
                        joinGame();
                    }
                });
    }

    private void joinGame() {

    }
    public void setOnNotifyClickListener(OnNotifyClickListener onNotifyClickListener) {
        this.onNotifyClickListener = onNotifyClickListener;
    }

    /**
     * onClickUser is fired from name spans and onClickAnnouncement from taps on announcement rows.
     */
    public interface OnNotifyClickListener {
        void onClickAnnouncement();
        void onClickLink(String jump, String title, boolean isLocal, int type);

        void onClickUser(int user_id);

    }
}
