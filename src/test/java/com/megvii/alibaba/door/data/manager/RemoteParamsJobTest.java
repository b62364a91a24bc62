/*
 * Checks that params are synced both ways. After launch the app uploads its local params, which
 * the server keeps in pad.params as a key mapped to an object with a value field. Values changed
 * on the server must then reach GlobalVariable and the preferences. The next upload must carry the
 * applied values, with the server's params time as created_at.
 */
package com.megvii.alibaba.door.data.manager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Remote params: RemoteParamsSettingManager uploads the local params and applies newer ones from the server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteParamsJobTest {

    @Rule
    public final AppRun run = new AppRun().loggedIn().ranThisBuildBefore().cameraPreview();

    /**
     * Returns null while the key has not been uploaded, which lets the first wait poll until it
     * has. A key that is present but lacks a value field would throw instead of returning null.
     */
    private static String value(KoalaServer.Pad pad, String key) {
        JsonObject p = pad.params.getAsJsonObject(key);
        return p == null ? null : p.get("value").getAsString();
    }

    @Test
    public void newerServerParamsAreAppliedAndTheResultUploaded() {
        KoalaServer.Pad pad = AppRun.pad();
        run.launchToRecognition();
        // The token key appearing is taken as the sign that the first upload has arrived.
        run.await("local params uploaded", 5000, () -> value(pad, "door_info_token") != null);
        assertEquals(AppUtil.getDeviceToken(), value(pad, "door_info_token"));
        assertEquals("Front door", value(pad, "door_info_lock_position"));
        assertEquals("0", value(pad, "door_info_open_door_method"));

        // An administrator changes the open-door method and the record host on the server.
        Servers.koala.setParam(pad.token, "door_info_open_door_method", "2");
        Servers.koala.setParam(pad.token, "door_upload_record_host_address", "http://127.0.0.5/records");
        // The wait ends only when both changed params are in force in memory; the preference
        // checks after it show they were also saved.
        run.await("params applied", 12000, () -> GlobalVariable.sOpenDoorMethod == 2
                && "http://127.0.0.5/records".equals(GlobalVariable.sUploadRecordServerHost));
        assertEquals(2, AppRun.prefs().getIntValue("door_info_open_door_method"));
        assertEquals("http://127.0.0.5/records", AppRun.prefs().getStringValue("upload_record_host"));
        // The device's params, as now in force, go back up with the server's time on the next upload (every 20 s).
        int uploads = Servers.koala.sent("/api/v2/pad/config/m5").size();
        run.await("params uploaded again", 25000, () -> Servers.koala.sent("/api/v2/pad/config/m5").size() > uploads);
        List<Servers.Req> sent = Servers.koala.sent("/api/v2/pad/config/m5");
        JsonObject body = sent.get(sent.size() - 1).json();
        assertEquals(pad.paramsTime, body.get("created_at").getAsLong());
        // The params field is a JSON string nested inside the JSON body, so it has to be parsed a
        // second time.
        JsonObject params = new JsonParser().parse(body.get("params").getAsString()).getAsJsonObject();
        assertEquals("2", params.getAsJsonObject("door_info_open_door_method").get("value").getAsString());
        assertEquals("http://127.0.0.5/records",
                params.getAsJsonObject("door_upload_record_host_address").get("value").getAsString());
    }
}
