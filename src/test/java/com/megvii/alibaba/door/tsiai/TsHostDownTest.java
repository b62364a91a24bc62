package com.megvii.alibaba.door.tsiai;

import com.megvii.alibaba.door.ui.activity.RecognizeActivity;
import com.megvii.alibaba.stub.Servers;

import org.junit.Test;

/** With the TS host down (after a good heartbeat) a recognised person opens the door at once. */
public class TsHostDownTest extends TsRig {

    @Test
    public void tsHostDownARecognisedPersonOpensTheDoor() {
        launch(TS_ADDR);
        heartbeat();
        Servers.ts.stop();
        run.await("heartbeat fails", TS_WAIT_MS, () -> !RecognizeActivity._Heartbeat_TsHost_State);
        int[] mark = mark();
        screen.setAuthentication(person(7, "Ann", "J7"), null);
        run.await("door opened", TS_WAIT_MS, () -> pulsed(mark) && lit(mark, 1));
    }
}
