/*
 * Drives a two-page pager for an opened plane message: position 0 shows the received plane with
 * its postmark and position 1 a reply form with a randomly drawn postmark. commonDetail fills both
 * pages with the avatar, sender text and background theme from the same PlaneBean. setData and
 * setPostmarkData store their input and trigger a full rebuild, because getItemPosition discards
 * every page. Avatar, close and reply taps go to the listener. The reply button first checks the
 * typed text, then screenshots the reply page and passes both on.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;
import com.quaveren.ata.listener.OnPlaneMessageListener;
import com.quaveren.ata.module.bean.PlaneBean;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.utils.ScreenShotUtils;
import com.quaveren.ata.widget.ATCircleImageView;
import com.quaveren.ata.widget.ATLimitEditText;
import com.quaveren.ata.widget.IndicatorTextView;

import java.util.Random;

public class OpenPlaneAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private OnPlaneMessageListener onPlaneMessageListener;
    /**
     * Set when the reply page is built and read by the reply click handler.
     */
    private ATLimitEditText atEditText;
    private View currentView;
    private PlaneBean planeBean;
    /**
     * Root of the reply page, kept so the reply click can screenshot it; not the same as the local
     * view in instantiateItem.
     */
    private View view;
    private SparseArray<String> postmarkArray;
    private int key;

    public OpenPlaneAdapter(Context context, OnPlaneMessageListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.onPlaneMessageListener = listener;
    }

    public void setData(PlaneBean planeBean) {
        this.planeBean = planeBean;
        notifyDataSetChanged();
    }

    public void setPostmarkData(SparseArray<String> postmarkArray) {
        this.postmarkArray = postmarkArray;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // Always two pages: one even position for the send layout and one odd position for the
        // reply layout, as instantiateItem chooses them.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        if (position % 2 == 0) {
            // Inflated with no parent so that container.addView attaches it; the returned view is
            // also the page key that isViewFromObject compares against.
            view = inflater.inflate(R.layout.viewpager_send_plane_v2, null);
            sendPlane(view);

        } else {
            view = inflater.inflate(R.layout.viewpager_reply_plane_v2, null);
            replyPlane(view);
        }
        container.addView(view);
        return view;
    }

    private void replyPlane(View view) {
        this.view = view;
        commonDetail(view);
        ImageView ivReplyPlane = view.findViewById(R.id.iv_reply_plane);
        atEditText = view.findViewById(R.id.at_edit_text);
        ivReplyPlane.setOnClickListener(onClickListener);
        ImageView ivPostmark = view.findViewById(R.id.iv_postmark);
        if (postmarkArray != null) {
            // -1 draws a random postmark for the reply instead of reusing the received one.
            loadPostmark(ivPostmark, -1);
        }

    }

    private void sendPlane(View view) {
        commonDetail(view);
        view.findViewById(R.id.tv_reply).setOnClickListener(onClickListener);
        IndicatorTextView itvReply = view.findViewById(R.id.itv_reply);
        ImageView ivStamp = view.findViewById(R.id.iv_stamp);
        if (planeBean != null) {
            if (postmarkArray != null) {
                String postmark_id = planeBean.getPostmark_id();
                // An empty postmark id maps to -2, which leaves the stamp unloaded; otherwise the
                // id is parsed and used as a key into postmarkArray.
                if (postmark_id.equals("")) {
                    loadPostmark(ivStamp, -2);
                } else {
                    loadPostmark(ivStamp, Integer.valueOf(postmark_id));
                }
            }
        }
    }

    private void commonDetail(View view) {
        ATCircleImageView ivAvatar = view.findViewById(R.id.iv_avatar);
        ImageView close = view.findViewById(R.id.iv_hide_plane);
        IndicatorTextView itvSend = view.findViewById(R.id.itv_send);
        close.setOnClickListener(onClickListener);
        ivAvatar.setOnClickListener(onClickListener);
        if (planeBean != null) {
            GlideImageLoader.loadImage(context, planeBean.getHead_img(), ivAvatar);
            itvSend.setText(planeBean.getNickname(), planeBean.getContent());
            // A theme id that is not a number is logged and ignored, so the layout's default
            // background stays.
            try {
                int theme_id = Integer.parseInt(planeBean.getTheme_id());
                // Theme 1 hides bg_plane1 and shows bg_plane2, and theme 2 shows bg_plane3
                // instead; any other number keeps bg_plane1.
                if (theme_id == 1) {
                    view.findViewById(R.id.bg_plane1).setVisibility(View.GONE);
                    view.findViewById(R.id.bg_plane2).setVisibility(View.VISIBLE);
                } else if (theme_id == 2) {
                    view.findViewById(R.id.bg_plane1).setVisibility(View.GONE);
                    view.findViewById(R.id.bg_plane3).setVisibility(View.VISIBLE);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    // model: -1 picks a random postmark, -2 loads nothing, otherwise the postmark id
    private void loadPostmark(ImageView imageView, int model) {
        if (model == -1) {
            Random random = new Random();
            // Picks a random index in [0, size) and turns it into a key, because SparseArray keys
            // need not be contiguous; for example, keys {3, 7, 12} with index 1 give key 7.
            key = postmarkArray.keyAt(random.nextInt(postmarkArray.size()));
            String url = postmarkArray.get(key);
            Glide.with(context)
                    .load(url)
                    .dontAnimate()
                    .into(imageView);

        } else if (model != -2) {
            String url = postmarkArray.get(model);
            Glide.with(context)
                    .load(url)
                    .dontAnimate()
                    .into(imageView);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild both pages on every
        // notifyDataSetChanged, so new bean or postmark data gets drawn.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentView = (View) object;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // These three only forward the click, and the listener tells them apart by view
                // id.
                case R.id.iv_avatar:
                case R.id.iv_hide_plane:
                case R.id.tv_reply:
                    onPlaneMessageListener.onViewClicked(v);
                    break;
                case R.id.iv_reply_plane:

                    String inputString = atEditText.getText().toString();
                    // Empty input and input shorter than four characters are rejected with a
                    // toast; three characters stop here and four pass.
                    if (TextUtils.isEmpty(inputString)) {
                        Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
                    } else if (inputString.length() < 4) {
                        Toast.makeText(context, "请输入大于4字的内容", Toast.LENGTH_SHORT).show();
                    } else {
                        // The reply page is captured before the listener is called, and the
                        // listener gets the image path along with the text and theme id.
                        String shareImageFilePath = ScreenShotUtils.shootView(context, view);
                        onPlaneMessageListener.replyPanel(v, inputString, shareImageFilePath, planeBean.getTheme_id());
                    }
                    break;

            }
        }
    };

    public View getCurrentView() {
        return currentView;
    }

}
