package app.bitmap;

/**
 * 绘制时传入的提示对象
 */
public class RenderHints {
}
