/*
 * Keeps one Layout whose item 0, when it is a ContentDrawItem, is the photo page; stickers follow
 * above it, and an optional tiling sits right above the page. Picked photos and images, typed text
 * and the buttons change that list. Four sliders act on the tiling when one exists and otherwise
 * on the selected sticker. Saving renders the layout at its own size.
 */
package com.fansapk.shuiyin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import app.bitmap.ImageSource;
import app.draw.ContentDrawItem;
import app.edit.kit.core.Content;
import app.edit.kit.core.Layout;
import app.element.image.ImageElement;
import app.element.text.TextData;
import app.element.text.TextElement;
import app.element.text.TextLine;
import app.gallery.capture.BitmapSaver;
import app.gallery.gesture.PatternGestureHandler;
import app.sticker.StickerItem;

import com.draveto.module.editview.EditView;

import java.util.function.IntConsumer;

/**
 * The editor: a photo as the page, text and image watermarks, tiling, sliders and saving.
 */
public class EditorFragment extends Fragment {
    private static final int BLANK_PAGE_SIZE = 1000;

    private final Layout layout = new Layout(BLANK_PAGE_SIZE, BLANK_PAGE_SIZE);
    private final BitmapSaver saver = new BitmapSaver(this);
    /**
     * Registered as field initializers, which meets the rule that result launchers be registered
     * before the fragment is created; a cancelled pick passes null.
     */
    private final ActivityResultLauncher<String> pickPhoto =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::setPage);
    private final ActivityResultLauncher<String> pickImage =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::addImage);

    /**
     * The tiling item while it is on the page, else null; while it is set, the sliders act on it.
     */
    private PatternGestureHandler pattern = null;
    private EditView editView;
    private SeekBar sizeBar;
    private SeekBar opacityBar;
    private SeekBar spacingBar;

    public EditorFragment() {
        super(R.layout.fragment_editor);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editView = view.findViewById(R.id.edit_view);
        editView.layout = layout;
        view.findViewById(R.id.btn_photo).setOnClickListener(v -> pickPhoto.launch("image/*"));
        view.findViewById(R.id.btn_image).setOnClickListener(v -> pickImage.launch("image/*"));
        EditText watermarkText = view.findViewById(R.id.edit_text_watermark);
        view.findViewById(R.id.btn_text).setOnClickListener(v -> addText(watermarkText.getText().toString()));
        view.findViewById(R.id.btn_tile).setOnClickListener(v -> toggleTile());
        view.findViewById(R.id.btn_save).setOnClickListener(v -> save());
        view.findViewById(R.id.btn_user_center).setOnClickListener(
                v -> Navigation.findNavController(v).navigate(R.id.action_editor_to_user_center_home));
        // The size, opacity and spacing bars are kept because toggleTile reads their positions;
        // the angle bar is not kept.
        sizeBar = slider(view, R.id.seek_size, this::setSize);
        slider(view, R.id.seek_angle, this::setAngle);
        opacityBar = slider(view, R.id.seek_opacity, this::setOpacity);
        spacingBar = slider(view, R.id.seek_spacing, this::setSpacing);
    }

    private SeekBar slider(View view, int id, IntConsumer action) {
        SeekBar bar = view.findViewById(id);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for programmatic changes too, since fromUser is not checked, then redraws.
                action.accept(progress);
                editView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return bar;
    }

    /** The picture at uri, or null when there is none or it can't be read. */
    private ImageSource load(Uri uri) {
        ImageSource source = uri == null ? null : new ImageSource(requireContext(), uri);
        // Also rejects a picture whose size was read as zero or less, so no zero-sized item is
        // made.
        return source != null && source.width > 0 && source.height > 0 ? source : null;
    }

    private boolean hasPage() {
        // Item 0 counts as the page only when it is a ContentDrawItem; any other item at 0 means
        // no photo has been chosen.
        return !layout.items.isEmpty() && layout.items.get(0) instanceof ContentDrawItem;
    }

    /** The picture becomes the page; the layout takes its size and moves the watermarks along. */
    private void setPage(Uri uri) {
        ImageSource source = load(uri);
        if (source == null) {
            return;
        }
        ContentDrawItem page = new ContentDrawItem(new ImageElement(source));
        // A new photo replaces the old page in place, so stickers and tiling keep their order
        // above it.
        if (hasPage()) {
            layout.items.set(0, page);
        } else {
            layout.items.add(0, page);
        }
        // Resizing after the swap gives every item, the new page included, the old and new size.
        layout.resize(source.width, source.height);
        editView.invalidate();
    }

    private void addImage(Uri uri) {
        ImageSource source = load(uri);
        if (source != null) {
            addSticker(new ImageElement(source));
        }
    }

    private void addText(String text) {
        if (text.trim().isEmpty()) {
            return;
        }
        TextData data = new TextData();
        data.text = text;
        data.textColor = Color.WHITE;
        data.bgColor = 0x66000000;
        data.textSize = 64;
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(data.textSize);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // The line height is descent minus ascent; ascent is negative, so the two parts add up.
        int lineHeight = metrics.descent - metrics.ascent;
        // split drops trailing empty pieces, so a final newline adds no empty line.
        for (String part : text.split("\n")) {
            TextLine line = new TextLine();
            line.text = part;
            line.width = (int) Math.ceil(paint.measureText(part));
            line.height = lineHeight;
            // TextElement adds each baseline to the last: the first sits an ascent down, the others a line lower.
            line.baseline = data.lines.isEmpty() ? -metrics.ascent : lineHeight;
            data.lines.add(line);
            // The text box is as wide as the widest line and as tall as all lines together: three
            // lines of height h give 3h.
            data.rectWidth = Math.max(data.rectWidth, line.width);
            data.rectHeight += lineHeight;
        }
        addSticker(new TextElement(data));
    }

    private void addSticker(Content content) {
        StickerItem sticker = new StickerItem(content);
        // The content is fitted into the middle half of the page, e.g. 250 to 750 on each axis of
        // a 1000 x 1000 page; the scale set next then follows the Size slider, with 50 giving 0.5
        // and anything under 10 giving 0.1.
        sticker.fitToBounds((int) (layout.width / 4), (int) (layout.height / 4), layout.width * 3 / 4, layout.height * 3 / 4);
        // placed at the Size slider's current value, so the slider sizes it from there
        sticker.scale = Math.max(sizeBar.getProgress() / 100f, 0.1f);
        layout.items.add(sticker);
        // The new sticker becomes selected, so the sliders act on it next.
        layout.select(sticker);
        editView.invalidate();
    }

    private StickerItem selectedSticker() {
        return layout.getSelectedItem() instanceof StickerItem ? (StickerItem) layout.getSelectedItem() : null;
    }

    /** Tiles the selected watermark's content over the page, just above it, or removes the tiling. */
    private void toggleTile() {
        StickerItem sticker = selectedSticker();
        // A press while tiling always removes the tiling, whatever is selected; with no tiling,
        // nothing happens unless a sticker is selected.
        if (pattern != null) {
            layout.items.remove(pattern);
            pattern = null;
        } else if (sticker != null) {
            pattern = new PatternGestureHandler(sticker.content.copy());
            // The tiling starts at the sliders' current size, opacity and spacing; pattern is
            // assigned first so that these calls reach it.
            setSize(sizeBar.getProgress());
            setOpacity(opacityBar.getProgress());
            setSpacing(spacingBar.getProgress());
            // Inserted at 1, just above a page, or at 0 when there is no page, so it draws below
            // every sticker.
            layout.items.add(hasPage() ? 1 : 0, pattern);
        }
        editView.invalidate();
    }

    private void setSize(int progress) {
        // Progress 150 gives 1.5; 0 is raised to 1 and gives 0.01.
        float factor = Math.max(progress, 1) / 100f;
        StickerItem sticker = selectedSticker();
        // While a tiling exists it takes the change, and the selected sticker does not.
        if (pattern != null) {
            pattern.setContentScale(factor, layout);
        } else if (sticker != null) {
            sticker.setScale(factor);
        }
    }

    private void setAngle(int degrees) {
        StickerItem sticker = selectedSticker();
        if (pattern != null) {
            pattern.resetRotation(degrees, layout);
        } else if (sticker != null) {
            sticker.setRotation(degrees);
        }
    }

    private void setOpacity(int percent) {
        StickerItem sticker = selectedSticker();
        if (pattern != null) {
            pattern.setOpacity(percent);
        } else if (sticker != null) {
            sticker.opacity = percent;
            sticker.content.setAlpha(percent);
        }
    }

    private void setSpacing(int progress) {
        if (pattern != null) {
            // Half the page width per 100 steps, in square tiles: progress 100 on a 1000-wide page
            // gives 500 x 500 tiles.
            pattern.tileWidth = progress * layout.width / 200f;
            pattern.tileHeight = pattern.tileWidth;
        }
    }

    /** Saves the page at its full size and shows where it went, or that it failed. */
    private void save() {
        Context context = requireContext().getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        // The result is posted to the main looper so the toast shows from the main thread whatever
        // thread the saver answers on; a null uri means failure.
        saver.start(layout, (int) layout.width, (int) layout.height, uri -> main.post(() -> Toast.makeText(context,
                uri != null ? context.getString(R.string.saved_to, uri) : context.getString(R.string.save_failed),
                Toast.LENGTH_LONG).show()));
    }
}
