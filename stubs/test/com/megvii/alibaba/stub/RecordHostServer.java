// Stands in for the second record server, the customer's own one that an engineer sets on
// RecordHostSettingActivity: the app posts each recognition record to that URL as JSON.
package com.megvii.alibaba.stub;

import com.google.gson.JsonSyntaxException;
import com.megvii.alibaba.door.data.remote.request.EventUploadRequestBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps the records posted to it, oldest first; a body that is no record is refused with 400. */
public class RecordHostServer extends Servers.Base {
    public final List<EventUploadRequestBody> records = Collections.synchronizedList(new ArrayList<EventUploadRequestBody>());

    @Override
    protected Servers.Reply serve(Servers.Req q) {
        EventUploadRequestBody e;
        try {
            e = Servers.GSON.fromJson(q.text(), EventUploadRequestBody.class);
        } catch (JsonSyntaxException ex) {
            e = null;
        }
        if (!q.method.equals("POST") || e == null || e.getScreen_token() == null) return Servers.empty(400);
        records.add(e);
        return Servers.json(Collections.singletonMap("received", records.size()));
    }
}
