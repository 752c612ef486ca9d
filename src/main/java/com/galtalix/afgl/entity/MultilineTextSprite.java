/*
 * Renders word-wrapped text into an OpenGL texture for the sprite to draw. Setters change the
 * paint or layout values and raise needUpdate; the next onDraw then calls update, which splits the
 * text on spaces, lets formatLines group the words into lines no wider than maxWidth, and draws
 * each line on the canvas shared through TextureHolder. The pixels are then channel-swapped and
 * uploaded into a newly generated GL texture, which replaces the old one. Double newlines become
 * "\n ~\n" on input, and formatLines strips "\n", "¶" and "~" from words, ending a line after each
 * word that held a newline. setOptimalFontSize and calcHeight reuse formatLines to fit or measure
 * text without drawing.
 */
package com.galtalix.afgl.entity;

import android.graphics.Paint;

import com.galtalix.afgl.engine.Font;
import com.galtalix.afgl.helpers.MathUtils;
import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.textures.TextureAtlas;
import com.galtalix.afgl.textures.TextureHolder;

import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class MultilineTextSprite extends Sprite {

    /**
     * Used both for measuring and for drawing, so its size and typeface decide the wrapping as
     * well as the look.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG);
    private float lineHeight;
    private int maxWidth;
    private boolean needUpdate;
    private String text;
    private TextAlign textAlign = TextAlign.LEFT;
    private boolean isStroke;
    private int textColor;
    /**
     * Starting size for setOptimalFontSize, so that shrinking always begins from the size the
     * caller set, not from the last shrunk one.
     */
    private int requestedTextSize;
    private int strokeColor;

    public MultilineTextSprite(Font font, String text, int textSize,
                               int maxWidth, int color, float x, float y) {
        super(x, y, null);
        this.text = text.replace("\n\n", "\n ~\n");
        this.lineHeight = textSize;
        requestedTextSize = textSize;
        this.maxWidth = maxWidth;
        this.textColor = color;
        if (font != null) {
            paint.setTypeface(font.typeface);
        }
        paint.setTextSize(textSize);
        paint.setColor(color);
        setXY(x, y);

        needUpdate = true;
        // Placeholder size; update sets the real one from the laid-out text.
        height = width = 1;

        TextureAtlas texture = new TextureAtlas((int) width, (int) height);
        textureReference.set(texture);
    }

    private void update(GL10 gl) {
        try {
            ArrayList<Integer> wordsInLine = new ArrayList<Integer>();
            // Splitting on single spaces turns consecutive spaces into empty words, each measured
            // as one space.
            String[] words = text.split(" ");
            float tw = formatLines(wordsInLine, words);

            // paddingx makes room for the horizontal shadow offset in the width, paddingy for the
            // vertical one in the height.
            float paddingx = Math.max(shadowDx + shadowRadius, paint.getStrokeWidth());
            float paddingy = Math.max(shadowDy + shadowRadius, paint.getStrokeWidth());
            // E.g. 3 lines at lineHeight 20 with paddingy 4 give height 64.
            height = wordsInLine.size() * lineHeight + paddingy;
            width = tw + paddingx;

            invalidateCoordinates();

            Texture texture = textureReference.get();
            if (texture == null)
                return;

            // The texture is reallocated only when the power-of-two size changes; e.g. widths 130
            // and 200 both round to 256 and keep the same texture.
            if (texture.width != MathUtils.nextPowerOfTwo(width)
                    || texture.height != MathUtils.nextPowerOfTwo(height)) {
                if (texture.bitmap != null)
                    texture.bitmap.recycle();
                ((TextureAtlas) texture).update((int) width, (int) height);
            }
            // The shared bitmap is cleared to transparent first, since it may still hold pixels
            // from another text.
            TextureHolder.getInstance().mTextBitmap.eraseColor(0);
            int cnt = 0;
            // cnt walks the words in order; the counts in wordsInLine add up to words.length, and
            // formatLines has already removed the newline markers from the words.
            for (int i = 0; i < wordsInLine.size(); i++) {
                String line = new String();
                for (int k = 0; k < wordsInLine.get(i); k++) {
                    line += words[cnt] + " ";
                    cnt++;
                }
                line = line.trim();
                float drawPos = 0;
                switch (textAlign) {
                    case LEFT:
                        drawPos = paddingx;
                        paint.setTextAlign(Paint.Align.LEFT);
                        break;
                    case CENTER:
                        drawPos = width / 2;
                        paint.setTextAlign(Paint.Align.CENTER);
                        break;
                    case RIGHT:
                        drawPos = width - paddingx;
                        paint.setTextAlign(Paint.Align.RIGHT);
                        break;
                }
                // The outline is drawn before the fill, so the fill covers its inner half.
                if (isStroke) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(strokeColor);
                    // drawText takes a baseline, so line i sits at lineHeight * (i + 1), e.g. 20,
                    // 40, 60 for lineHeight 20.
                    TextureHolder.getInstance().mTextCanvas.drawText(line, drawPos, lineHeight + lineHeight
                            * i, paint);
                }
                paint.setColor(textColor);
                paint.setStyle(Paint.Style.FILL);
                TextureHolder.getInstance().mTextCanvas.drawText(line, drawPos, lineHeight + lineHeight
                        * i, paint);
            }
            int[] mTextureNameWorkspace = new int[1];
            // The new texture name is generated first and the previous one, if it exists, is
            // deleted afterwards.
            gl.glGenTextures(1, mTextureNameWorkspace, 0);
            if (texture.id != -1) {
                int[] t = new int[1];
                t[0] = texture.id;
                gl.glDeleteTextures(1, t, 0);
                gl.glFlush();
            }
            texture.id = mTextureNameWorkspace[0];
            int textureTarget = GL10.GL_TEXTURE_2D;
            gl.glBindTexture(textureTarget, texture.id);
            gl.glTexParameterf(textureTarget, GL10.GL_TEXTURE_MIN_FILTER,
                    GL10.GL_LINEAR);
            gl.glTexParameterf(textureTarget, GL10.GL_TEXTURE_MAG_FILTER,
                    GL10.GL_LINEAR);
            gl.glTexParameterx(textureTarget, GL10.GL_TEXTURE_WRAP_S,
                    GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterx(textureTarget, GL10.GL_TEXTURE_WRAP_T,
                    GL10.GL_CLAMP_TO_EDGE);

            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
                    GL10.GL_MODULATE);

            // Reads the full power-of-two area of the texture, not only the text's width and
            // height.
            int[] pixels = TextureHolder.getInstance().extractTextPixels(texture.width, texture.height);

            // swap red and blue channels (ARGB -> ABGR)
            for (int i = 0; i < pixels.length; i++) {
                int cc = pixels[i];
                int bb = (cc & 0x000000ff) << 16;
                int rr = ((cc >> 16) & 0x000000ff);
                // Alpha and green stay in place while red and blue trade places, e.g. 0xFF112233
                // becomes 0xFF332211.
                pixels[i] = (~0xFF00FF & cc) | rr | bb;
            }

            gl.glTexImage2D(textureTarget, 0, GL10.GL_RGBA, texture.width,
                    texture.height, 0, GL10.GL_RGBA,
                    GL10.GL_UNSIGNED_BYTE, IntBuffer.wrap(pixels));

            TextureHolder.getInstance().glInitCoordinates(gl, texture);

            for (int i = 0; i < words.length; i++) {
                words[i] = null;
            }
            wordsInLine.clear();
        } catch (Exception e) {
            // needUpdate is still cleared below, so a failed update is not retried until a setter
            // raises the flag again.
            e.printStackTrace();
        }
        needUpdate = false;
    }

    /**
     * Fills wordsInLine with the number of words per line and returns the widest line. Each word
     * is measured with a trailing space.
     */
    private float formatLines(ArrayList<Integer> wordsInLine, String[] words) {
        float[] tww = new float[words.length];
        for (int i = 0; i < words.length; i++) {
            tww[i] = paint.measureText(words[i] + " ");
        }
        float w = 0;
        float tw = 0;
        int cnt = 0;
        if (tww.length > 0)
            tw = tww[0];
        for (int i = 0; i < words.length; i++) {
            w += tww[i];
            cnt++;
            // A word holding a newline ends its line, including itself, after the markers are
            // stripped.
            if (words[i].indexOf('\n') != -1) {
                words[i] = words[i].replace("\n", "");
                words[i] = words[i].replace("¶", "");
                words[i] = words[i].replace("~", "");
                wordsInLine.add(cnt);
                if (w > tw) {
                    tw = w;
                }
                cnt = 0;
                w = 0;
                continue;
            }
            // On overflow with several words, the line closes before the current word and i--
            // re-checks that word on a new line. E.g. maxWidth 100 with widths 60 and 50 reaches
            // 110, so the line gets 1 word. A single word that is too wide gets a line to itself
            // and can push tw past maxWidth.
            if (w > maxWidth) {
                wordsInLine.add(cnt > 1 ? (cnt - 1) : cnt);
                if (cnt != 1)
                    i--;
                else if (w > tw) {
                    tw = w;
                }
                cnt = 0;
                w = 0;
                continue;
            }
            if (w > tw) {
                tw = w;
            }
        }
        // The last line is always added, so even empty text counts one line.
        wordsInLine.add(cnt);
        return tw;
    }

    @Deprecated
    public void setCenterAlign(boolean isCenterAlign) {
        if (isCenterAlign) {
            this.textAlign = TextAlign.CENTER;
        } else {
            this.textAlign = TextAlign.LEFT;
        }
        needUpdate = true;
    }

    public void setTextAlign(TextAlign textAlign) {
        this.textAlign = textAlign;
        needUpdate = true;
    }

    public void setLineInterval(float lineInterval) {
        // E.g. text size 20 with interval 1.5 gives lineHeight 30.
        this.lineHeight = getTextSize() * lineInterval;
    }

    @Deprecated
    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        needUpdate = true;
    }

    @Deprecated
    public float getLineHeight() {
        return lineHeight;
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    public void setText(String text) {
        this.text = text.replace("\n\n", "\n ~\n");
        needUpdate = true;
    }

    public void setFont(Font font) {
        if (font == null) {
            paint.setTypeface(null);
        } else {
            paint.setTypeface(font.typeface);
        }
        needUpdate = true;
    }

    public void setTextSize(int textSize) {
        this.requestedTextSize = textSize;
        paint.setTextSize(textSize);
        lineHeight = textSize;
        needUpdate = true;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        paint.setColor(textColor);
        needUpdate = true;
    }

    public void setShadow(int radius, int dx, int dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
        // Doubled radius and absolute offsets serve as the texture padding in update.
        shadowRadius = Math.abs(radius * 2);
        shadowDx = Math.abs(dx);
        shadowDy = Math.abs(dy);
        needUpdate = true;
    }

    public void setStroke(int miter, int width, int color) {
        // The stroke is drawn only for a non-zero miter; its width also sets the padding in
        // update.
        isStroke = miter != 0;
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeMiter(miter);
        paint.setStrokeWidth(width);
        strokeColor = color;
        needUpdate = true;
    }

    @Override
    public void onDraw(GL10 gl) {
        // The current texture is drawn before the update, so a change shows from the following
        // frame.
        super.onDraw(gl);
        if (needUpdate)
            update(gl);
    }

    public String getText() {
        return text;
    }

    public enum TextAlign {
        LEFT, CENTER, RIGHT
    }

    public void setTextWithOptimalFontSize(String text, float maxHeight, int minTextSize) {
        this.text = text.replace("\n\n", "\n ~\n");
        setOptimalFontSize(maxHeight, minTextSize);
    }

    /**
     * Tries sizes from requestedTextSize downward until lines × size fit maxHeight, leaving the
     * paint and lineHeight at the first size that fits. If none above minTextSize fits, they end
     * at minTextSize + 1, and if requestedTextSize is not above minTextSize nothing changes. E.g.
     * requested 30 and maxHeight 100: at size 30, 4 lines need 120, so size 29 is tried next.
     */
    public void setOptimalFontSize(float maxHeight, int minTextSize) {
        int fontSize = requestedTextSize;

        ArrayList<Integer> wordsInLine = new ArrayList<Integer>();

        while (fontSize > minTextSize) {
            String[] words = text.split(" ");
            paint.setTextSize(fontSize);
            lineHeight = fontSize;
            wordsInLine.clear();
            formatLines(wordsInLine, words);
            fontSize--;
            if (wordsInLine.size() * lineHeight > maxHeight) {
            } else {
                break;
            }
        }
        needUpdate = true;
    }

    /**
     * Вычисляет и возвращает высоту для заданного набора интервала между линиями
     *
     * @return высота текста при текущих параметрах
     */
    public float calcHeight() {
        // Uses the current paint and lineHeight and leaves out the shadow and stroke padding that
        // update adds.
        ArrayList<Integer> wordsInLine = new ArrayList<Integer>();
        String[] words = text.split(" ");
        formatLines(wordsInLine, words);
        return wordsInLine.size() * lineHeight;
    }
}
