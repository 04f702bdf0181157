/*
 * Draws an ImageSource at its natural size, optionally mirrored left to right, and keeps the
 * source's needed resolution up to date. Each draw multiplies the image size by the scale of the
 * flip matrix and of the canvas matrix to find its on-screen size, raises the source minimums,
 * then draws either a freshly loaded bitmap (flag 2 set and cache too small) or the cached one,
 * stretched back to source size. It returns 2 when there is nothing to draw, 1 when the drawn
 * bitmap is below the needed resolution, else 0; getOverlays adds a ContextRefresher while the
 * cache is too small.
 */
package app.element.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import app.edit.kit.core.Component;
import app.edit.kit.core.Content;
import app.bitmap.ImageSource;
import app.overlay.ContextRefresher;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来描述图片内容的Element
 */

public class ImageElement extends Content {

    public ImageSource source = null;

    public boolean flipped = false;

    /**
     * Copies and clones share this same source, so minimums and cache are shared too.
     */
    public ImageElement(ImageSource source) {
        this.source = source;
    }

    //---------------------- 实现Content接口 -------------------------------

    @Override
    public int getWidth() {
        return source.width;
    }

    @Override
    public int getHeight() {
        return source.height;
    }

    @Override
    public int draw(Canvas canvas, Paint paint, int flags, Context context) {
        //用来检测需要绘制的分辨率
        Matrix matrix = new Matrix();

        if (flipped) {
            // Scaling by -1 puts the image at x -width..0; the translate moves it back to
            // 0..width.
            matrix.postScale(-1, 1);
            matrix.postTranslate(source.width, 0);
        }

        double height = source.height;
        double width = source.width;

        //根据当前的转换获取虚像大小
        float[] localValues = new float[9];
        matrix.getValues(localValues);
        // Each axis scale is the length of a matrix column, so a rotation leaves it unchanged and
        // the flip's -1 counts as 1.
        height *= Math.sqrt(localValues[Matrix.MSCALE_Y] * localValues[Matrix.MSCALE_Y] + localValues[Matrix.MSKEW_X] * localValues[Matrix.MSKEW_X]);
        width *= Math.sqrt(localValues[Matrix.MSCALE_X] * localValues[Matrix.MSCALE_X] + localValues[Matrix.MSKEW_Y] * localValues[Matrix.MSKEW_Y]);

        //因为如果要进一步旋转，因此这里的缩放并不能直接取matrix中的
        //根据当前总的转换获取虚像大小
        float[] globalValues = new float[9];
        // The canvas matrix holds the whole transform to the screen, e.g. a 0.25 zoom on a
        // 4000-wide image gives prefWidth 1000.
        canvas.getMatrix().getValues(globalValues);
        width *= Math.sqrt(globalValues[Matrix.MSCALE_X] * globalValues[Matrix.MSCALE_X] + globalValues[Matrix.MSKEW_Y] * globalValues[Matrix.MSKEW_Y]);
        int prefWidth = (int) width;
        if (prefWidth > source.minWidth) {
            // Only ever grows, and never past the image's own width, so loadBitmap is never asked
            // for more than full size.
            source.minWidth = Math.min(prefWidth, source.width);
        }
        height *= Math.sqrt(globalValues[Matrix.MSCALE_Y] * globalValues[Matrix.MSCALE_Y] + globalValues[Matrix.MSKEW_X] * globalValues[Matrix.MSKEW_X]);
        int prefHeight = (int) height;
        if (prefHeight > source.minHeight) {
            source.minHeight = Math.min(prefHeight, source.height);
        }

        //检测分辨率是否达标（RenderHint中的标志和上面size不同的话，需要进行避免放大失真）
        Bitmap bitmap;
        // Flag 2 is what permits the costly reload; the loaded bitmap serves this draw only and is
        // not put in cachedBitmap.
        if ((flags & 2) != 0 && source.isTooSmall()) {
            //重新生成符合当前分辨率的图片
            bitmap = source.loadBitmap(context);
        } else {
            bitmap = source.cachedBitmap;
        }

        if (bitmap == null) {
            return 2;
        } else {
            Matrix bitmapMatrix = new Matrix();
            // Maps the bitmap back to source size, e.g. a 1000x750 copy of a 4000x3000 image gets
            // 4 and 4.
            float bmpScaleX = (float) source.width / bitmap.getWidth(); //图片边长和要绘制的图片不相等
            float bmpScaleY = (float) source.height / bitmap.getHeight();
            bitmapMatrix.postScale(bmpScaleX, bmpScaleY);
            // Applied after the stretch so the flip works in source coordinates.
            bitmapMatrix.postConcat(matrix);
            canvas.drawBitmap(bitmap, bitmapMatrix, paint);
            //判断当前的绘制质量是否偏低
            if (bitmap.getWidth() < source.minWidth || bitmap.getHeight() < source.minHeight) {
                return 1;
            } else
                return 0;
        }
    }

    @Override
    public Content copy() {
        ImageElement element = new ImageElement(source);
        element.flipped = flipped;
        return element;
    }

    @NonNull
    @Override
    public Object clone() {
        ImageElement element = new ImageElement(source);
        element.flipped = flipped;
        return element;
    }

    @NonNull
    @Override
    public List<Component> getOverlays() {
        List<Component> list = new ArrayList<>();
        //如果当前的bitmap比图片显示尺寸还小，那么就重新生成Bitmap
        if (source.isTooSmall()) {
            list.add(new ContextRefresher(source));
        }
        return list;
    }

}
