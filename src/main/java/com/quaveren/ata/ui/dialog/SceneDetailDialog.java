/*
 * Shows one scene's details on top of BaseAvatarDialog: onCreate inflates the layout into the
 * inherited dialogParent container and keeps the views, and setData fills the title, brief, author
 * line, avatar and star rating from a ProfileBean, keeping the bean for later clicks. Confirm
 * dismisses and hands the bean to onDialogClick, the negative button logs an analytics event and
 * notifies the dismiss listener, and the home button opens the scene homepage by the bean's id.
 * setData writes to views made in onCreate, so the dialog has to be shown first, which setShow
 * does in that order.
 */
package com.quaveren.ata.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.ui.scene.SceneHomepageActivity;
import com.quaveren.ata.widget.RatingBar;
import com.umeng.analytics.MobclickAgent;

public class SceneDetailDialog extends BaseAvatarDialog {

    private TextView sceneTitle;
    private TextView sceneDetail;
    private RatingBar ratingBar;
    private TextView builder;
    private Button btnConfirm;
    private ProfileBean result;

    public SceneDetailDialog(@NonNull Context context) {
        this(context, R.style.Dialog);
    }

    private SceneDetailDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachToRoot is false, so the view is not added during inflation; the next line adds it
        // to the container the base class provides.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_start_scene, dialogParent, false);
        dialogParent.addView(view);
        sceneTitle = (TextView) view.findViewById(R.id.tv_scenario_title);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        sceneDetail = (TextView) view.findViewById(R.id.tv_scene_detail);
        builder = (TextView) view.findViewById(R.id.tv_scenario_builder);
        btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        showButton(true);
        // onClick first passes every click to the base class, then checks for this button.
        btnConfirm.setOnClickListener(this);
        setHomeBtnRes(R.drawable.xq_icon_normal);
    }

    /**
     * Needs onCreate to have run, or the text views are still null; result must be non-null
     * because every getter is called on it.
     */
    public void setData(ProfileBean result) {
        this.result = result;
        setAvatar(result.getIcon_url());
        builder.setText(getContext().getString(R.string.scenario_builder, result.getNickname()));
        sceneTitle.setText(result.getTitle());
        sceneDetail.setText(result.getBrief());
        // The score is scaled from 100 to five stars in double arithmetic, so 80 gives 80 / 100 *
        // 5 = 4.0 and 73 gives 3.65 with no truncation.
        double hot_score = result.getHot_score();
        // 按满分 5 分显示
        ratingBar.setStar((float) (hot_score / 100 * 5));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnConfirm) {
            // The dialog is dismissed before the listener runs, so the listener gets the bean kept
            // by setData after the dialog is already closing.
            dismiss();
            if (onDialogClick != null) onDialogClick.onConfirmClick(btnConfirm, result);
        } else if (v.getId() == R.id.negativeButton) {
            // The event is logged and the dismiss listener is told before the dialog closes.
            MobclickAgent.onEvent(getContext(), "close_synopsis");
            if (onSceneDetailDialogDismissListener != null) {
                onSceneDetailDialogDismissListener.onDismiss();
            }
            dismiss();
        }

    }

    /**
     * 显示 + 填充数据一起做
     *
     * @param result 数据 bean
     */
    public void setShow(ProfileBean result) {
        // Dialog.show() runs onCreate on the first show, so the views exist by the time setData
        // fills them.
        show();
        setData(result);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setAvatar(String url) {
        Glide.with(getContext()).load(url).error(R.drawable.cjtx160x160).into(atcAvatar);
    }

    @Override
    protected void onHomeBtnClick() {
        // Reads result, so it relies on setData having run before the home button can be pressed.
        SceneHomepageActivity.start(getContext(), String.valueOf(result.getId()), null);
    }

    public void setOnSceneDetailDialogDismissListener(OnSceneDetailDialogDismissListener onSceneDetailDialogDismissListener) {
        this.onSceneDetailDialogDismissListener = onSceneDetailDialogDismissListener;
    }

    private OnSceneDetailDialogDismissListener onSceneDetailDialogDismissListener;

    public interface OnSceneDetailDialogDismissListener {
        void onDismiss();
    }
}
