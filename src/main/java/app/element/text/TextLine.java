/*
 * One line of laid-out text with its width, height and baseline offset; clone copies all four.
 */
package app.element.text;

import androidx.annotation.NonNull;

/**
 * 文本中的一行
 */

public class TextLine {
    public String text;
    public int width;
    public int height;
    public int baseline;

    @NonNull
    @Override
    public TextLine clone() {
        TextLine line = new TextLine();
        line.text = text;
        line.width = width;
        line.height = height;
        line.baseline = baseline;
        return line;
    }
}
