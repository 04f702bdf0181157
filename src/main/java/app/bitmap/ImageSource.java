/*
 * Holds one image, either as an in-memory Bitmap or as a Uri with its measured size, and produces
 * a downsampled copy just large enough for the largest size it has been drawn at. Drawing code
 * raises minWidth/minHeight, isTooSmall compares cachedBitmap against them, and loadBitmap picks a
 * power-of-two sample size and decodes from the bitmap, or from the Uri via Glide with a
 * BitmapFactory fallback. loadBitmap returns its result without storing it in cachedBitmap.
 */
package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Size;

import androidx.annotation.NonNull;

import app.gallery.uri.UriStreamOpener;
import app.edit.kit.util.ImageUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用来描述当前对应的一张图片的各种属性，返回适应于当前分辨率的缓存Bitmap
 */

public class ImageSource {
    public Uri uri = null;
    public Bitmap bitmap = null; //原始Bitmap

    /**
     * Integer.MIN_VALUE marks an unset size; both constructors overwrite it.
     */
    public int width = Integer.MIN_VALUE;  //图片本身大小
    public int height = Integer.MIN_VALUE;

    /**
     * Raised by ImageElement.draw and capped there at the image's own size.
     */
    public int minWidth = 0; //绘制所需的最小分辨率，只增不减
    public int minHeight = 0;

    public Bitmap cachedBitmap = null; //缓存的Bitmap

    /**
     * 通过URI实例化
     */
    public ImageSource(Context context, @NonNull Uri uri) {
        //根据图片实际大小记录宽高
        Size size = ImageUtils.getSize(context, uri);
        this.uri = uri;
        this.width = size.getWidth();//要注意图片角度旋转的问题
        this.height = size.getHeight();
    }

    /**
     * 通过原始Bitmap实例化
     */
    public ImageSource(@NonNull Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    /**
     * 判断当前的bitmap比图片显示尺寸还小
     */
    public boolean isTooSmall() {
        // With nothing cached the current size counts as 0, so any positive minimum makes the
        // image too small.
        int currWidth = cachedBitmap != null ? cachedBitmap.getWidth() : 0;
        int currHeight = cachedBitmap != null ? cachedBitmap.getHeight() : 0;
        return currWidth < minWidth || currHeight < minHeight;
    }

    public final Bitmap loadBitmap(Context context) {
        int sampleSize = 1;
        // Doubles the sample size while halving again would still cover the minimum on both axes,
        // e.g. 4000x3000 with minimum 900x600: halves 2000x1500 pass at 1 and 2 (1000x750), fail
        // at 4 (500x375), so sampleSize is 4 and the result is 1000x750.
        if (height > minHeight || width > minWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            //计算缩放量
            while ((halfHeight / sampleSize) >= minHeight && (halfWidth / sampleSize) >= minWidth) {
                sampleSize *= 2;
            }
        }

        int currWidth = width / sampleSize;
        int currHeight = height / sampleSize;
        Bitmap bitmap = null;
        if (this.bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(this.bitmap, currWidth, currHeight, false);
        } else if (uri != null) {
            try {
                //优先使用Glide加载
                RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(uri);
                // get() blocks the calling thread until Glide delivers; any exception it throws
                // drops through to the stream decode below.
                FutureTarget<Bitmap> target = builder.submit(currWidth, currHeight);
                bitmap = target.get();
            } catch (Exception exp) {
                //如果Glide加载失败，使用传统方式加载
                InputStream inputStream = new UriStreamOpener(uri).openStream(context);
                // A null stream leaves bitmap null, which is returned.
                if (inputStream != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = sampleSize;
                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                    //实际图片也可能要考虑旋转 exif信息
                    if (bitmap != null && height / bitmap.getHeight() != width / bitmap.getWidth()) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                }
            }
        }
        // Null when there is neither bitmap nor uri, or when every load attempt failed.
        return bitmap;
    }
}
