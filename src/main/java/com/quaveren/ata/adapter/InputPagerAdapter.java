/*
 * Supplies the four pages of an input panel pager and turns user actions on them into calls on an
 * InputPanelListener. Pages 0 and 1 show sticker grids fed from a StickerConfig. Page 2 lists
 * camera photos with album and send buttons. Page 3 sets up the brush, choosing either a line
 * colour or a texture, plus a width. Every brush control writes into one shared InputPanelBean and
 * then passes that same bean to onColorSelector, so each call carries the current colour, width,
 * path and type together. Pages are set up in instantiateItem, so fields such as btnSendImage,
 * cameraAdapter and typeIcon hold values only after their page has been created there.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.BrushColor;
import com.quaveren.ata.listener.InputPanelListener;
import com.quaveren.ata.listener.OnItemPanelClickListener;
import com.quaveren.ata.manager.BrushManger;
import com.quaveren.ata.module.bean.BrushConfig;
import com.quaveren.ata.module.bean.InputPanelBean;
import com.quaveren.ata.module.bean.PhotoBean;
import com.quaveren.ata.module.bean.StickerConfig;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.PhotoUtils;
import com.quaveren.ata.widget.ATCircleImageView;
import com.quaveren.ata.widget.BrushColorView;
import com.quaveren.ata.widget.ColorPanelPicker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

public class InputPagerAdapter extends PagerAdapter {

    /**
     * Request code given to PhotoPicker when the album button starts it, so the host activity can
     * match the picked photo's result.
     */
    public static final int REQUEST_CODE_EXTRA = 3333;
    /**
     * One mutable state object shared by every brush control; getInputPanelData returns this same
     * instance, not a copy.
     */
    private final InputPanelBean inputPanelBean;
    private final PhotoUtils photoUtils;
    private ATCircleImageView typeIcon;

    private RecyclerView textureList;
    private RecyclerView lineList;
    private View ivColorWheel;
    /**
     * False at creation; each click on the type icon flips it, with true meaning the line colour
     * list is in use and false meaning textures.
     */
    private boolean isLineMode;
    /**
     * Brush type values written into inputPanelBean by the type icon and initBrushLayout; they are
     * non-final statics, so changing them changes what every instance writes.
     */
    public static int BRUSH_TYPE_LINE = 0;
    public static int BRUSH_TYPE_TEXTURE = 1;

    private CameraAdapter cameraAdapter;
    private List<PhotoBean> cameraList;
    private Button btnSendImage;
    /**
     * Photo last tapped in the camera list together with its index, kept so restoryStatus can
     * uncheck it and refresh just that row.
     */
    private PhotoBean photoBean;
    private int currentPosition;
    /**
     * ToolsAdapter of the sticker page instantiated most recently; pages 0 and 1 each overwrite
     * it, so refreshData reaches only that one.
     */
    private ToolsAdapter adapter;
    private StickerConfig stickerConfig;
    /**
     * Turns the checked radio button id into a mode number through getCheckedButtonId, stores it
     * as the brush type and reports the whole bean.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            inputPanelBean.setBrushType(getCheckedButtonId(checkedId));
            if (inputPanelListener != null) {
                inputPanelListener.onColorSelector(inputPanelBean);
            }
        }
    };

    private ColorPanelPicker.OnColorChangeEndListener onColorChangeEndListener = new ColorPanelPicker.OnColorChangeEndListener() {
        @Override
        public void onColorDrawableEnd(int color) {
            // Scales each 0–255 channel into 0–1 and fixes alpha at 1; for example 0xFF8040 gives
            // about {1.0, 0.502, 0.251, 1.0}.
            inputPanelBean.setColor(new float[]{Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1.0f});
            if (inputPanelListener != null) {
                inputPanelListener.onColorSelector(inputPanelBean);
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Holds the last progress seen during a drag; the bean is updated only when the drag ends,
        // so intermediate values never reach the listener.
        private int mProgress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mProgress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress is divided by 100, so progress 50 becomes width 0.5; if onProgressChanged
            // has never fired, mProgress is still 0 and the width becomes 0.
            inputPanelBean.setPaintWidth(mProgress / 100f);
            if (inputPanelListener != null) {
                inputPanelListener.onColorSelector(inputPanelBean);
            }
        }
    };
    private OnItemPanelClickListener onItemPanelClickListener = new OnItemPanelClickListener() {
        @Override
        public void onItemClickListener(View view, int position) {
            // Records the tapped row and enables send only when that row holds a photo; cameraList
            // is assigned in pickerPicture, which is also where this listener gets attached.
            currentPosition = position;
            photoBean = cameraList.get(position);
            btnSendImage.setEnabled(photoBean != null);
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_album:
                    // Clears any current selection before the picker opens, so the list check and
                    // the send button are reset.
                    restoryStatus();
                    // Opens the picker for a single photo, without preview and with a camera
                    // option; the cast needs mContext to be an ATMainActivity or it throws
                    // ClassCastException.
                    PhotoPicker.builder().setCropColors(R.color.purple_start, R.color.purple_start).setPhotoCount(1)
                            .setPreviewEnabled(false).setShowCamera(true)
                            .start((ATMainActivity) mContext, REQUEST_CODE_EXTRA);
                    break;
                case R.id.btn_send_image:
                    // Sends the chosen image's resource id and orientation, then resets the
                    // selection; with no photo chosen only the reset runs, and it does nothing in
                    // that case.
                    if (inputPanelListener != null && photoBean != null) {
                        inputPanelListener.onPictureSelector(photoBean.getImageResId(), photoBean.getOrientation());
                    }
                    restoryStatus();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Logs a click_ornament analytics event before the listener is told.
            MobclickAgent.onEvent(mContext, "click_ornament");
            if (inputPanelListener != null) {
                // Passes the config's type and bundle id along with the item at the clicked grid
                // position; stickerConfig is read at click time, so it reflects the latest
                // setData.
                inputPanelListener.onSnippetSelected(stickerConfig.getType(), stickerConfig.getBundle_id(),
                        stickerConfig.getItems().get(position));
            }
        }
    };

    private Context mContext;
    private List<View> items;
    private InputPanelListener inputPanelListener;

    /**
     * items must hold the page views in the order instantiateItem expects: two sticker pages, the
     * photo page, then the brush page. The bean starts empty and is filled once the brush page is
     * built.
     */
    public InputPagerAdapter(Context context, List<View> items) {
        this.mContext = context;
        this.items = items;
        this.inputPanelBean = new InputPanelBean();
        this.photoUtils = PhotoUtils.getInstance();
    }

    /**
     * Stores the new config and notifies; because getItemPosition returns POSITION_NONE, the pager
     * rebuilds its pages, and loadSticker then fills the grids from this config.
     */
    public void setData(StickerConfig stickerConfig) {
        this.stickerConfig = stickerConfig;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page key is the view itself, since instantiateItem returns the view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same View objects are reused every time a page is created, so each one is added here
        // and removed again in destroyItem; any position past 3 is added with no setup.
        View view = items.get(position);
        container.addView(view);
        switch (position) {
            case 0:
                loadSticker(view);
                break;
            case 1:
                loadSticker(view);
                break;
            case 2:
                pickerPicture(view);
                break;
            case 3:
                // Building this page also resets the shared bean to the first colour, the current
                // width and the first texture, and reports it.
                initBrushLayout(view);
                break;
        }
        return view;
    }

    /**
     * Wires the brush page and seeds the bean with defaults. Only the first BrushConfig from
     * BrushManger is used, and its first item gives the starting brush path, so at least one
     * config holding at least one item is required.
     */
    private void initBrushLayout(View view) {
        typeIcon = (ATCircleImageView) view.findViewById(R.id.iv_type_icon);
        ivColorWheel = view.findViewById(R.id.iv_color_wheel);
        typeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the two modes; the first click after creation switches to line
                // mode.
                isLineMode = !isLineMode;
                if (isLineMode) {
                    inputPanelBean.setBrushType(BRUSH_TYPE_LINE);
                } else {
                    inputPanelBean.setBrushType(BRUSH_TYPE_TEXTURE);
                }
                changeMod(isLineMode);
                if (inputPanelListener != null) {
                    inputPanelListener.onColorSelector(inputPanelBean);
                }
            }
        });
        textureList = (RecyclerView) view.findViewById(R.id.list_texture);
        lineList = (RecyclerView) view.findViewById(R.id.list_line);
        lineList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Each entry of BrushColor.colors is a pair of a colour int and the label shown under it.
        lineList.setAdapter(new BrushColorAdapter(BrushColor.colors));
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        ArrayList<BrushConfig> allBrush = BrushManger.getInstance().getAllBrush();
        BrushConfig brushConfig = allBrush.get(0);
        textureList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        textureList.setAdapter(new BrushTextureAdapter(brushConfig));
        // These defaults line up with checkedPosition 0 in both list adapters: the first colour
        // and the first texture.
        inputPanelBean.setColor(getColorArray(BrushColor.colors.get(0).first));
        inputPanelBean.setPaintWidth(seekBar.getProgress() / 100f);
        // The config's absolutePath is joined directly to the item path, with no separator added.
        inputPanelBean.setBrushPath(brushConfig.absolutePath + brushConfig.items.get(0).path);
        inputPanelBean.setBrushType(BRUSH_TYPE_TEXTURE);
        if (inputPanelListener != null) {
            inputPanelListener.onColorSelector(inputPanelBean);
        }
    }

    /**
     * Line mode shows the colour list and hides the texture list and colour wheel; texture mode
     * does the reverse. In both cases the icon drawable is swapped.
     */
    private void changeMod(boolean isLineMode) {
        if (isLineMode) {
            typeIcon.setImageResource(R.drawable.textureicon);
            ivColorWheel.setVisibility(View.GONE);
            textureList.setVisibility(View.GONE);
            lineList.setVisibility(View.VISIBLE);
        } else {
            typeIcon.setImageResource(R.drawable.lineicon);
            ivColorWheel.setVisibility(View.VISIBLE);
            textureList.setVisibility(View.VISIBLE);
            lineList.setVisibility(View.GONE);
        }
    }

    /**
     * Converts a packed colour int into RGBA floats in 0–1, ignoring the source alpha and using
     * 1.0; for example 0x80FF0000 gives {1, 0, 0, 1}.
     */
    float[] getColorArray(int color) {
        return new float[]{Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1.0f};
    }

    /**
     * Binds the colour picker, seek bar and radio group found in the given view to the shared
     * listeners, then copies their current values into the bean.
     */
    private void pickerColor(View view) {
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        ColorPanelPicker colorPicker = (ColorPanelPicker) view.findViewById(R.id.color_picker);
        RadioGroup rgBrush = (RadioGroup) view.findViewById(R.id.rg_brush);
        colorPicker.setOnColorChangeListener(onColorChangeEndListener);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        rgBrush.setOnCheckedChangeListener(onCheckedChangeListener);
        inputPanelBean.setColor(new float[]{Color.red(colorPicker.getColor()) / 255f, Color.green(colorPicker.getColor()) / 255f, Color.blue(colorPicker.getColor()) / 255f, 1.0f});
        inputPanelBean.setPaintWidth(seekBar.getProgress() / 100f);
        inputPanelBean.setBrushType(getCheckedButtonId(rgBrush.getCheckedRadioButtonId()));
    }

    public InputPanelBean getInputPanelData() {
        return inputPanelBean;
    }

    /**
     * Maps radio button ids to mode numbers 0 to 4; rb_vertical, for example, gives 2. Any other
     * id, including -1 when nothing is checked, gives 0, the same as rb_free_line.
     */
    private int getCheckedButtonId(int checkedRadioButtonId) {
        int type = 0;
        switch (checkedRadioButtonId) {
            case R.id.rb_free_line:
                type = 0;
                break;
            case R.id.rb_horizontal:
                type = 1;
                break;
            case R.id.rb_vertical:
                type = 2;
                break;
            case R.id.rb_diagonal:
                type = 3;
                break;
            case R.id.rb_kaleidoscope:
                type = 4;
                break;
        }
        return type;
    }

    /**
     * Builds the photo page: a horizontal list of camera photos from PhotoUtils plus the album and
     * send buttons. It assigns cameraList, cameraAdapter and btnSendImage, which the click
     * listeners and restoryStatus rely on.
     */
    private void pickerPicture(View view) {
        RecyclerView rvAlbum = (RecyclerView) view.findViewById(R.id.rv_album);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        rvAlbum.setLayoutManager(layoutManager);
        Button btnAlbum = (Button) view.findViewById(R.id.btn_album);
        btnSendImage = (Button) view.findViewById(R.id.btn_send_image);
        btnSendImage.setOnClickListener(onClickListener);
        btnAlbum.setOnClickListener(onClickListener);
        cameraList = photoUtils.getCameraList();
        cameraAdapter = new CameraAdapter(mContext, rvAlbum);
        rvAlbum.setAdapter(cameraAdapter);
        cameraAdapter.setData(cameraList);
        cameraAdapter.setOnItemClickListener(onItemPanelClickListener);
    }

    /**
     * Unchecks the remembered photo, redraws its row and disables send; it does nothing while no
     * photo has been tapped.
     */
    private void restoryStatus() {
        if (photoBean != null) {
            photoBean.setChecked(false);
            cameraAdapter.notifyItemChanged(currentPosition);
            btnSendImage.setEnabled(false);
        }
    }

    /**
     * Fills a sticker page's grid from stickerConfig, or with null items when no config has been
     * set yet; the new ToolsAdapter replaces the adapter field.
     */
    private void loadSticker(View view) {
        GridView gridView = (GridView) view.findViewById(R.id.gv_tools);
        adapter = new ToolsAdapter(mContext);
        gridView.setAdapter(adapter);
        if (stickerConfig != null) {
            adapter.setItems(stickerConfig.getItems());
        } else {
            adapter.setItems(null);
        }
        gridView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view looked up by position in items rather than the passed object; the two
        // are the same view.
        container.removeView(items.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes every notifyDataSetChanged destroy and re-create all
        // pages, which runs their setup methods again.
        return POSITION_NONE;
    }

    public void setInputPanelListener(InputPanelListener inputPanelListener) {
        this.inputPanelListener = inputPanelListener;
    }

    /**
     * Rebuilds the pages and also refreshes whichever sticker adapter is currently held.
     */
    public void refreshData() {
        notifyDataSetChanged();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Horizontal list of line colours with one checked entry; tapping an entry moves the check and
     * sets the bean's colour.
     */
    class BrushColorAdapter extends RecyclerView.Adapter<BrushColorAdapter.MyViewHolder> {
        private int checkedPosition = 0;
        private ArrayList<Pair<Integer, String>> colors;

        public BrushColorAdapter(ArrayList<Pair<Integer, String>> colors) {
            this.colors = colors;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brush_line, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            if (position == checkedPosition) {
                holder.brushColorView.setChecked(true);
            } else {
                holder.brushColorView.setChecked(false);
            }
            holder.brushColorView.setColor(colors.get(position).first);
            holder.tvLineName.setText(colors.get(position).second);
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private final BrushColorView brushColorView;
            private final TextView tvLineName;

            public MyViewHolder(View itemView) {
                super(itemView);
                brushColorView = (BrushColorView) itemView.findViewById(R.id.view_brush_color);
                tvLineName = (TextView) itemView.findViewById(R.id.tv_line_name);
                itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getLayoutPosition gives the row's current position, which serves
                                // both as the new checked index and as the index of the colour to
                                // look up.
                                checkedPosition = getLayoutPosition();
                                // Rebinds every row so the old check clears and the new one shows.
                                notifyDataSetChanged();
                                inputPanelBean.setColor(getColorArray(colors.get(getLayoutPosition()).first));
                                if (inputPanelListener != null) {
                                    inputPanelListener.onColorSelector(inputPanelBean);
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * Lists the textures of one BrushConfig with thumbnails that Glide loads from absolutePath
     * plus each item's thumb; the checked entry gets a purple border and the rest get the divider
     * colour.
     */
    class BrushTextureAdapter extends RecyclerView.Adapter<BrushTextureAdapter.MyViewHolder> {
        private int checkedPosition = 0;
        private BrushConfig brushConfig;

        public BrushTextureAdapter(BrushConfig brushConfig) {
            this.brushConfig = brushConfig;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brush_texture, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.textureName.setText(brushConfig.items.get(position).item_name);
            Glide.with(mContext)
                    .load(brushConfig.absolutePath + brushConfig.items.get(position).thumb)
                    .into(holder.brushTextureThumb);
            if (checkedPosition == position) {
                holder.brushTextureThumb.setBorderColor(mContext.getResources().getColor(R.color.purple));
            } else {
                holder.brushTextureThumb.setBorderColor(mContext.getResources().getColor(R.color.et_divider));
            }
        }

        @Override
        public int getItemCount() {
            return brushConfig.items.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private final ATCircleImageView brushTextureThumb;
            private final TextView textureName;

            public MyViewHolder(View itemView) {
                super(itemView);
                brushTextureThumb = (ATCircleImageView) itemView.findViewById(R.id.view_brush_texture);
                textureName = (TextView) itemView.findViewById(R.id.tv_texture_name);
                itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkedPosition = getLayoutPosition();
                                notifyDataSetChanged();
                                // Updates only the brush path; the colour, width and type already
                                // in the bean stay as they are.
                                inputPanelBean.setBrushPath(brushConfig.absolutePath + brushConfig.items.get(checkedPosition).path);
                                if (inputPanelListener != null) {
                                    inputPanelListener.onColorSelector(inputPanelBean);
                                }
                            }
                        }
                );
            }
        }
    }
}
