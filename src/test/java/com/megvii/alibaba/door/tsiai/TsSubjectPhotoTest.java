package com.megvii.alibaba.door.tsiai;

import com.megvii.alibaba.door.data.bean.Subject;
import com.megvii.alibaba.stub.Servers;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** For a recognised person the subject's photo is looked up on the management host. */
public class TsSubjectPhotoTest extends TsRig {

    @Test
    public void subjectPhotoIsFetchedFromTheManagementHost() {
        Subject s = new Subject(7, "Ann", "/static/ann.jpg", "", 0, 0, 0, "");
        // The subject has no extra images; the photo bytes are served from the files map under its
        // path.
        Servers.koala.putSubject(s, Collections.<String, byte[]>emptyMap());
        Servers.koala.files.put("/static/ann.jpg", jpeg(true));
        launch(TS_ADDR);
        heartbeat();
        screen.setAuthentication(person(7, "Ann", "J7"), null);
        run.await("check right", TS_WAIT_MS, () -> Servers.ts.checks.size() == 1);
        assertEquals("7", Servers.koala.sent("/api/Users/GetSubjectByID").get(0).param("Subject_ID"));
        assertEquals(1, Servers.koala.sent("/static/ann.jpg").size());
    }
}
