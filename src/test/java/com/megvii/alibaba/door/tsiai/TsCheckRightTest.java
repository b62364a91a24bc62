/*
 * Runs one scenario against the TS host stub through the TsRig helpers: an allowed face, a
 * stranger, then a health-code barcode. Before each step, mark() takes a snapshot, and the step is
 * judged against it by relay pulses, lights, the toast's "text|colour", the checks the host
 * received, and the last tone in played. The heartbeat runs before any check, so the host's
 * settings are in place.
 */
package com.megvii.alibaba.door.tsiai;

import android.app.Dialog;
import android.widget.TextView;

import com.megvii.alibaba.R;
import com.megvii.alibaba.stub.Servers;
import com.megvii.alibaba.stub.TsHostServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The TS host decides: CmdType 1 pulses the relay; MsgStyle 1 lights green, others red;
 * the toast colour follows MsgStyle, 7 shows the health-code dialog; the Sound code plays.
 */
public class TsCheckRightTest extends TsRig {

    @Test
    public void checkRightDrivesDoorLightsToastAndTone() throws Exception {
        TsHostServer ts = Servers.ts;
        TsHostServer.Person ann = ts.addPerson(7, "Ann");
        ann.jobNumber = "J7";
        // Kid (people index 1) has barcode HC-8 and the health-code flag, so scanning HC-8 leads
        // to the dialog below.
        ts.addPerson(8, "Kid").barCode = "HC-8";
        ts.people.get(1).healthCode = true;
        launch(TS_ADDR);
        heartbeat();

        int[] mark = mark();
        screen.setAuthentication(person(7, "Ann", "J7"), null);
        run.await("allowed person", TS_WAIT_MS, () -> pulsed(mark) && lit(mark, 1) && "Ann welcome|blue".equals(toast()));
        Map<String, String> sent = ts.checks.get(0);
        // The first check the host received carries event type 1, Ann's id 7, job number J7 and
        // her name.
        assertEquals("1|7|J7|Ann", sent.get("EventType") + "|" + sent.get("subject_id") + "|" + sent.get("job_number") + "|" + sent.get("PersonName"));
        assertEquals("ts_101", played.get(played.size() - 1));

        int[] stranger = mark();
        screen.setStrangeMessage();
        run.await("stranger", TS_WAIT_MS, () -> "unknown person|red".equals(toast()) && lit(stranger, 2));
        // The stranger's check, the second one, carries subject_id "0".
        assertEquals("0", ts.checks.get(1).get("subject_id"));
        assertTrue(!pulsed(stranger));
        assertEquals("ts_301", played.get(played.size() - 1));

        postRaw("BarCode:HC-8");
        run.await("health code", TS_WAIT_MS, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("入校码正常", ((TextView) d.findViewById(R.id.tv_msg_1)).getText().toString());
        // The pulse is counted from the stranger mark, which had no pulse, so it comes from the
        // health-code pass.
        run.await("door opened", TS_WAIT_MS, () -> pulsed(stranger));
    }
}
