// Stand-in for the PhotoPicker fork's preview screen (me.iwf.photopicker, not served): swipes through the photos
// given to PhotoPreview (Glide loads paths and URLs); the optional delete button drops the current one.
// The UI is built in code. Needs an <activity> entry in the app's manifest.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PhotoPagerActivity extends Activity {
    private ArrayList<String> mPhotos;
    private boolean mDeleted;
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mPhotos = intent.getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS);
        if (mPhotos == null) mPhotos = new ArrayList<>();

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mPager = new ViewPager(this);
        mPager.setId(View.generateViewId());
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPhotos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(PhotoPagerActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setOnClickListener(v -> finish());
                Glide.with(PhotoPagerActivity.this).load(mPhotos.get(position)).into(iv);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        mPager.setCurrentItem(intent.getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0));
        root.addView(mPager);

        if (intent.getBooleanExtra(PhotoPreview.EXTRA_SHOW_DELETE, true)) {
            Button delete = new Button(this);
            delete.setText("X");
            delete.setOnClickListener(v -> {
                if (mPhotos.isEmpty()) return;
                mPhotos.remove(mPager.getCurrentItem());
                mDeleted = true;
                mPager.getAdapter().notifyDataSetChanged();
                if (mPhotos.isEmpty()) finish();
            });
            root.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        setContentView(root);
    }

    @Override
    public void finish() {
        if (mDeleted) {
            Intent data = new Intent();
            data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, mPhotos);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
