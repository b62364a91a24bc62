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
import com.megvii.alibaba.stub.RecordHostServer;
import com.megvii.alibaba.stub.Servers;

import org.junit.After;
import org.junit.Before;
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
    private static final String HOST = "http://127.0.0.5/records";
    private final SharePreferenceHelper prefs = new SharePreferenceHelper(AppRun.app());
    private final RecordHostServer recordHost = new RecordHostServer();
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        Servers.start();
        recordHost.listen("127.0.0.5", 80);
        AppRun.saveState(true, true);
        Eng.bindPad();
    }

    @After
    public void tearDown() {
        recordHost.stop();
        Servers.stop();
        AppRun.reset();
    }

    private RecordHostSettingActivity settingPage(View accountTab) {
        Eng.guardedClick(run, accountTab.findViewById(R.id.tv_recognize_record_host_setting));
        return (RecordHostSettingActivity) run.top();
    }

    /** A password-open record with a camera frame, handed to the record uploader as the recognition screen does. */
    private static void uploadRecord() throws Exception {
        Subject who = new Subject();
        who.setName("pad");
        FacePassImage frame = new FacePassImage(new byte[16 * 16 * 3 / 2], 16, 16, 90, 0);
        KoalaRecognizeRecord record = new KoalaRecognizeRecord(null, frame, who, System.currentTimeMillis(), "", 0f, 0, 0f, 2);
        record.setRetryUpperLimit(3);
        KoalaLogManager.getInstance().uploadRecord(record);
    }

    @Test
    public void urlAndPictureFlagSteerTheSecondUploadAndEmptyClearsIt() throws Exception {
        EngineerActivity eng = Eng.open(run);
        Eng.click(run, eng, R.id.tv_account);
        View tab = Eng.shown(eng).getView();
        assertEquals(AppRun.app().getString(R.string.setting), Eng.text(tab, R.id.tv_recognize_record_host_setting));

        RecordHostSettingActivity page = settingPage(tab);
        View form = page.getWindow().getDecorView();
        Eng.type(form, R.id.et_host, "records on 127.0.0.5");
        Eng.guardedClick(run, page.findViewById(R.id.tv_sure));
        assertEquals(AppRun.app().getString(R.string.remind_upload_host_error), Eng.toast());
        assertFalse(page.isFinishing());

        Eng.type(form, R.id.et_host, HOST);
        ((CheckBox) form.findViewById(R.id.cb_is_upload_pic)).setChecked(false);
        Eng.guardedClick(run, page.findViewById(R.id.tv_sure));
        assertTrue(page.isFinishing());
        assertEquals(HOST, prefs.getStringValue("upload_record_host"));
        assertFalse(prefs.getBoolValue("upload_record_with_picture_enable", true));
        // The tab's link reads "Change" once shown again (this harness doesn't pause and resume the screen beneath).
        Eng.click(run, eng, R.id.tv_log);
        Eng.click(run, eng, R.id.tv_account);
        assertEquals(AppRun.app().getString(R.string.change), Eng.text(tab, R.id.tv_recognize_record_host_setting));
        Eng.until(run, 10000, () -> HOST.equals(Eng.param("door_upload_record_host_address")));

        // A record goes to the second server too, without its picture.
        uploadRecord();
        Eng.until(run, 10000, () -> recordHost.records.size() == 1);
        assertEquals(AppUtil.getDeviceToken(), recordHost.records.get(0).getScreen_token());
        assertEquals("", recordHost.records.get(0).getPhoto());

        // The page shows the saved host; emptying it stops the second upload.
        page = settingPage(tab);
        form = page.getWindow().getDecorView();
        assertEquals(HOST, Eng.text(form, R.id.et_host));
        Eng.type(form, R.id.et_host, "");
        Eng.guardedClick(run, page.findViewById(R.id.tv_sure));
        assertTrue(page.isFinishing());
        assertEquals("", prefs.getStringValue("upload_record_host"));
        assertEquals("", GlobalVariable.sUploadRecordServerHost);
        int sentBefore = recordHost.requests.size();
        int eventsBefore = Servers.koala.sent("/sync/event").size();
        uploadRecord();
        // The management server gets it; the second server doesn't.
        Eng.until(run, 10000, () -> Servers.koala.sent("/sync/event").size() > eventsBefore);
        run.run(1000);
        assertEquals(sentBefore, recordHost.requests.size());
        assertTrue(run.crashes.isEmpty());
    }
}
