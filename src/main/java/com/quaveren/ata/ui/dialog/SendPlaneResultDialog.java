/*
 * Shows a result screen with a title, a formatted message, a tip and up to three receiver slots,
 * each an avatar and a nickname. Call setData before the view is created, because onCreateView
 * passes the stored bean to setupView once the views are bound. showResult hides the holder_flying
 * placeholder after the view exists. The close icon only dismisses, while the detail button hands
 * the bean to the registered OnClickListener and then dismisses. onActivityCreated blocks
 * outside-touch cancel and keeps the window's navigation bar hidden.
 */
package com.quaveren.ata.ui.dialog;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.SendPlaneResultBean;
import com.quaveren.ata.utils.FormatHelper;
import com.quaveren.ata.widget.ATCircleImageView;

public class SendPlaneResultDialog extends DialogFragment implements View.OnClickListener {

    private View closeIcon;
    private ATCircleImageView ivAvatar1;
    private ATCircleImageView ivAvatar2;
    private ATCircleImageView ivAvatar3;
    private View moreIcon;
    private TextView tvName1;
    private TextView tvName2;
    private TextView tvName3;
    private OnClickListener onClickListener;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvTip;
    /**
     * Set through setData. setupView reads receivers_count from its argument, but setCommonView
     * and setUser1 to setUser3 read text and receivers from this field, so the two must be the
     * same bean.
     */
    private SendPlaneResultBean data;
    private View btnDetail;
    private View holderFlying;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Dialog_transparent_noInputMethod);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_send_plane_result, container, false);
        closeIcon = view.findViewById(R.id.close);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        ivAvatar1 = (ATCircleImageView) view.findViewById(R.id.iv_avatar1);
        ivAvatar2 = (ATCircleImageView) view.findViewById(R.id.iv_avatar2);
        ivAvatar3 = (ATCircleImageView) view.findViewById(R.id.iv_avatar3);
        tvName1 = (TextView) view.findViewById(R.id.tv_name1);
        tvName2 = (TextView) view.findViewById(R.id.tv_name2);
        tvName3 = (TextView) view.findViewById(R.id.tv_name3);
        moreIcon = view.findViewById(R.id.iv_more);
        btnDetail = view.findViewById(R.id.btn_detail);
        closeIcon.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
        holderFlying = view.findViewById(R.id.holder_flying);
        setupView(data);
        return view;
    }

    /**
     * Runs from onCreateView, so the views are bound by then. A null bean leaves the layout as
     * inflated.
     */
    public void setupView(SendPlaneResultBean data) {
        if (data != null) {
            setCommonView();
            // fall through on purpose: fewer receivers hide more slots
            switch (data.data.receivers_count) {
                // Trace for receivers_count 1: entry at case 1 runs hideUser2, hideUser3 and hides
                // moreIcon. For 0, all three slots and the icon are hidden. Counts above 3, or
                // negative, match no case, so every slot and the more icon stay visible.
                case 0:
                    hideUser1();
                case 1:
                    hideUser2();
                case 2:
                    hideUser3();
                case 3:
                    moreIcon.setVisibility(View.GONE);
                    break;
            }
            // The default branch also covers counts of 3 and above and reads indices 0 to 2, so
            // receivers must hold at least as many entries as the slots filled. A count of 0
            // returns before any receiver is read.
            switch (data.data.receivers_count) {
                case 0:
                    return;
                case 1:
                    setUser1();
                    break;
                case 2:
                    setUser2();
                    setUser1();
                    break;
                default:
                    setUser1();
                    setUser2();
                    setUser3();
                    break;
            }
        }
    }

    private void setCommonView() {
        tvTitle.setText(data.data.tip);
        tvContent.setText(FormatHelper.getSpanString(data.data.msg, getResources()));
        tvTip.setText(data.data.receivers_tip);
    }

    /**
     * Removes each pair of braces and styles the text between them purple at 1.2x size. For
     * example, "a{b}c" becomes "abc" with only "b" styled.
     */
    private SpannableStringBuilder getSpanString(String content) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(content)) {
            int pos = 0;
            while (pos < content.length()) {
                int start = content.indexOf('{', pos);
                if (start == -1) {
                    return ssb.append(content.substring(pos));
                }
                int end = content.indexOf('}', start + 1);
                ssb.append(content.substring(pos, start));
                // len is the builder length before the braced text is appended, so both spans
                // cover exactly the inserted characters.
                int len = ssb.length();
                ssb.append(content, start + 1, end).setSpan(new ForegroundColorSpan(getResources().getColor(R.color.purple)), len, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new RelativeSizeSpan(1.2f), len, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                pos = end + 1;
            }
        }
        return ssb;
    }

    private void setUser1() {
        // Glide loads head_img asynchronously into the avatar, tied to this fragment's context.
        tvName1.setText(data.data.receivers.get(0).nickname);
        Glide.with(getContext()).load(data.data.receivers.get(0).head_img).into(ivAvatar1);
    }

    private void setUser2() {
        tvName2.setText(data.data.receivers.get(1).nickname);
        Glide.with(getContext()).load(data.data.receivers.get(1).head_img).into(ivAvatar2);
    }

    private void setUser3() {
        tvName3.setText(data.data.receivers.get(2).nickname);
        Glide.with(getContext()).load(data.data.receivers.get(2).head_img).into(ivAvatar3);
    }

    /**
     * INVISIBLE, unlike GONE in hideUser2 and hideUser3, keeps slot 1's space in the layout when
     * it is empty.
     */
    private void hideUser1() {
        tvName1.setVisibility(View.INVISIBLE);
        ivAvatar1.setVisibility(View.INVISIBLE);
    }

    private void hideUser2() {
        tvName2.setVisibility(View.GONE);
        ivAvatar2.setVisibility(View.GONE);
    }

    private void hideUser3() {
        tvName3.setVisibility(View.GONE);
        ivAvatar3.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog can only close through the close icon, the detail button or the back key.
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        assert window != null;
        // Hides the navigation bar at once. The listener below re-applies the full set of flags
        // whenever the system bars change visibility, such as after the user swipes them back.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                // IMMERSIVE_STICKY exists from API 19. Older devices fall back to LOW_PROFILE.
                if (Build.VERSION.SDK_INT >= 19) {
                    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                getDialog().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.btn_detail:
                // If either the bean or the listener is missing, the dialog stays open on a detail
                // click.
                if (data != null && onClickListener != null) {
                    onClickListener.onDetailClick(data);
                    dismiss();
                }
                break;
        }
    }

    public void showResult() {
        // Before onCreateView runs, holderFlying is null and the call does nothing.
        if (holderFlying != null) {
            holderFlying.setVisibility(View.GONE);
        }
    }

    public void setData(SendPlaneResultBean data) {
        this.data = data;
    }

    public interface OnClickListener {
        void onDetailClick(SendPlaneResultBean data);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
