package app.draw;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import app.edit.kit.core.Component;
import app.edit.kit.core.Content;
import app.edit.kit.core.Layout;
import app.edit.kit.core.RenderState;
import app.bitmap.RenderHints;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来绘制 Content 的 DrawItem
 */

public class ContentDrawItem extends DrawItem {

    /**
     * Passed as-is to nothing in draw(); only opacity, a 0–100 percentage, affects how the content
     * is painted.
     */
    public int drawMode = 1;
    public Content content = null;

    public ContentDrawItem(Content content) {
        this.content = content;
    }

    @Override
    public void draw(Canvas canvas, Layout host, RenderState renderState, RenderHints hints) {
        // Pairs with the restore at the end so both concat calls are undone and later items start
        // from the caller's matrix.
        canvas.save();

        //设置为host的坐标系
        canvas.concat(host.getMatrix(renderState));

        //设置里层实际图片内容的坐标系
        Matrix matrix = new Matrix();
        RectF bounds = host.getBounds();
        // The larger ratio makes the content cover the bounds and crop the overflow. E.g. bounds
        // 200x100, content 100x100: scale 2, content 200x200, vertical offset (100-200)/2 = -50.
        float scale = Math.max(bounds.width() / content.getWidth(), bounds.height() / content.getHeight());
        matrix.postScale(scale, scale); //保持图片纵横比不变进行缩放
        //中心进行对齐, 先将图片中心和layout中心对齐，在移动半个layout
        matrix.postTranslate((bounds.width() - content.getWidth() * scale) / 2.0f, (bounds.height() - content.getHeight() * scale) / 2.0f);
        //再移动到bounds的左上角
        matrix.postTranslate(bounds.left, bounds.top);
        canvas.concat(matrix); //设置的是Layout里层image内容的坐标系

        //检查是否需要画原始图片(依据hint绘制原始图片是一类比较耗内存的操作)
        int flags = 0;
        // Bit 2 is the only case in which ImageElement.draw reloads a sharper bitmap; without it
        // only the cached one is drawn.
        if (renderState.hasFlag(8)) {
            flags |= 2;
        }
        //绘制DrawItem
        Paint paint = renderState.paint;
        // opacity is 0–100, e.g. 50 gives 127. The paint comes from renderState and is shared, hence
        // the reset to 255 afterwards.
        paint.setAlpha(opacity * 255 / 100);
        content.draw(canvas, paint, flags, renderState.getContext());
        paint.setAlpha(255); //重置alpha值

        canvas.restore();
    }


    //--------------------- 实现EditItem接口 -----------------------------
    @NonNull
    @Override
    public List<Component> getChildren() {
        // A fresh list on every call.
        return new ArrayList<>(content.getOverlays());
    }
}
