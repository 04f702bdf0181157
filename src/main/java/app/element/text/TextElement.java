/*
 * Paints a TextData block: clips to its box, fills the background, then draws each line with its
 * own TextPaint, built from the data's size and colour. Its size is the box size, and setAlpha
 * changes that paint's opacity.
 */
package app.element.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import app.edit.kit.core.Component;
import app.edit.kit.core.Content;

import java.util.ArrayList;
import java.util.List;

public class TextElement extends Content {
    public TextData data;
    public TextPaint paint;

    /**
     * Leaves data and paint null; both must be set before draw, size queries or setAlpha.
     */
    public TextElement() {

    }

    public TextElement(TextData data) {
        this.data = data;
        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(data.textSize);
        paint.setColor(data.textColor);
    }

    @NonNull
    @Override
    public Object clone() {
        return new TextElement(data.clone());
    }

    @NonNull
    @Override
    public Content copy() {
        return new TextElement(data.clone());
    }

    @Override
    public int draw(Canvas canvas, Paint paint, int flags, Context context) {
        canvas.save();
        canvas.clipRect(new Rect(0, 0, data.rectWidth, data.rectHeight));
        // The background fades with the text: its own alpha times the element's, which setAlpha
        // puts on this.paint.
        canvas.drawColor(ColorUtils.setAlphaComponent(data.bgColor, Color.alpha(data.bgColor) * this.paint.getAlpha() / 255));
        float    ypos = 0;
        // ypos adds up each line's baseline, so each is a gap from the previous line, e.g.
        // baselines 30 and 30 draw at y 30 and 60.
        for (TextLine line : data.lines) {
            ypos += line.baseline;
            // Uses this.paint; the paint passed in is not used.
            canvas.drawText(line.text, 0, ypos, this.paint);
        }

        canvas.restore();
        return 0;
    }

    @Override
    public int getWidth() {
        return data.rectWidth;
    }

    @Override
    public int getHeight() {
        return data.rectHeight;
    }

    @Override
    public List<Component> getOverlays() {
        //没有超过分辨率的情况
        return new ArrayList<>();
    }

    @Override
    public void setAlpha(int alpha) {
        // Takes a 0–100 percentage, e.g. 50 gives 127.
        alpha = 255 * alpha / 100;
        paint.setAlpha(alpha);
    }
}
