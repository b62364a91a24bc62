/*
 * The TS host closes both the face and the ID-card pass modes. After a heartbeat brings those
 * flags, an ID-card post and a face authentication must each show a red refusal toast. The host
 * must then have received no checks and the relay must not have pulsed.
 */
package com.megvii.alibaba.door.tsiai;

import com.megvii.alibaba.stub.Servers;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** Pass modes the TS host closed refuse on the screen without asking it. */
public class TsClosedPassModeTest extends TsRig {

    @Test
    public void closedPassModesRefuseWithoutAskingTheHost() throws Exception {
        Servers.ts.passModeFace = "0";
        Servers.ts.passModeIdCard = "0";
        launch(TS_ADDR);
        // The heartbeat runs before either attempt, so the closed flags are already taken over.
        heartbeat();
        int[] mark = mark();
        postCard(idCardJson("110101199003070011", "Li", jpeg(true)));
        run.await("id card closed", TS_WAIT_MS, () -> "身份证识别未开放|red".equals(toast()));
        screen.setAuthentication(person(7, "Ann", "J7"), null);
        run.await("face closed", TS_WAIT_MS, () -> "人脸识别未开放|red".equals(toast()));
        assertTrue(Servers.ts.checks.isEmpty());
        // mark was taken before both attempts, so neither refusal may have pulsed the relay.
        assertTrue(!pulsed(mark));
    }
}
