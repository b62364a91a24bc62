package com.megvii.alibaba.door.tsiai;

import com.megvii.alibaba.stub.Servers;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** With no TS address set, a recognised person opens the door at once (relay pulse, green). */
public class TsNoAddressTest extends TsRig {

    @Test
    public void withoutTsHostARecognisedPersonOpensTheDoor() {
        launch("");
        int[] mark = mark();
        screen.setAuthentication(person(7, "Ann", "J7"), null);
        run.await("door opened", TS_WAIT_MS, () -> pulsed(mark) && lit(mark, 1));
        assertEquals("请通行|blue", toast());
        assertTrue(Servers.ts.checks.isEmpty());
    }
}
