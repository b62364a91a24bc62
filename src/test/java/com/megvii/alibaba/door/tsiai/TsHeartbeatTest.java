/*
 * Sets pass-mode values on the TS host stub and runs one heartbeat. The device must then hold the
 * expected flag string and the host must know the device's name. After one value changes, the next
 * heartbeat has to come within 12 s.
 */
package com.megvii.alibaba.door.tsiai;

import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.stub.Servers;
import com.megvii.alibaba.stub.TsHostServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The heartbeat (every 8 s) takes the TS host's pass-mode flags and tells it the device's name. */
public class TsHeartbeatTest extends TsRig {

    @Test
    public void heartbeatTakesThePassModesOfTheTsHost() {
        TsHostServer ts = Servers.ts;
        ts.passModeFace = "0";
        ts.idCardRightMode = "3";
        ts.userNameAddHide = "1";
        launch(TS_ADDR);
        heartbeat();
        // The whole flag string is compared at once, so a change to any one flag fails here.
        assertEquals("011131", flags());
        assertEquals("Front door", ts.devices.get(AppUtil.getDeviceToken()));
        ts.passModeFace = "1";
        long changed = System.currentTimeMillis();
        heartbeat();
        // A bound of 12000 ms leaves room for one 8 s heartbeat period plus slack.
        assertTrue(System.currentTimeMillis() - changed <= 12000);
    }
}
