package com.megvii.alibaba.door;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: the app as a user launches it, with the stand-in servers on loopback. Robolectric
 * creates DoorApplication from the manifest; InitActivity is launched as the launcher does, the
 * main looper runs for a while, and the screen then showing is printed and saved as a PNG.
 * Run it with `mvn -B test -Dtest=Start -Dstate=none|login|lock` (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Rule
    public final AppRun run = new AppRun().cameraPreview();

    @Test
    public void start() throws Exception {
        String state = System.getProperty("state", "none");
        if (!"none".equals(state)) {
            AppRun.saveState(true, "lock".equals(state));
        }
        run.launch();
        Activity top = run.run(Long.getLong("millis", 5000L));
        File png = AppRun.savePng(top, new File("target/start/" + state + ".png"));
        System.out.println("SCREEN: " + top.getClass().getSimpleName());
        for (String text : AppRun.texts(top)) {
            System.out.println("  | " + text);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }
}
