/*
 * Checks editor rules by calling the model classes directly, with no screen: the order UriLoader
 * hands items back in, sticker hit and handle tests after a turn, absolute scale and turn setters
 * plus layout resize, pattern tiling painted into real bitmaps, picture size read with its EXIF
 * orientation, and a TextData round trip through JSON. Each test builds its own Layout and sets
 * the fields of the shared RenderState it needs before the calls that take it. Native graphics
 * mode makes drawn pixels real, so colours and alphas can be read back.
 */
package com.fansapk.shuiyin;

import static com.fansapk.shuiyin.TestSupport.solid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.Size;

import androidx.exifinterface.media.ExifInterface;

import app.bitmap.ImageSource;
import app.bitmap.RenderHints;
import app.edit.kit.core.Layout;
import app.edit.kit.core.RenderState;
import app.edit.kit.util.ImageUtils;
import app.edit.kit.util.UriLoader;
import app.element.image.ImageElement;
import app.element.text.TextData;
import app.element.text.TextLine;
import app.gallery.gesture.PatternGestureHandler;
import app.sticker.StickerItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the editor jobs rest on, and text kept as JSON. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new test object for each test, so every test starts from a fresh RenderState
     * and the width, height or flags it sets do not leak into the next.
     */
    private final RenderState state = new RenderState(RuntimeEnvironment.getApplication());

    @Test
    public void touchOrderIsTopMostFirst() {
        List<String> order = new ArrayList<>();
        // The list is given bottom item first and forEach yields it reversed, so a touch reaches
        // the top-most item before the ones under it.
        new UriLoader<>(Arrays.asList("page", "pattern", "sticker")).forEach(order::add);
        assertEquals(Arrays.asList("sticker", "pattern", "page"), order);
    }

    @Test
    public void aTurnedStickerIsHitInsideItsTurnedShapeAndOnItsTurnedCorners() {
        Layout layout = new Layout(400, 400);
        state.width = 400;
        state.height = 400;
        state.flags = 2 | 4;
        StickerItem sticker = new StickerItem(new ImageElement(new ImageSource(solid(200, 20, Color.RED))));
        // The 200 x 20 bitmap fills a box 200 wide and 20 high centred on (200, 200), so the turn
        // below is about that centre.
        sticker.fitToBounds(100, 190, 300, 210);
        sticker.setRotation(90);
        // now upright: from (190, 100) to (210, 300)
        assertTrue(sticker.hitTest(200, 120, layout, state));
        // The test pins the state value each hit call leaves behind: 6 after a body hit, 1 after a
        // miss, 2 after a handle hit.
        assertEquals(6, sticker.state);
        // (120, 200) lies inside the unturned box but outside the turned one, so the hit test uses
        // the turned shape, not the original bounds.
        assertFalse(sticker.hitTest(120, 200, layout, state));
        assertEquals(1, sticker.state);
        float[] topLeft = {0, 0};
        sticker.matrix.mapPoints(topLeft);
        assertTrue(sticker.hitHandle(topLeft[0], topLeft[1], layout, state));
        assertEquals(2, sticker.state);
        // (100, 190) is where the top-left corner was before the turn; no handle remains there.
        assertFalse(sticker.hitHandle(100, 190, layout, state));
        // With flags 8 in place of 2 | 4, the same turned corner no longer counts as a handle.
        state.flags = 8;
        assertFalse(sticker.hitHandle(topLeft[0], topLeft[1], layout, state));
    }

    @Test
    public void slidersScaleAndTurnAboutTheCentreAndResizeKeepsTheStickerInPlace() {
        Layout layout = new Layout(200, 200);
        StickerItem sticker = new StickerItem(new ImageElement(new ImageSource(solid(100, 50, Color.RED))));
        sticker.fitToBounds(50, 75, 150, 125);
        layout.items.add(sticker);
        sticker.setScale(0.5f);
        // Setting 0.7 after 0.5 gives a width of 70, not 35, so setScale sets an absolute scale
        // rather than multiplying, and the centre x stays at 100.
        sticker.setScale(0.7f);
        float[] corners = {0, 0, 100, 50};
        sticker.matrix.mapPoints(corners);
        assertEquals(100 * 0.7f, corners[2] - corners[0], 0.1);
        assertEquals(100, (corners[0] + corners[2]) / 2, 0.01);
        sticker.setRotation(90);
        // After two calls of 90 the right-hand middle point (100, 25) still lands straight above
        // or below the centre at x = 100; two added turns would put it at 100 - 35 = 65, so
        // setRotation is absolute too.
        sticker.setRotation(90);
        float[] end = {100, 25};
        sticker.matrix.mapPoints(end);
        assertEquals(100, end[0], 0.1);

        // Doubling the layout from 200 to 400 moves the content centre (50, 25) from (100, 100) to
        // (200, 200), so the sticker keeps its place on the page.
        layout.resize(400, 400);
        float[] center = {50, 25};
        sticker.matrix.mapPoints(center);
        assertEquals(200, center[0], 0.1);
        assertEquals(200, center[1], 0.1);
        assertEquals(400, layout.width, 0);
    }

    @Test
    public void thePatternTilesStaggeredRowsWithItsSizeSpacingAndOpacity() {
        Layout layout = new Layout(200, 200);
        PatternGestureHandler pattern = new PatternGestureHandler(new ImageElement(new ImageSource(solid(400, 100, Color.RED))));
        pattern.setContentScale(0.1f, layout);
        pattern.tileWidth = 20;
        pattern.tileHeight = 20;
        // Opacity 40 means 40 percent: 0.4 x 255 = 102, the alpha expected on covered pixels.
        pattern.setOpacity(40);
        // each cell 20 x 5 with a gap of 20: rows 25 apart, every other row shifted by 20
        ImageElement element = (ImageElement) pattern.source;
        // The bitmap source is filled by hand so the draw below has pixels to paint without
        // waiting for any loading.
        element.source.minWidth = 400;
        element.source.minHeight = 100;
        element.source.cachedBitmap = element.source.loadBitmap(RuntimeEnvironment.getApplication());
        state.width = 200;
        state.height = 200;
        Bitmap out = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        pattern.draw(new Canvas(out), layout, state, new RenderHints());
        // y 2 falls in the first row (0 to 5) and y 27 in the second (25 to 30); x 10 and x 30 sit
        // one in a cell and one in a gap, and the shift swaps which, so each x differs between the
        // rows.
        int[] rowA = {Color.alpha(out.getPixel(10, 2)), Color.alpha(out.getPixel(30, 2))};
        int[] rowB = {Color.alpha(out.getPixel(10, 27)), Color.alpha(out.getPixel(30, 27))};
        assertEquals(0, Color.alpha(out.getPixel(10, 15)));
        assertTrue(rowA[0] != rowB[0] && rowA[1] != rowB[1]);
        assertEquals(102, Math.max(rowA[0], rowB[0]), 2);

        // in a taller view the page is letterboxed, and the tiles stay on the page
        layout.items.add(pattern);
        state.height = 300;
        Bitmap view = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(view), state, new RenderHints());
        // In a 300-high view the 200 x 200 page sits 50 lower, so page pixel (30, 27) appears at
        // view y 77, and view y 27 is off the page and stays clear.
        assertEquals(0, Color.alpha(view.getPixel(30, 27)));
        assertEquals(102, Color.alpha(view.getPixel(30, 27 + 50)), 2);

        // After a reset to 90 degrees the pattern's origin maps to (0, 200), the bottom-left
        // corner of the page.
        pattern.resetRotation(90, layout);
        float[] corner = {0, 0};
        pattern.transform.mapPoints(corner);
        assertEquals(0, corner[0], 0.01);
        assertEquals(200, corner[1], 0.01);
    }

    @Test
    public void aPictureTurnedByItsExifTagReportsItsShownSize() throws Exception {
        File file = folder.newFile("turned.jpg");
        Uri uri = TestSupport.writeImage(file, solid(300, 100, Color.RED), Bitmap.CompressFormat.JPEG);
        assertEquals(new Size(300, 100), ImageUtils.getSize(RuntimeEnvironment.getApplication(), uri));
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Once the file is tagged as turned by 90 degrees, getSize swaps the sides to 100 x 300,
        // the size as shown.
        assertEquals(new Size(100, 300), ImageUtils.getSize(RuntimeEnvironment.getApplication(), uri));
    }

    @Test
    public void textDataSurvivesJsonAndAMissingKeyThrows() throws JSONException {
        TextData data = new TextData();
        data.text = "Mine\nAll mine";
        data.textColor = Color.WHITE;
        data.bgColor = 0x66000000;
        data.textSize = 40.5f;
        data.rectWidth = 180;
        data.rectHeight = 110;
        for (String part : data.text.split("\n")) {
            TextLine line = new TextLine();
            line.text = part;
            line.width = 90;
            line.height = 55;
            line.baseline = 44;
            data.lines.add(line);
        }
        JSONObject json = new JSONObject();
        data.toJson(json);
        TextData back = new TextData();
        // The JSON goes out as a string and back, as a stored copy would; writing the result again
        // and comparing strings proves every written field is read back.
        back.fromJson(new JSONObject(json.toString()));
        JSONObject again = new JSONObject();
        back.toJson(again);
        assertEquals(json.toString(), again.toString());
        assertEquals("All mine", back.lines.get(1).text);
        assertEquals(44, back.lines.get(1).baseline);

        // fromJson needs the lineList key: with it gone, the call throws JSONException.
        json.remove("lineList");
        assertThrows(JSONException.class, () -> new TextData().fromJson(json));
    }
}
