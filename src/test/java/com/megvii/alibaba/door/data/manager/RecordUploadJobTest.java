package com.megvii.alibaba.door.data.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.data.local.db.RecognizeRecordEntityDao;
import com.megvii.alibaba.door.data.local.entity.RecognizeRecordEntity;
import com.megvii.alibaba.door.data.remote.request.EventUploadRequestBody;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Record upload by KoalaLogManager: a record made offline is kept in the database and drained every 60 s. */
@RunWith(RobolectricTestRunner.class)
public class RecordUploadJobTest {

    @Rule
    public final AppRun run = new AppRun().loggedIn().ranThisBuildBefore().cameraPreview();

    /** Online, but the server can't be reached: the live upload is tried again, then the record is kept. */
    @Test
    public void recordTheServerCannotTakeIsKept() {
        KoalaServer.Pad pad = AppRun.pad();
        run.launchToRecognition();
        RecognizeRecordEntityDao records = DataBaseManager.getInstance(AppRun.app()).getRecordDao();
        pad.openDoor = "";
        run.await("remote open", 8000, () -> pad.doorsOpened == 1);
        Servers.stop();
        run.await("record kept", 20000, () -> AppRun.feedGreyFrame(run.top()) && records.count() == 1);
        assertEquals(3, records.loadAll().get(0).getEventType());
    }

    @Test
    public void offlineRecordIsStoredThenDrainedToBothServers() {
        KoalaServer.Pad pad = AppRun.pad();
        AppRun.prefs().setStringValue("upload_record_host", "http://127.0.0.5/records");
        AppRun.prefs().setBoolValue("upload_record_with_picture_enable", false);
        run.launchToRecognition();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        RecognizeRecordEntityDao records = DataBaseManager.getInstance(AppRun.app()).getRecordDao();

        // The device is offline when the door is opened remotely: the record goes to the database.
        network.setActiveNetworkInfo(null);
        pad.openDoor = "";
        run.await("remote open", 8000, () -> pad.doorsOpened == 1);
        run.await("record stored", 20000, () -> AppRun.feedGreyFrame(run.top()) && records.count() == 1);
        RecognizeRecordEntity stored = records.loadAll().get(0);
        File photo = new File(stored.getPhotoBase64());
        assertTrue(photo.exists());
        assertTrue(Servers.koala.events.isEmpty());

        // Back online, the next drain (60 s after the record was stored) sends it and forgets it.
        network.setActiveNetworkInfo(online);
        run.run(50000);
        assertTrue(Servers.koala.events.isEmpty());
        run.await("record drained", 15000, () -> records.count() == 0 && !photo.exists());
        assertEquals(1, Servers.koala.events.size());
        EventUploadRequestBody event = Servers.koala.events.get(0);
        assertEquals(3, event.getEvent_type());
        assertEquals(stored.getTimestamp() / 1000, event.getTimestamp());
        // The Record host gets the same record, without its picture (picture upload is off).
        run.await("second server", 2000, () -> Servers.recordHost.records.size() == 1);
        EventUploadRequestBody other = Servers.recordHost.records.get(0);
        assertEquals(event.getTimestamp(), other.getTimestamp());
        assertEquals("", other.getPhoto());
        assertEquals("", other.getPhoto_md5());
    }
}
