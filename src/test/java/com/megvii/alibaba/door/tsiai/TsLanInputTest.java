package com.megvii.alibaba.door.tsiai;

import com.megvii.alibaba.door.ui.activity.RecognizeActivity;
import com.megvii.alibaba.stub.Servers;
import com.megvii.alibaba.stub.TsHostServer;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A GET gets "use POST"; each kind of LAN input is parsed and reaches the TS host. */
public class TsLanInputTest extends TsRig {

    @Test
    public void lanInputIsParsedAndSentForCheckRight() throws Exception {
        TsHostServer ts = Servers.ts;
        ts.soundPass = "102"; // the read beep is 101
        // Five people, each given one identifier of the kind that one of the posts below carries.
        ts.addPerson(1, "Li Lei").idCard = "110101199003070011";
        ts.addPerson(2, "Han Mei").idCard = "440301198001010022";
        ts.addPerson(3, "Qr").barCode = "QR-7788";
        ts.addPerson(4, "Bar").barCode = "6901234567892";
        ts.addPerson(5, "Card").icCard = "A1B2C3D4";
        launch(TS_ADDR);
        heartbeat();

        // http() reads the reply through getInputStream, which throws on an HTTP error status, so
        // the GET must also succeed at HTTP level.
        assertTrue(http("GET", null, null).contains("\"ResCode\":\"100\""));
        assertEquals("code=0000", postRaw("Temperature:36.8"));
        // The temperature is applied asynchronously. The JSON card's check below must already
        // carry 36.8.
        run.await("temperature", TS_WAIT_MS, () -> "36.8".equals(RecognizeActivity._Current_Temperature));

        assertTrue(postCard(idCardJson("110101199003070011", "Li Lei", jpeg(true))).contains("\"IsSuccess\":1"));
        // Each wait counts records, so check i answers the i-th input. A skipped or doubled check
        // would shift the indexes read below.
        run.await("json id card", TS_WAIT_MS, () -> ts.checks.size() == 1);
        postCard(samHex("Han Mei", "440301198001010022"));
        run.await("sam id card", TS_WAIT_MS, () -> ts.checks.size() == 2);
        postRaw("vgdecoderesult=QR-7788&&devicenumber=1");
        run.await("qr code", TS_WAIT_MS, () -> ts.checks.size() == 3);
        postRaw("{\"BarCodeData\":\"6901234567892\"}");
        run.await("bar code", TS_WAIT_MS, () -> ts.checks.size() == 4);
        postCard("0200000000D4C3B2A100");
        run.await("ic card", TS_WAIT_MS, () -> ts.checks.size() == 5);
        // a frame too short for an ID card is dropped
        postCard("0A0B0C");

        Map<String, String> json = ts.checks.get(0), sam = ts.checks.get(1), qr = ts.checks.get(2), bar = ts.checks.get(3);
        // The posted name has a space, but the JSON card's record must carry it without one, while
        // the SAM record keeps it.
        assertEquals("2|110101199003070011|LiLei|36.8", json.get("EventType") + "|" + json.get("IDCardNum")
                + "|" + json.get("PersonName") + "|" + json.get("temperature"));
        assertTrue(json.get("IDCardPhoto").length() > 100);
        assertEquals("2|440301198001010022|Han Mei", sam.get("EventType") + "|" + sam.get("IDCardNum") + "|" + sam.get("PersonName"));
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "440301198001010022.jpg").isFile());
        assertEquals("4|QR-7788", qr.get("EventType") + "|" + qr.get("BarCodeNum"));
        assertEquals("7|6901234567892", bar.get("EventType") + "|" + bar.get("BarCodeNum"));
        assertEquals("3|A1B2C3D4", ts.checks.get(4).get("EventType") + "|" + ts.checks.get(4).get("ICCardNum"));
        // One second of app time lets the short frame be handled before the count is checked
        // again: it must still be 5.
        run.run(1000);
        assertEquals(5, ts.checks.size());
        assertTrue(run.crashes.toString(), run.crashes.isEmpty());
    }
}
