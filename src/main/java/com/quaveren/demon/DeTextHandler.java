/*
 * Measures and renders text into a pooled 1024x1024 bitmap canvas, returning a bounding quad for
 * each glyph it draws. The fill and stroke paints are kept in step for size, typeface and letter
 * spacing, and the stroke paint drives measuring whenever stroking is on. Horizontal text is laid
 * out here with StaticLayout, while vertical text goes to a DeVerticalTextLayout that holds this
 * handler. Setters that change glyph geometry clear that layout's column cache. drawContent or
 * drawTextBox takes a canvas from the pool on first use, getBitmap reads the result, and done
 * returns the canvas.
 */
package com.quaveren.demon;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class DeTextHandler {
    /**
     * draw stroke on fill
     */
    public static final int kDe2DTextDrawStrokeOverFill = 0;
    /**
     * draw fill on stroke
     */
    public static final int kDe2DTextDrawFillOverStroke = 1;


    /**
     * align text to center
     */
    public static final int kDe2DTextAlignCenter = 4;
    /**
     * align text at left. every element's left edge is in the  same position
     */
    public static final int kDe2DTextAlignLeft = 1;
    /**
     * align text at right. every element's right edge is in the same position
     */
    public static final int kDe2DTextAlignRight = 2;

    public static final int kDeTextDirectionHorizontal = 0x00;
    public static final int kDeTextDirectionVertical = 0x01;
    private float mFontSize = 14;
    private String mFontName = "system";
    private int mFillColor = 0xFF000000;
    private boolean mIsFill = true;
    private int mStrokeColor = 0xFF000000;
    private float mStrokeSize = 2;
    private TextPaint mFillPaint;
    private TextPaint mStrokePaint;
    private boolean mIsStroke = false;
    private int mBackgroundColor = 0x00000000;
    private DeTextRenderCanvas mCanvas = null;

    private int mLayoutDirection = kDeTextDirectionHorizontal;
    private int mAlignment = kDe2DTextAlignLeft;
    /**
     * Kept in step with mAlignment by setAlignment and used for wrapped horizontal layouts.
     */
    private Layout.Alignment mAndroidLayoutAlignment = Layout.Alignment.ALIGN_NORMAL;
    private float mCharacterSpace = 0;
    private float mLineSpace = 0;
    private float mLineSpaceMultiple = 1;
    /**
     * kDe2DTextDrawStrokeOverFill (0) paints fill first and stroke on top; any other value paints
     * stroke first and fill on top.
     */
    private int mDrawType = 0;
    /**
     * Match the bitmap size DeTextRenderCanvas allocates; drawContent passes them as the bounds
     * for vertical text.
     */
    public static final int mTextRenderCanvasWidth = 1024;
    public static final int mTextRenderCanvasHeight = 1024;

    public static final int kDeTextVerticalProgressionRightToLeft = 1;
    public static final int kDeTextVerticalProgressionLeftToRight = 2;
    private int mVerticalProgressType = kDeTextVerticalProgressionRightToLeft;
    private DeVerticalTextLayout mVerticalLayout;


    public DeTextHandler() {
        mFillPaint = new TextPaint();
        mStrokePaint = new TextPaint();
        mFillPaint.setAntiAlias(true);
        mStrokePaint.setAntiAlias(true);
        mFillPaint.setTextSize(mFontSize);
        mStrokePaint.setTextSize(mFontSize);
        mFillPaint.setColor(mFillColor);
        mFillPaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setColor(mStrokeColor);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(mStrokeSize);

        // The vertical layout receives this handler, through which it can reach the paints,
        // spacing and alignment getters above.
        mVerticalLayout = new DeVerticalTextLayout(this);
    }

    public int getTextAlignment() {
        return mAlignment;
    }

    public TextPaint getFillPaint() {
        return mFillPaint;
    }

    public TextPaint getStrokePaint() {
        return mStrokePaint;
    }

    public int getVerticalProgressType() {
        return mVerticalProgressType;
    }

    public float getmCharacterSpace() {
        return mCharacterSpace;
    }

    public float getLineSpace() {
        return mLineSpace;
    }

    public void setLayoutDirection(int direction) {
        mLayoutDirection = direction;
    }

    public void setDrawType(int type) {
        mDrawType = type;
        mVerticalLayout.clearColumnCache();
    }

    public void setAlignment(int alignment) {
        // An unrecognized value is still stored in mAlignment but leaves the previous Android
        // alignment in place.
        if (mAlignment != alignment) {
            mAlignment = alignment;
            switch (mAlignment) {
                case kDe2DTextAlignCenter:
                    mAndroidLayoutAlignment = Layout.Alignment.ALIGN_CENTER;
                    break;
                case kDe2DTextAlignLeft:
                    mAndroidLayoutAlignment = Layout.Alignment.ALIGN_NORMAL;
                    break;
                case kDe2DTextAlignRight:
                    mAndroidLayoutAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
                default:
                    break;
            }
        }

    }

    public void setLineSpace(float lineSpace) {
        mLineSpace = lineSpace;
        mVerticalLayout.clearColumnCache();
    }

    public void setLineSpaceMultiple(float multiple) {
        mLineSpaceMultiple = multiple;

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setCharacterSpace(float characterSpace) {
        mCharacterSpace = characterSpace;
        // Letter spacing is set in ems, so pixels are divided by font size: 7 px at size 14 gives
        // 0.5.
        mFillPaint.setLetterSpacing(mCharacterSpace / mFontSize);
        mStrokePaint.setLetterSpacing(mCharacterSpace / mFontSize);
    }

    public void setVerticalProgressType(int verticalProgressType) {
        mVerticalProgressType = verticalProgressType;
    }


    public void setBackgroundColor(int r, int g, int b, int a) {
        // Stored as packed ARGB and painted over the canvas at the start of each draw call.
        mBackgroundColor = Color.argb(a, r, g, b);
    }

    public void setFontName(String fontName) {
        if (mFontName != fontName) {
            // Both paints get the same family so fill and stroke glyphs line up.
            mFillPaint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
            mStrokePaint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
            mVerticalLayout.clearColumnCache();
        }


    }

    public void setFontSize(float fontSize) {
        if (fontSize != mFontSize) {
            mFontSize = fontSize;
            mFillPaint.setTextSize(fontSize);
            mStrokePaint.setTextSize(fontSize);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Reapplied so the spacing stays the same in pixels: 7 px was 0.5 em at size 14
                // and becomes 0.25 em at size 28.
                setCharacterSpace(mCharacterSpace);
            }
            mVerticalLayout.clearColumnCache();
        }
    }

    public void setFillColor(int r, int g, int b, int a) {
        int fillColor = Color.argb(a, r, g, b);
        if (mFillColor != fillColor) {
            mFillColor = fillColor;
            mFillPaint.setColor(mFillColor);
        }
    }

    public void setStrokeColor(int r, int g, int b, int a) {
        int strokeColor = Color.argb(a, r, g, b);
        if (mStrokeColor != strokeColor) {
            mStrokeColor = strokeColor;
            mStrokePaint.setColor(mStrokeColor);
        }
    }

    public void setStrokeWidth(float width) {
        if (mStrokeSize != width) {
            mStrokeSize = width;
            mStrokePaint.setStrokeWidth(width);
            mVerticalLayout.clearColumnCache();
        }
    }

    public void setDrawFill(boolean isFill) {
        mIsFill = isFill;
    }

    public void setDrawStroke(boolean isStroke) {
        mIsStroke = isStroke;
    }

    public boolean isDrawFill() {
        return mIsFill;
    }

    public boolean isDrawStroke() {
        return mIsStroke;
    }

    /**
     * Returns {width, height} for the content as one unwrapped line in horizontal mode.
     */
    public float[] measureText(byte[] content) {
        String inputContent = null;
        try {
            inputContent = new String(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        float[] bounds;
        if (mLayoutDirection == kDeTextDirectionHorizontal) {
            if (mIsStroke) {
                Paint.FontMetrics fontMetrics = mStrokePaint.getFontMetrics();
                float width = mStrokePaint.measureText(inputContent, 0, inputContent.length());
                // Height is the font's ascent-to-descent span rounded up plus 2: ascent -13 and
                // descent 3.5 give ceil(16.5) + 2 = 19.
                float height = (float) (Math.ceil(fontMetrics.descent - fontMetrics.ascent) + 2);
                bounds = new float[]{width, height};
            } else {
                Paint.FontMetrics fontMetrics = mFillPaint.getFontMetrics();
                float width = mFillPaint.measureText(inputContent, 0, inputContent.length());
                float height = (float) (Math.ceil(fontMetrics.descent - fontMetrics.ascent) + 2);
                bounds = new float[]{width, height};
            }

        } else {
            bounds = mVerticalLayout.measureText(inputContent);
        }
        return bounds;
    }

    public float[] measureTextWithConstrained(byte[] content, int width, int height) {
        int real_height = 0;
        float w = width;
        float h = height;
        if (mLayoutDirection == kDeTextDirectionHorizontal) {
            String inputContent = new String(content);
            TextPaint paint;
            if (mIsStroke) {
                paint = mStrokePaint;
            } else {
                paint = mFillPaint;
            }
            // Wraps to the given width with the configured alignment and line spacing, without
            // extra font padding.
            StaticLayout layout = new StaticLayout(inputContent, paint, width, mAndroidLayoutAlignment, mLineSpaceMultiple, mLineSpace, false);
            real_height = layout.getHeight();
            // Keeps the bottom (baseline plus the line descent held in ascent) of the last line
            // that fits h. With baselines 15 and 35, descent 4 and h 30, the result is 19. If even
            // the first line overflows, the loop never overwrites the full layout height set
            // above.
            for (int i = 0; i < layout.getLineCount(); i++) {
                int baseline = layout.getLineBaseline(i);
                int ascent = layout.getLineDescent(i);
                if (baseline + ascent > h) {
                    break;
                }
                real_height = baseline + ascent;
            }
            // The width returned is the requested width, not the widest line.
            return new float[]{w, real_height};
        } else {
            String inputContent = new String(content);
            return mVerticalLayout.measureTextWithConstrained(inputContent, width, height);
        }
    }

    public float[] measureTextWithConstrainedWidth(byte[] content, int width) {
        float[] bounds = new float[2];
        float w = width;
        if (mLayoutDirection == kDeTextDirectionHorizontal) {
            String inputContent = new String(content);
            TextPaint paint;
            if (mIsStroke) {
                paint = mStrokePaint;
            } else {
                paint = mFillPaint;
            }
            Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
            double realHeight = (int) (Math.ceil(fontMetrics.descent - fontMetrics.ascent) + 2);
            StaticLayout layout = new StaticLayout(inputContent, paint, width, mAndroidLayoutAlignment, mLineSpaceMultiple, mLineSpace, false);
            // The returned height is the full height of the text wrapped to width, with no height
            // limit.
            realHeight = layout.getHeight();
            bounds = new float[]{w, (float) realHeight};
        } else {
            bounds = mVerticalLayout.measureTextWithConstrainedWidth(content, width);
        }
        return bounds;
    }

    public float[] measureTextWithConstrainedHeight(byte[] content, int height) {
        String inputContent = new String(content);
        float[] bounds = new float[2];
        // Horizontal mode leaves bounds at {0, 0}.
        if (mLayoutDirection == kDeTextDirectionHorizontal) {

        } else {
            bounds = mVerticalLayout.measureTextWithConstrainedHeight(inputContent, height);
        }
        return bounds;
    }

    /**
     * Returns true for chars outside the listed ranges: control chars other than tab, line feed
     * and carriage return, surrogate halves 0xD800 to 0xDFFF, and 0xFFFE and 0xFFFF. A high
     * surrogate starts a supplementary character such as most emoji, so measureTextLine treats a
     * flagged char as the first of a two-char pair.
     */
    public static boolean isEmojiCharacter(char codePoint) {
        return !((codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
    }

    /**
     * Appends one quad of eight floats per visible unit on the given line to verts and returns
     * true. If the line's bottom lies below height, it returns false and adds nothing.
     */
    private boolean measureTextLine(StaticLayout layout, TextPaint paint, String text, char[] textArray, int line, ArrayList<Float> verts, int height) {
        int baseLine = layout.getLineBaseline(line);
        float invOriginY = 0;
        int startOffset = layout.getLineStart(line);
        int endOffset = layout.getLineEnd(line);
        float invOriginX = layout.getLineLeft(line);
        Rect r = new Rect();

        int descent = layout.getLineDescent(line);
        // stop once the line no longer fits into the given height
        if (baseLine + descent > height) {
            return false;
        }
        // A flagged char is measured together with the next one and the extra index is skipped, so
        // a surrogate pair yields one box.
        for (int n = startOffset; n < endOffset; n++) {
            float width = 0;
            if (isEmojiCharacter(textArray[n])) {
                width = paint.measureText(text, n, n + 2);
                paint.getTextBounds(text, n, n + 2, r);
                n++;
            } else {
                width = paint.measureText(text, n, n + 1);
                paint.getTextBounds(text, n, n + 1, r);
            }

            // Corners are bottom-left, bottom-right, top-right, top-left, padded by 1 px. Bounds
            // left 1, top -10, right 8, bottom 0 with line left 0 and baseline 12 give (0,13),
            // (9,13), (9,1), (0,1).
            verts.addAll(Arrays.asList(new Float[]{invOriginX + r.left - 1, (float) baseLine + (r.bottom + 1) + invOriginY,
                    invOriginX + r.right + 1, (float) baseLine + (r.bottom + 1) + invOriginY,
                    invOriginX + r.right + 1, (float) baseLine + (r.top - 1) + invOriginY, invOriginX + r.left - 1, (float) baseLine + (r.top - 1) + invOriginY}));
            // The pen advances by the measured advance, which includes letter spacing, rather than
            // by the ink width.
            invOriginX += width;
        }
        return true;
    }

    /**
     * Draws the content as a single horizontal line, or as vertical text within the full canvas,
     * and returns the glyph quads as a flat float array.
     */
    public float[] drawContent(byte[] content) {
        String inputContent = new String(content);
        float[] bounds;
        if (mCanvas == null) {
            try {
                mCanvas = DeTextRenderCanvas.getCanvas();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mCanvas.drawColor(mBackgroundColor);
        ArrayList<Float> verts = new ArrayList<>();
        verts.ensureCapacity(inputContent.length() * 8);
        if (mLayoutDirection == kDeTextDirectionHorizontal) {
            TextPaint paint;
            if (mIsStroke) {
                paint = mStrokePaint;
            } else {
                paint = mFillPaint;
            }
            // The layout width is the full measured width rounded up (123.4 becomes 124), so the
            // text stays on one line.
            int width = (int) Math.ceil(paint.measureText(inputContent, 0, inputContent.length()));
            StaticLayout layout = new StaticLayout(inputContent, paint, width, Layout.Alignment.ALIGN_NORMAL,
                    mLineSpaceMultiple, mLineSpace, false);
            char[] textArray = inputContent.toCharArray();
            measureTextLine(layout, paint, inputContent, textArray, 0, verts, layout.getHeight());


            // Separate layouts per paint because each draws with its own paint; both use
            // ALIGN_NORMAL, ignoring setAlignment.
            StaticLayout fillLayout = new StaticLayout(inputContent, mFillPaint, width, Layout.Alignment.ALIGN_NORMAL,
                    mLineSpaceMultiple, mLineSpace, false);
            StaticLayout strokeLayout = new StaticLayout(inputContent, mStrokePaint, width, Layout.Alignment.ALIGN_NORMAL,
                    mLineSpaceMultiple, mLineSpace, false);

            if (mDrawType == kDe2DTextDrawStrokeOverFill) {
                if (mIsFill) {
                    fillLayout.draw(mCanvas);
                }
                if (mIsStroke) {
                    strokeLayout.draw(mCanvas);
                }
            } else {
                if (mIsStroke) {
                    strokeLayout.draw(mCanvas);
                }
                if (mIsFill) {
                    fillLayout.draw(mCanvas);
                }
            }
        } else {
            mVerticalLayout.drawText(inputContent, mCanvas, mTextRenderCanvasWidth, mTextRenderCanvasHeight, verts);
        }
        // Flattened as eight floats per glyph, in the order the glyphs were visited.
        bounds = new float[verts.size()];
        int vertex_count = verts.size();
        for (int i = 0; i < vertex_count; ++i) {
            bounds[i] = verts.get(i);
        }
        return bounds;
    }

    /**
     * Wraps horizontal text to width using the configured alignment. It throws
     * InterruptedException if interrupted while waiting for a free canvas.
     */
    public float[] drawTextBox(byte[] content, int width, int height) throws InterruptedException {
        String inputContent = new String(content);
        if (mCanvas == null) {
            mCanvas = DeTextRenderCanvas.getCanvas();
        }
        mCanvas.drawColor(mBackgroundColor);
        ArrayList<Float> verts = new ArrayList<>();
        verts.ensureCapacity(inputContent.length() * 8);
        if (mLayoutDirection == kDeTextDirectionHorizontal) {
            // Every wrapped line is drawn; height only limits which lines get quads below.
            StaticLayout fillLayout = new StaticLayout(inputContent, mFillPaint, width, mAndroidLayoutAlignment,
                    mLineSpaceMultiple, mLineSpace, false);
            StaticLayout strokeLayout = new StaticLayout(inputContent, mStrokePaint, width, mAndroidLayoutAlignment,
                    mLineSpaceMultiple, mLineSpace, false);

            if (mDrawType == kDe2DTextDrawStrokeOverFill) {
                if (mIsFill) {
                    fillLayout.draw(mCanvas);
                }
                if (mIsStroke) {
                    strokeLayout.draw(mCanvas);
                }
            } else {
                if (mIsStroke) {
                    strokeLayout.draw(mCanvas);
                }
                if (mIsFill) {
                    fillLayout.draw(mCanvas);
                }
            }

            TextPaint paint;
            if (mIsStroke) {
                paint = mStrokePaint;
            } else {
                paint = mFillPaint;
            }
            // Quads come from the layout of the paint used for measuring, so they match the stroke
            // geometry whenever stroking is on.
            StaticLayout layout;
            if (mIsStroke) {
                layout = strokeLayout;
            } else {
                layout = fillLayout;
            }
            char[] textArray = inputContent.toCharArray();
            // Stops at the first line whose bottom exceeds height, so quads cover only the lines
            // that fit.
            for (int i = 0; i < layout.getLineCount(); i++) {
                if(!measureTextLine(layout, paint, inputContent, textArray, i, verts, height)){
                   break;
                }
            }
        } else {
            mVerticalLayout.drawText(inputContent, mCanvas, width, height, verts);
        }
        float[] bounds = new float[verts.size()];
        for (int i = 0; i < verts.size(); ++i) {
            bounds[i] = verts.get(i);
        }

        return bounds;
    }

    /**
     * Returns the canvas to the shared pool; without this the three pooled canvases can run out
     * and later getCanvas calls block.
     */
    public void done() {
        if (mCanvas != null) {
            DeTextRenderCanvas.releaseCanvas(mCanvas);
            mCanvas = null;
        }
    }

    public Bitmap getBitmap() {
        // Null before the first draw and after done.
        return mCanvas == null ? null : mCanvas.getBitmap();
    }
}
