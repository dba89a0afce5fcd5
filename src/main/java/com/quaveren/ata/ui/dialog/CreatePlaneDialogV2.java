/*
 * DialogFragment for composing a plane. The user types text, picks one of three background themes
 * and may attach a picture; Send captures the card as an image and passes it with the theme index
 * to the activity's command manager. Callers configure the fragment through setters before it is
 * shown. setP2PPlane supplies an avatar URL and a send callback, which shows the avatar and
 * switches the command to a three-argument form. setOpenPhotoPickerListener lets the dialog ask
 * the host for a picture, which the host hands back through loadPic. onCreate computes the card
 * size, onCreateView applies it and wires the views, and onActivityCreated makes the window
 * transparent and immersive.
 */
package com.quaveren.ata.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.utils.ScreenShotUtils;
import com.quaveren.ata.utils.ScreenUtils;
import com.quaveren.ata.widget.ATCircleImageView;
import com.quaveren.ata.widget.ATLimitEditText;

import java.io.File;

public class CreatePlaneDialogV2 extends DialogFragment implements View.OnClickListener, DialogInterface.OnDismissListener {

    private ImageView close;
    private ATMainActivity activity;
    private ImageView send;
    private ATLimitEditText atEditText;
    private View llParent;
    /**
     * Card width, height and upward shift from ScreenUtils. They are computed in onCreate and read
     * in onCreateView.
     */
    private int[] ints;

    private View bgPlane1;
    private View bgPlane2;
    private View bgPlane3;
    /**
     * Theme index sent with the command: 0, 1 or 2 for the three radio buttons. It stays 0 until a
     * button fires a check change.
     */
    private int planeTheme;
    private int uiOptions;
    private OnSendClickListener onSendClickListener;
    private String head_img;
    private OnClickUserHead onClickUserHead;
    /**
     * Set by a successful send so that onDismiss skips the custom dismiss callback for this
     * instance.
     */
    private boolean isSendDismiss = false;
    private String userid;


    private ImageView plane_image_iv;
    private ImageView edit_pic_iv;
    private OpenPhotoPickerListener openPhotoPickerListener;
    /**
     * True while a user picture occupies plane_image_iv. It decides whether tapping the image
     * opens the picture or the picker, and whether the edit icon reacts at all.
     */
    private boolean isLoadPic = false;
    private String path; //已加载图片的路径
    private OperationPicDialog operationPicDialog;

    /**
     * Callbacks from the edit menu that opens when edit_pic_iv is tapped while a picture is
     * loaded.
     */
    private OperationPicDialog.OperationPicListener operationPicListener = new OperationPicDialog.OperationPicListener() {

        @Override
        public void replacePic() {
            // Without a picker listener nothing happens, and the menu stays open.
            if(openPhotoPickerListener != null){
                openPhotoPickerListener.openPick();
                operationPicDialog.dismiss();
            }
        }

        @Override
        public void deletePic() {
            // Puts back the add-image placeholder and clears the picture state, which returns the
            // card to its empty layout.
            GlideImageLoader.loadImageFromResource(getContext(), R.drawable.newletters_addimage, plane_image_iv);
            isLoadPic = false;
            edit_pic_iv.setVisibility(View.GONE);
            path = "";
            operationPicDialog.dismiss();
        }
    };

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, and onCreate runs before that
        // happens.
        setStyle(STYLE_NORMAL, R.style.Dialog_transparent_noInputMethod);

        uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                //隐藏虚拟按键
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        // This needs the activity, so it runs in onCreate rather than in a constructor.
        ints = ScreenUtils.calculatePlaneWidthAndHeight(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_create_plane_v2, container, false);
        llParent = root.findViewById(R.id.ll_parent);
        close = (ImageView) root.findViewById(R.id.close);
        send = (ImageView) root.findViewById(R.id.send);
        atEditText = (ATLimitEditText) root.findViewById(R.id.at_edit_text);
        plane_image_iv = (ImageView) root.findViewById(R.id.plane_image_iv);
        edit_pic_iv = (ImageView) root.findViewById(R.id.edit_pic_iv);
        edit_pic_iv.setOnClickListener(this);
        // The card's size comes from ints rather than from the layout, and the negative top margin
        // lifts it by ints[2].
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llParent.getLayoutParams();
        layoutParams.width = ints[0];
        layoutParams.height = ints[1];
        layoutParams.topMargin = -ints[2];
        RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each branch hides all three backgrounds and then shows only the chosen one, so
                // one background is visible after any change.
                switch (checkedId) {
                    case R.id.rb_plane_no1:
                        selectTheme1();
                        planeTheme = 0;
                        break;
                    case R.id.rb_plane_no2:
                        planeTheme = 1;
                        hideAll();
                        bgPlane2.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_plane_no3:
                        planeTheme = 2;
                        hideAll();
                        bgPlane3.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        close.setOnClickListener(this);
        send.setOnClickListener(this);
        plane_image_iv.setOnClickListener(this);

        // The theme listener reads these fields only when a check change fires, so looking them up
        // after registering it works.
        bgPlane1 = root.findViewById(R.id.bg_plane1);
        bgPlane2 = root.findViewById(R.id.bg_plane2);
        bgPlane3 = root.findViewById(R.id.bg_plane3);
        ATCircleImageView ivAvatar = (ATCircleImageView) root.findViewById(R.id.iv_avatar);
        ivAvatar.setOnClickListener(this);
        // The avatar only appears when setP2PPlane has supplied an image, and it must have been
        // called before this view is created.
        if (head_img != null) {
            ivAvatar.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(head_img)
                    .error(R.drawable.touxiang80x80)
                    .into(ivAvatar);
        }
        // One menu instance is made per view creation and reused for every tap of the edit icon.
        operationPicDialog = new OperationPicDialog(getContext());
        operationPicDialog.setOperationPicListener(operationPicListener );
        return root;

    }

    private void selectTheme1() {
        hideAll();
        bgPlane1.setVisibility(View.VISIBLE);
    }

    private void hideAll() {
        bgPlane1.setVisibility(View.GONE);
        bgPlane2.setVisibility(View.GONE);
        bgPlane3.setVisibility(View.GONE);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (ATMainActivity) getActivity();
        // getDialog() exists by this point, so the window can be configured here. The transparent
        // background lets the card's own shape show.
        final Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //去掉虚拟按键
            setFullScreen(window);
            // Immersive mode can be lost when the system bars change visibility, so the flags are
            // reapplied on every change.
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    setFullScreen(window);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.iv_avatar:
                if (onClickUserHead != null && !TextUtils.isEmpty(userid)) {
                    onClickUserHead.showUserInfo(userid);
                }
                break;
            case R.id.send:
                // Same checks as the other dialog: empty text or text under four characters shows
                // a toast, and nothing is sent.
                String content = atEditText.getText().toString();

                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                } else if (content.length() < 4) {
                    Toast.makeText(activity, "请输入大于4字的内容", Toast.LENGTH_SHORT).show();
                } else {
                    isSendDismiss = true;
                    // The edit icon, and the placeholder when no picture was added, are hidden so
                    // they don't appear in the captured image. Nothing here makes them visible
                    // again.
                    edit_pic_iv.setVisibility(View.GONE);
                    if(!isLoadPic){
                        plane_image_iv.setVisibility(View.GONE);
                    }
                    // This local path is the captured image file. It is separate from the field
                    // that holds the attached picture.
                    String path = ScreenShotUtils.shootView(getContext(), llParent);
                    activity.commandManager.setShotViewPath(content, path);
                    String[] args_;
                    // With a send callback, the host is told first and the command gets a third
                    // argument, "true". Otherwise the command gets only the flag and the theme.
                    if (onSendClickListener != null) {
                        onSendClickListener.onSendClick(content, String.valueOf(planeTheme));
                        args_ = new String[]{
                                "false",
                                String.valueOf(planeTheme),
                                "true",
                        };
                    } else {
                        args_ = new String[]{
                                "false",
                                String.valueOf(planeTheme),
                        };
                    }
                    activity.commandManager.handlerCommand("plane_f", args_);
                }
                break;

            case R.id.plane_image_iv:
                // A loaded picture opens in a detail view through the listener. Otherwise the tap
                // starts picking one.
                if(isLoadPic){
                    if(openPhotoPickerListener != null){
                        openPhotoPickerListener.openPicDrtail(path,plane_image_iv);
                    }
                }else{
                    if(openPhotoPickerListener != null){
                        openPhotoPickerListener.openPick();
                    }
                }
                break;

            case R.id.edit_pic_iv:
                if(isLoadPic){
                    operationPicDialog.show();
                }
                break;
        }
    }

    /**
     * Call this before the fragment's view is created, because head_img is read in onCreateView.
     */
    public void setP2PPlane(String head_img, OnSendClickListener onSendClickListener) {
        this.head_img = head_img;
        this.onSendClickListener = onSendClickListener;
    }

    public interface OnSendClickListener {
        /**
         * The second parameter receives the theme index as a string.
         */
        void onSendClick(String content, String postmark);
    }

    public void setOpenPhotoPickerListener(OpenPhotoPickerListener openPhotoPickerListener) {
        this.openPhotoPickerListener = openPhotoPickerListener;
    }

    public interface OpenPhotoPickerListener {
        void openPick();

        void openPicDrtail(String path , View view );
    }

    public void setOnClickUserHead(OnClickUserHead onClickUserHead) {
        this.onClickUserHead = onClickUserHead;
    }

    /**
     * Sets this class's own callback, not a DialogInterface listener. It is invoked only for
     * dismissals not preceded by a send.
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public interface OnClickUserHead {
        void showUserInfo(String userid);
    }

    /**
     * API 19 adds immersive sticky mode; older devices get only the base flags.
     */
    private void setFullScreen(Window window) {
        if (Build.VERSION.SDK_INT >= 19) {
            window.getDecorView().setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            window.getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    private OnDismissListener onDismissListener;

    public interface OnDismissListener {
        void onDismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissals from the close button or any other path notify the listener, but once a send
        // has happened the callback is skipped.
        if (onDismissListener != null && !isSendDismiss) {
            onDismissListener.onDismiss();
            isSendDismiss = false;
        }
    }

    public void loadPic(String path){
        // Fails with a toast if the path is empty, if the view has not been created yet, or if the
        // file does not exist. In each case the picture state is left unchanged.
        if(TextUtils.isEmpty(path) || plane_image_iv == null){
            Toast.makeText(getContext(),"图片路径出错！",Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(path);
        if(!file.exists()){
            Toast.makeText(getContext(),"图片路径出错！",Toast.LENGTH_SHORT).show();
            return;
        }
        // On success the picture replaces the placeholder, the edit icon appears, and path is kept
        // for the detail view.
        GlideImageLoader.loadImageFromFile(getContext(),file, plane_image_iv);
        isLoadPic = true;
        edit_pic_iv.setVisibility(View.VISIBLE);
        this.path = path;
    }


}
