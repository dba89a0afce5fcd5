// Stand-in for the PhotoPicker fork's camera helper (me.iwf.photopicker.utils, not served): OnResult starts the
// device's camera app (MediaStore.ACTION_IMAGE_CAPTURE); the picture it hands back is saved as a JPEG, cropped to
// cropX:cropY when setCrop(true), and its path given to OnResult. The host passes its results to onActivityResult.
package me.iwf.photopicker.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ATTakePhotoUtils {
    public static final int REQUEST_TAKE_PHOTO = 1101;
    private static final String TAG = "ATTakePhotoUtils";

    public interface OnResult {
        void onResult(String path);
    }

    private final Activity mActivity;
    private boolean mCrop;
    private boolean mCircleCrop;
    private float mCropX = 1;
    private float mCropY = 1;
    private int mToolbarColor;
    private int mStatusbarColor;
    private OnResult mOnResult;

    public ATTakePhotoUtils(Activity activity) {
        mActivity = activity;
    }

    public ATTakePhotoUtils setCrop(boolean crop) {
        mCrop = crop;
        return this;
    }

    /** The crop is a centred rectangle; a circle crop gives the same picture. */
    public ATTakePhotoUtils setCircleCrop(boolean circleCrop) {
        mCircleCrop = circleCrop;
        return this;
    }

    public ATTakePhotoUtils setCropX(float cropX) {
        mCropX = cropX;
        return this;
    }

    public ATTakePhotoUtils setCropY(float cropY) {
        mCropY = cropY;
        return this;
    }

    /** Colours of the camera app are its own; kept for the call's form. */
    public ATTakePhotoUtils setToolbarColor(int color) {
        mToolbarColor = color;
        return this;
    }

    public ATTakePhotoUtils setStatusbarColor(int color) {
        mStatusbarColor = color;
        return this;
    }

    /** Sets the callback and opens the camera. */
    public ATTakePhotoUtils OnResult(OnResult onResult) {
        mOnResult = onResult;
        try {
            mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no camera app", e);
        }
        return this;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Object picture = data.getExtras().get("data");
        if (!(picture instanceof Bitmap)) return;
        try {
            File dir = new File(mActivity.getCacheDir(), "photopicker");
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot make " + dir);
            File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                ((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            String path = PhotoCropper.crop(mActivity, file.getAbsolutePath(), ATCropParameterUtil.NONE, mCrop, mCropX, mCropY, 0, 0);
            if (mOnResult != null) mOnResult.onResult(path);
        } catch (IOException e) {
            Log.w(TAG, "cannot keep the picture", e);
        }
    }
}
