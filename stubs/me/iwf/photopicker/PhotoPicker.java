// Stand-in for the PhotoPicker fork (me.iwf.photopicker, not served): the builder that opens PhotoPickerActivity.
// The chosen paths come back as an ArrayList<String> under "SELECTED_PHOTOS"; with a crop asked for (setCrop(true)
// or a crop type) the cropped JPEG's path also comes back under "CAMEAR_PATH".
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    static final String KEY_CAMEAR_PATH = "CAMEAR_PATH";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    static final String EXTRA_CROP = "CROP";
    static final String EXTRA_CROP_TYPE = "CROP_TYPE";
    static final String EXTRA_CROP_X = "CROP_X";
    static final String EXTRA_CROP_Y = "CROP_Y";
    static final String EXTRA_WIDTH = "WIDTH";
    static final String EXTRA_HEIGHT = "HEIGHT";
    static final String EXTRA_TOOLBAR_COLOR = "TOOLBAR_COLOR";
    static final String EXTRA_STATUSBAR_COLOR = "STATUSBAR_COLOR";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private int mPhotoCount = 9;
        private boolean mShowCamera = true;
        private boolean mShowGif;
        private boolean mPreviewEnabled = true;
        private boolean mCrop;
        private boolean mCircleCrop;
        private boolean mNew;
        private int mCropType;
        private int mCropX;
        private int mCropY;
        private int mWidth;
        private int mHeight;
        private int mToolbarColor;
        private int mStatusbarColor;

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            mPhotoCount = photoCount;
            return this;
        }

        /** No camera tile is offered here: the picker lists the images already on the device. */
        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            mShowCamera = showCamera;
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            mShowGif = showGif;
            return this;
        }

        /** A tap chooses at once; there is no preview step. */
        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            mPreviewEnabled = previewEnabled;
            return this;
        }

        public PhotoPickerBuilder setCrop(boolean crop) {
            mCrop = crop;
            return this;
        }

        /** The crop is a centred rectangle; a circle crop gives the same square picture. */
        public PhotoPickerBuilder setCircleCrop(boolean circleCrop) {
            mCircleCrop = circleCrop;
            return this;
        }

        public PhotoPickerBuilder isNew(boolean isNew) {
            mNew = isNew;
            return this;
        }

        /** ATCropParameterUtil's NONE / X / Y / XY: when not NONE, the picture is cropped where that type needs it. */
        public PhotoPickerBuilder setCropType(int cropType) {
            mCropType = cropType;
            return this;
        }

        /** Aspect of the crop, x:y. */
        public PhotoPickerBuilder setCropXY(int cropX, int cropY) {
            mCropX = cropX;
            mCropY = cropY;
            return this;
        }

        /** Size in pixels of the cropped picture (also its aspect when setCropXY is not given). */
        public PhotoPickerBuilder setWidthAndHeight(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        /** Colour resources of the picker's bar and of the status bar. */
        public PhotoPickerBuilder setCropColors(int toolbarColor, int statusbarColor) {
            mToolbarColor = toolbarColor;
            mStatusbarColor = statusbarColor;
            return this;
        }

        Intent getIntent(Context context) {
            Intent intent = new Intent(context, PhotoPickerActivity.class);
            intent.putExtra(EXTRA_MAX_COUNT, mPhotoCount);
            intent.putExtra(EXTRA_SHOW_GIF, mShowGif);
            intent.putExtra(EXTRA_CROP, mCrop);
            intent.putExtra(EXTRA_CROP_TYPE, mCropType);
            intent.putExtra(EXTRA_CROP_X, mCropX);
            intent.putExtra(EXTRA_CROP_Y, mCropY);
            intent.putExtra(EXTRA_WIDTH, mWidth);
            intent.putExtra(EXTRA_HEIGHT, mHeight);
            intent.putExtra(EXTRA_TOOLBAR_COLOR, mToolbarColor);
            intent.putExtra(EXTRA_STATUSBAR_COLOR, mStatusbarColor);
            return intent;
        }

        public void start(Activity activity) {
            start(activity, REQUEST_CODE);
        }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(getIntent(activity), requestCode);
        }

        public void start(Context context, Fragment fragment) {
            start(context, fragment, REQUEST_CODE);
        }

        public void start(Context context, Fragment fragment, int requestCode) {
            fragment.startActivityForResult(getIntent(context), requestCode);
        }
    }
}
