/*
 * Robolectric tests of the launch path on a real MainActivity: the privacy gate and its two
 * buttons, the update offer, and a service that can't be reached. Tests that need the service
 * start a StandInServer through TestSupport.startServer, and the @After method stops it. Because
 * service answers come back asynchronously, the tests poll the navigation destination with
 * waitFor. The gate test and the offer test also save PNG images of each screen, with the dialog's
 * window drawn over the activity.
 */
package com.fansapk.shuiyin;

import static com.fansapk.shuiyin.TestSupport.click;
import static com.fansapk.shuiyin.TestSupport.destination;
import static com.fansapk.shuiyin.TestSupport.launch;
import static com.fansapk.shuiyin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lib.common.module.app.ui.support.AppUtils;
import stubs.StandInServer;

/** Launch gate and start loading; the first test is also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private StandInServer server;

    @After
    public void stopServer() {
        // Null when the test started no server, as in the disagree test.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void freshInstallAgreesThroughStartLoadingIntoTheEditor() throws Exception {
        server = TestSupport.startServer(1, false);
        MainActivity activity = launch();
        assertEquals(R.id.privacyPolicyFragment, destination(activity));
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.icon)).getDrawable());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        screen(activity, dialog, "1-launch-gate");

        // Agree stores the flag before it navigates, so the next line can read it without waiting
        // for loading to finish.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppUtils.getBoolean(activity, "privacy_policy_approved", false));
        screen(activity, null, "2-start-loading");
        // Start loading reaches the editor only through an asynchronous callback, so the test
        // polls instead of asserting at once.
        waitFor(() -> destination(activity) == R.id.editorFragment);
        screen(activity, null, "3-editor");

        // A later launch skips the gate.
        MainActivity again = launch();
        assertTrue(destination(again) != R.id.privacyPolicyFragment);
    }

    @Test
    public void disagreeClosesTheApp() {
        // Needs no server, since the test only checks that declining finishes the activity.
        MainActivity activity = launch();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewerVersionIsOfferedAndLaterGoesOn() throws Exception {
        server = TestSupport.startServer(2, false);
        // Stored before launch so the gate is skipped and the app opens on start loading.
        AppUtils.putBoolean(RuntimeEnvironment.getApplication(), "privacy_policy_approved", true);
        MainActivity activity = launch();
        assertEquals(R.id.startLoadingFragment, destination(activity));
        // The offer appears only once the update answer has arrived.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // The dialog's message is the notes field of the update answer.
        assertEquals("Sharper tiles", message.getText().toString());
        screen(activity, dialog, "4-update-offer");
        // Later hands on to the load callback with true, which moves on to the editor.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        waitFor(() -> destination(activity) == R.id.editorFragment);
    }

    @Test
    public void anUnreachableServiceGoesOnToTheEditor() throws Exception {
        server = TestSupport.startServer(2, false);
        // Stopped before launch so the update request fails; the app must still reach the editor
        // and must show no dialog.
        server.stop();
        AppUtils.putBoolean(RuntimeEnvironment.getApplication(), "privacy_policy_approved", true);
        MainActivity activity = launch();
        waitFor(() -> destination(activity) == R.id.editorFragment);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** Saves what a person would see under target/screens and prints the path. */
    private static void screen(MainActivity activity, Dialog dialog, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = TestSupport.render(root);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            // Centers the dialog horizontally and puts it against the bottom: a 900×600 dialog
            // window over a 1080×1920 root is drawn at an offset of (90, 1320).
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, root.getHeight() - window.getHeight());
            window.draw(canvas);
        }
        // Resolved against the working directory, so a run from the project root writes under its
        // target folder.
        File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file);
    }
}
