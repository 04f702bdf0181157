package app.draw;

import app.edit.kit.core.EditItem;

/**
 * 可绘制图形的基类
 */
public abstract class DrawItem extends EditItem {
}
