/*
 * Plain holder of translation, size, pivot and shear values plus the two latest event codes, both
 * starting at -1, tied to a fixed owner.
 */
package app.touch;

public class Transform {
    public float translateX;
    public float translateY;
    public float width;
    public float height;

    public float pivotX;
    public float pivotY = 0f;

    public float shear = 0;

    //用来记录最近的事件
    public int lastEvent; //最后激活的事件
    public int previousEvent; //倒数第二次事件

    public final TransformOwner owner;

    public Transform(TransformOwner owner) {
        this.owner = owner;
        lastEvent = -1;
        previousEvent = -1;
    }

    public interface TransformOwner {
    }
}
