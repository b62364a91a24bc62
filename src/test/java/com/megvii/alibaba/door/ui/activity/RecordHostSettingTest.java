/*
 * Reaches RecordHostSettingActivity from the engineering screen's account tab and checks that a
 * host that is not a URL is refused with a toast. It then saves a URL with picture upload off and
 * checks the preferences, the tab's link text, the device params and the second server.
 * uploadRecord builds a password-open record with a small blank frame and hands it straight to
 * KoalaLogManager. A record therefore reaches the second server without a photo, and once the host
 * is emptied, a record reaches only the management server.
 */
package com.megvii.alibaba.door.ui.activity;

import android.view.View;
import android.widget.CheckBox;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.bean.KoalaRecognizeRecord;
import com.megvii.alibaba.door.data.bean.Subject;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.KoalaLogManager;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.stub.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import megvii.facepass.types.FacePassImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The record-upload server setting (RecordHostSettingActivity) and the upload it steers. */
@RunWith(RobolectricTestRunner.class)
public class RecordHostSettingTest {
    @Rule
    public final AppRun run = new AppRun().loggedIn();
    /**
     * A loopback URL with scheme and path, accepted where the spaced text typed first is refused.
     */
    private static final String HOST = "http://127.0.0.5/records";
    private final SharePreferenceHelper prefs = AppRun.prefs();

    /**
     * Opens the setting page through the account tab's link and returns it as the activity now on
     * top.
     */
    private RecordHostSettingActivity settingPage(View accountTab) {
        Eng.guardedClick(run, accountTab.findViewById(R.id.tv_recognize_record_host_setting));
        return (RecordHostSettingActivity) run.top();
    }

    /** A password-open record with a camera frame, handed to the record uploader as the recognition screen does. */
    private static void uploadRecord() throws Exception {
        Subject who = new Subject();
        who.setName("pad");
        // The buffer holds 16 * 16 * 3 / 2 = 384 bytes, the size of a 16x16 frame in Android's
        // 4:2:0 YUV preview layout.
        FacePassImage frame = new FacePassImage(new byte[16 * 16 * 3 / 2], 16, 16, 90, 0);
        // The last argument, 2, is the same event type the door-pad test expects for a password
        // open.
        KoalaRecognizeRecord record = new KoalaRecognizeRecord(null, frame, who, System.currentTimeMillis(), "", 0f, 0, 0f, 2);
        record.setRetryUpperLimit(3);
        KoalaLogManager.getInstance().uploadRecord(record);
    }

    @Test
    public void urlAndPictureFlagSteerTheSecondUploadAndEmptyClearsIt() throws Exception {
        EngineerActivity eng = Eng.open(run);
        run.click(eng.findViewById(R.id.tv_account));
        View tab = AppRun.shownFragment(eng).getView();
        // Before any host is saved, the link reads the "setting" string; after saving it reads
        // "change".
        assertEquals(AppRun.app().getString(R.string.setting), AppRun.text(tab, R.id.tv_recognize_record_host_setting));

        RecordHostSettingActivity page = settingPage(tab);
        View form = page.getWindow().getDecorView();
        AppRun.type(form, R.id.et_host, "records on 127.0.0.5");
        Eng.guardedClick(run, page.findViewById(R.id.tv_sure));
        // The plain text with spaces and no scheme is refused: the toast shows and the page stays
        // open.
        assertEquals(AppRun.app().getString(R.string.remind_upload_host_error), AppRun.toast());
        assertFalse(page.isFinishing());

        AppRun.type(form, R.id.et_host, HOST);
        ((CheckBox) form.findViewById(R.id.cb_is_upload_pic)).setChecked(false);
        Eng.guardedClick(run, page.findViewById(R.id.tv_sure));
        // A valid host closes the page and saves both the host and the picture flag.
        assertTrue(page.isFinishing());
        assertEquals(HOST, prefs.getStringValue("upload_record_host"));
        // The default passed is true, so reading false proves the flag was written.
        assertFalse(prefs.getBoolValue("upload_record_with_picture_enable", true));
        // The tab's link reads "Change" once shown again (this harness doesn't pause and resume the screen beneath).
        run.click(eng.findViewById(R.id.tv_log));
        run.click(eng.findViewById(R.id.tv_account));
        assertEquals(AppRun.app().getString(R.string.change), AppRun.text(tab, R.id.tv_recognize_record_host_setting));
        // The saved host has to reach the device params under door_upload_record_host_address
        // within 10 s.
        run.await("record host in the params", 10000, () -> HOST.equals(Eng.param("door_upload_record_host_address")));

        // A record goes to the second server too, without its picture.
        uploadRecord();
        // Exactly one record arrives at the second server, carrying the device token.
        run.await("record at the second server", 10000, () -> Servers.recordHost.records.size() == 1);
        assertEquals(AppUtil.getDeviceToken(), Servers.recordHost.records.get(0).getScreen_token());
        assertEquals("", Servers.recordHost.records.get(0).getPhoto());

        // The page shows the saved host; emptying it stops the second upload.
        page = settingPage(tab);
        form = page.getWindow().getDecorView();
        // The reopened page starts from the saved host.
        assertEquals(HOST, AppRun.text(form, R.id.et_host));
        AppRun.type(form, R.id.et_host, "");
        Eng.guardedClick(run, page.findViewById(R.id.tv_sure));
        assertTrue(page.isFinishing());
        assertEquals("", prefs.getStringValue("upload_record_host"));
        // Clearing also empties the in-memory host in GlobalVariable, not only the preference.
        assertEquals("", GlobalVariable.sUploadRecordServerHost);
        // Counts taken before the second upload so that only new requests are compared.
        int sentBefore = Servers.recordHost.requests.size();
        int eventsBefore = Servers.koala.sent("/sync/event").size();
        uploadRecord();
        // The management server gets it; the second server doesn't.
        run.await("record at the management server", 10000, () -> Servers.koala.sent("/sync/event").size() > eventsBefore);
        // One extra second lets a late request to the second server show up before the count is
        // compared.
        run.run(1000);
        assertEquals(sentBefore, Servers.recordHost.requests.size());
        // No crash was recorded by the run during either upload.
        assertTrue(run.crashes.isEmpty());
    }
}
