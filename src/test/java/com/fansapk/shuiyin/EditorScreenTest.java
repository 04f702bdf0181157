/*
 * Drives the editor screen reached at app start as a user would: buttons are clicked, picture
 * pickers are answered with a temporary PNG through the activity's result, and sliders are moved
 * by setting progress. Before each test the server starts and the privacy approval flag is stored
 * so the start lands on the editor; after each test the server stops. The first test checks the
 * page model and rendered pixels as photo, text, image sticker and tile are added. The second
 * checks the bytes that save writes to a captured content URI.
 */
package com.fansapk.shuiyin;

import static com.fansapk.shuiyin.TestSupport.click;
import static com.fansapk.shuiyin.TestSupport.render;
import static com.fansapk.shuiyin.TestSupport.solid;
import static com.fansapk.shuiyin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.SeekBar;

import app.draw.ContentDrawItem;
import app.element.image.ImageElement;
import app.element.text.TextElement;
import app.gallery.gesture.PatternGestureHandler;
import app.sticker.StickerItem;

import com.draveto.module.editview.EditView;

import lib.common.module.app.ui.support.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import stubs.StandInServer;

/** The editor's jobs through the editor screen that the app's start leads to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private MainActivity activity;
    private EditView editView;

    @Before
    public void openEditor() throws Exception {
        server = TestSupport.startServer(1, false);
        // The stored approval lets the launch go straight to the editor; the test then waits for
        // that destination before reading the view.
        AppUtils.putBoolean(RuntimeEnvironment.getApplication(), "privacy_policy_approved", true);
        activity = TestSupport.launch();
        waitFor(() -> TestSupport.destination(activity) == R.id.editorFragment);
        editView = activity.findViewById(R.id.edit_view);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Presses the button and answers the picker with a picture of the given size and colour. */
    private void pick(int buttonId, int width, int height, int color) throws Exception {
        // The file is written before the click, so the URI handed back already holds the picture.
        Uri uri = TestSupport.writeImage(folder.newFile(), solid(width, height, color), Bitmap.CompressFormat.PNG);
        click(activity.findViewById(buttonId));
        // The click started the picker for a result; answering that same intent with RESULT_OK and
        // the URI makes the activity handle the pick, and idling runs what it posted.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        TestSupport.idle();
    }

    private void addText(String text) {
        ((EditText) activity.findViewById(R.id.edit_text_watermark)).setText(text);
        click(activity.findViewById(R.id.btn_text));
    }

    /**
     * Setting progress fires the seek bar's listener; idling then runs any work it posted.
     */
    private void slide(int id, int progress) {
        ((SeekBar) activity.findViewById(id)).setProgress(progress);
        TestSupport.idle();
    }

    @Test
    public void photoTextImageTileAndSlidersDriveThePage() throws Exception {
        pick(R.id.btn_photo, 600, 400, Color.BLUE);
        assertTrue(editView.layout.items.get(0) instanceof ContentDrawItem);
        // The photo becomes the first item and sets the page width to its 600 pixels.
        assertEquals(600, editView.layout.width, 0);

        addText("\n");
        // A text that is only a line break adds no item.
        assertEquals(1, editView.layout.items.size());
        addText("Mine\nAll mine");
        StickerItem text = (StickerItem) editView.layout.getSelectedItem();
        assertEquals(2, ((TextElement) text.content).data.lines.size());
        render(editView);
        // Waits until the photo's bitmap is cached, so later renders show the blue page.
        waitFor(() -> ((ImageElement) ((ContentDrawItem) editView.layout.items.get(0)).content).source.cachedBitmap != null);
        // Opacity 0 applies to the selected text sticker, so at its centre, mapped from content to
        // page to view, the photo's blue shows through.
        slide(R.id.seek_opacity, 0);
        float[] centre = {text.content.getWidth() / 2f, text.content.getHeight() / 2f};
        text.matrix.mapPoints(centre);
        editView.layout.getMatrix(editView.renderState).mapPoints(centre);
        assertEquals(Color.BLUE, render(editView).getPixel((int) centre[0], (int) centre[1]));
        // Two points on the content's top edge; after the turn to 90 they share x, so the edge
        // stands upright.
        float[] corners = {0, 0, 10, 0};
        slide(R.id.seek_angle, 90);
        text.matrix.mapPoints(corners);
        assertEquals(corners[0], corners[2], 0.01);

        pick(R.id.btn_image, 50, 50, Color.GREEN);
        StickerItem image = (StickerItem) editView.layout.getSelectedItem();
        assertTrue(image.content instanceof ImageElement);
        float placed = image.matrix.mapRadius(1);
        slide(R.id.seek_size, 10);
        // Size 10 gives a third of the placed scale and 30 brings it back exactly, even after 60,
        // so the slider sets scale in proportion (10 / 30 = 1/3), not by steps.
        assertEquals(placed / 3, image.matrix.mapRadius(1), 0.001);
        slide(R.id.seek_size, 60);
        slide(R.id.seek_size, 30);
        assertEquals(placed, image.matrix.mapRadius(1), 0.001);

        click(activity.findViewById(R.id.btn_tile));
        PatternGestureHandler pattern = (PatternGestureHandler) editView.layout.items.get(1);
        // The new pattern reads opacity 0, matching the opacity slider left at 0 above.
        assertEquals(0, pattern.opacity);
        slide(R.id.seek_spacing, 50);
        // With the tile added, the spacing and size sliders act on the pattern rather than the
        // image sticker.
        assertEquals(150, pattern.tileWidth, 0.01);
        slide(R.id.seek_size, 50);
        assertEquals(200, pattern.contentWidth, 0.5); // the 50 x 50 image fits 400 x 400, halved
        // A second press of the tile button takes the pattern away.
        click(activity.findViewById(R.id.btn_tile));
        assertFalse(editView.layout.items.contains(pattern));
    }

    @Test
    public void saveWritesTheFullSizePngWithTheWatermarkAndNoHandles() throws Exception {
        pick(R.id.btn_photo, 600, 400, Color.BLUE);
        addText("Mine");
        StickerItem text = (StickerItem) editView.layout.getSelectedItem();
        // the first insert of a fresh install gets id 1
        Uri target = Uri.withAppendedPath(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), "1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Robolectric hands this stream to whoever opens the target URI for writing, so the test
        // receives the saved bytes.
        shadowOf(activity.getContentResolver()).registerOutputStream(target, png);

        click(activity.findViewById(R.id.btn_save));
        // The toast naming the target URI is the sign that saving has finished.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.saved_to, target), ShadowToast.getTextOfLatestToast());

        Bitmap saved = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        // The saved picture is 600 x 400, the photo's own size, not the view's.
        assertEquals(600, saved.getWidth());
        assertEquals(400, saved.getHeight());
        assertEquals(Color.BLUE, saved.getPixel(10, 10));
        float[] corners = {0, 0, 1, 1};
        text.matrix.mapPoints(corners);
        // Just inside the text's top-left corner the pixel is not blue, so the watermark is drawn;
        // 3 pixels outside it is blue, so no selection frame or handles are drawn there.
        assertNotEquals(Color.BLUE, saved.getPixel((int) corners[2] + 1, (int) corners[3] + 1));
        assertEquals(Color.BLUE, saved.getPixel((int) corners[0] - 3, (int) corners[1] - 3));
    }
}
