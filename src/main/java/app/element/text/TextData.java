/*
 * Holds a laid-out text block: the string, colours, font size, box size and the lines with their
 * metrics. clone deep-copies the line list, and toJson/fromJson write and read the same keys on a
 * JSONObject.
 */
package app.element.text;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextData {
    public String text;
    public int textColor;
    public int bgColor;
    public float textSize;
    public int rectHeight;
    public int rectWidth;
    public ArrayList<TextLine> lines = new ArrayList<>();

    @NonNull
    @Override
    public TextData clone()  {
        TextData data = new TextData();
        data.text = text;
        data.textColor = textColor;
        data.bgColor = bgColor;
        data.textSize = textSize;
        data.rectHeight = rectHeight;
        data.rectWidth = rectWidth;

        // Fresh TextLine copies, so editing the clone's lines leaves this object's lines
        // untouched.
        ArrayList<TextLine> list = new ArrayList<>();
        for (TextLine line : lines) {
            list.add(line.clone());
        }
        data.lines = list;
        return data;
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("text", text);
        jsonObject.put("textColor", textColor);
        jsonObject.put("bgColor", bgColor);
        jsonObject.put("textSize", textSize);
        jsonObject.put("rectHeight", rectHeight);
        jsonObject.put("rectWidth", rectWidth);

        JSONArray array = new JSONArray();
        for (TextLine line : lines) {
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("text", line.text);
            jsonObject1.put("width", line.width);
            jsonObject1.put("height", line.height);
            // The key is spelled "baseLine", and lines go under "lineList"; fromJson reads exactly
            // these names.
            jsonObject1.put("baseLine",line.baseline);
            array.put(jsonObject1);
        }

        jsonObject.put("lineList", array);
    }

    /**
     * Appends to lines instead of replacing them, so it is meant for a fresh instance; a missing
     * key or wrong type throws JSONException.
     */
    public void fromJson(JSONObject jsonObject) throws JSONException {
        text = jsonObject.getString("text");
        textColor = jsonObject.getInt("textColor");
        bgColor = jsonObject.getInt("bgColor");
        // The float size is read back through getDouble and narrowed.
        textSize = (float)jsonObject.getDouble("textSize");
        rectHeight = jsonObject.getInt("rectHeight");
        rectWidth = jsonObject.getInt("rectWidth");

        JSONArray array = jsonObject.getJSONArray("lineList");
        for (int i=0; i<array.length(); i++) {
            JSONObject jsonObject1 = array.getJSONObject(i);
            TextLine line = new TextLine();
            line.text = jsonObject1.getString("text");
            line.width = jsonObject1.getInt("width");
            line.height = jsonObject1.getInt("height");
            line.baseline = jsonObject1.getInt("baseLine");
            lines.add(line);
        }
    }


}
