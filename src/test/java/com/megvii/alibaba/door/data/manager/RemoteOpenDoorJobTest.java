/*
 * Checks one remote door opening from end to end. The open-door method is set to relay plus
 * Wiegand 26, and the server then puts a card number in pad.openDoor. The app must pulse relay IO5
 * once and send that number once over Wiegand, then report the opening. It must also upload one
 * type-3 event to the server and the same event to the extra record host. Grey frames are fed
 * until the record appears, because the record carries a photo taken from the camera.
 */
package com.megvii.alibaba.door.data.manager;

import android.wzl.WiegandManager;

import com.hwit.HwitManager;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.data.remote.request.EventUploadRequestBody;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Remote open door: CommandManager polls api/v2/pad/open/door and opens by the open-door method. */
@RunWith(RobolectricTestRunner.class)
public class RemoteOpenDoorJobTest {

    @Rule
    public final AppRun run = new AppRun().loggedIn().ranThisBuildBefore().cameraPreview();

    @Test
    public void serverRequestOpensRelayAndWiegandOnceReportsAndUploadsARecord() throws Exception {
        KoalaServer.Pad pad = AppRun.pad();
        AppRun.prefs().setIntValue("door_info_open_door_method", 3); // relay and Wiegand 26
        AppRun.prefs().setStringValue("upload_record_host", "http://127.0.0.5/records");
        run.launchToRecognition();
        // The idle periods before the request and after the report give a duplicate opening time
        // to show up as a second relay write or Wiegand send.
        run.run(6000);
        pad.openDoor = "12345";
        run.await("close/door reported", 7000, () -> pad.doorsOpened == 1);
        run.run(6000);

        List<Integer> relay = HwitManager.getIOWrites(5);
        // Only writes of value 1 are counted, so a release write back to 0 does not affect the
        // check; exactly one means the door opened once.
        assertEquals("relay IO5 " + relay, 1, relay.stream().filter(v -> v == 1).count());
        WiegandManager wiegand = (WiegandManager) AppRun.app().getSystemService("wiegand_service");
        assertEquals(1, wiegand.getSent().size());
        // The Wiegand payload is the number from openDoor followed by the bit format, 26.
        assertArrayEquals(new long[]{12345, 26}, wiegand.getSent().get(0));
        assertEquals(1, pad.doorsOpened);
        // feedGreyFrame runs on every check of the condition, so the recognition screen keeps
        // getting frames from which the record's photo is taken.
        run.await("record of the remote open", 20000,
                () -> AppRun.feedGreyFrame(run.top()) && !Servers.recordHost.records.isEmpty());
        assertEquals(1, Servers.koala.events.size());
        EventUploadRequestBody event = Servers.koala.events.get(0), other = Servers.recordHost.records.get(0);
        assertEquals(3, event.getEvent_type());
        // The photo: the frame turned upright (960 x 1280), as a JPEG.
        BufferedImage photo = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(event.getPhoto())));
        assertEquals(960, photo.getWidth());
        assertEquals(1280, photo.getHeight());
        // The Record host gets the same record, picture included (the default).
        assertEquals(event.getTimestamp(), other.getTimestamp());
        // Matching MD5 and matching Base64 show that the record host got the very same picture
        // bytes.
        assertEquals(event.getPhoto_md5(), other.getPhoto_md5());
        assertEquals(event.getPhoto(), other.getPhoto());
    }
}
