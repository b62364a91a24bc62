package com.megvii.alibaba.door.tsiai;

import com.megvii.alibaba.door.data.manager.FaceDataManager;
import com.megvii.alibaba.stub.Servers;
import com.megvii.alibaba.stub.TsHostServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An ID card in right mode 3 is compared with the face capture at the management host's
 * /compare; over 58 the check goes on (old form, with the score), otherwise a toast.
 */
public class TsIdCompareTest extends TsRig {

    @Test
    public void idCardIsComparedWithTheFaceBeforeCheckRight() throws Exception {
        TsHostServer ts = Servers.ts;
        ts.idCardRightMode = "3";
        ts.addPerson(1, "Li").idCard = "110101199003070011";
        launch(TS_ADDR);
        heartbeat();

        int[] mark = mark();
        FaceDataManager.mCapturePhotoBytes = jpeg(true); // the face the camera captured
        postCard(idCardJson("110101199003070011", "Li", jpeg(true)));
        run.await("same person", TS_WAIT_MS, () -> pulsed(mark) && lit(mark, 1));
        int score = Servers.koala.compare.scores.get(0);
        assertTrue(score > 58);
        assertEquals("2|110101199003070011|" + score, ts.checks.get(0).get("EventType") + "|"
                + ts.checks.get(0).get("IDCardNum") + "|" + ts.checks.get(0).get("Confidence"));

        FaceDataManager.mCapturePhotoBytes = jpeg(false);
        postCard(idCardJson("110101199003070011", "Li", jpeg(true)));
        run.await("another person", TS_WAIT_MS, () -> "人证核验未通过|red".equals(toast()));
        assertTrue(Servers.koala.compare.scores.get(1) <= 58);
        assertEquals(1, ts.checks.size());
    }
}
