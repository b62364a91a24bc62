/*
 * Checks that camera frames reach face detection on the recognition screen. After the RGB preview
 * starts, a frame holding a face must make the face view draw something. An empty frame must then
 * make the view draw nothing again, and no crash may be recorded along the way. FaceRig supplies
 * the licensed engine and the frames.
 */
package com.megvii.alibaba.door.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Camera frames reach the face engine through the recognition screen's pipeline, and the face is framed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPipelineTest {
    @Rule
    public final AppRun run = new AppRun().loggedIn().cameraPreview();

    /** Pixels the view draws (its circles around a tracked face). */
    static int drawn(View v) {
        // Math.max(1, ...) keeps createBitmap from getting a zero size before the view has been
        // laid out.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int n = 0;
        // Every second pixel in each direction is sampled and non-transparent ones are counted, so
        // the count is about a quarter of the drawn area; anything above 0 means something was
        // drawn.
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                if (b.getPixel(x, y) >>> 24 != 0) n++;
            }
        }
        return n;
    }

    static boolean previewing(Activity recognize) {
        // Reads the camera held in the recognition screen's mCameraManager field; null means the
        // camera has not been opened yet.
        android.hardware.Camera camera = AppRun.recognitionCamera(recognize, "mCameraManager");
        return camera != null && shadowOf(camera).isPreviewing();
    }

    @Test
    public void faceBeforeTheCameraIsFramedAndClearedWhenItLeaves() throws Exception {
        Activity top = run.launchToRecognition();
        FaceRig.licensedEngine();
        assertTrue("RGB preview started", FaceRig.showUntil(run, top, FaceRig.empty(), 5000,
                () -> previewing(top)));
        View faces = top.findViewById(R.id.v_face_recognize_activity);
        assertEquals(0, drawn(faces));
        assertTrue("face framed", FaceRig.showUntil(run, top, FaceRig.frame(640, 480, 400, 0), 8000, () -> drawn(faces) > 0));
        assertTrue("frame cleared", FaceRig.showUntil(run, top, FaceRig.empty(), 8000, () -> drawn(faces) == 0));
        assertTrue(run.crashes.toString(), run.crashes.isEmpty());
    }
}
