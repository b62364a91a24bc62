/*
 * Serves one language from the koala server, launches to recognition with the fire alarm enabled,
 * and waits until the cached language.json holds the translation. Raising the fire IRQ then opens
 * the fire alarm screen, whose texts must show the served translation and the built-in cancel
 * text. Finally the test waits for a second poll of the language endpoint and checks that it sent
 * the served update_time back as last_update_time.
 */
package com.megvii.alibaba.door.data.manager;

import android.os.Environment;

import com.hwit.HwitManager;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.ui.activity.FireDialogActivity;
import com.megvii.alibaba.stub.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Language sync (api/v2/system/pad/lang) by LanguageManager: the translations are cached and shown. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSyncJobTest {

    @Rule
    public final AppRun run = new AppRun().loggedIn().ranThisBuildBefore().cameraPreview();

    @Test
    public void translationsAreCachedAndShownOnTheFireAlarm() throws Exception {
        Map<String, Object> lang = new LinkedHashMap<>();
        Map<String, String> tr = new LinkedHashMap<>();
        tr.put("KSP_TEXT_FIRE_ALARM_BREAK_OUT", "Feuer! Bitte verlassen");
        lang.put("direction", "left");
        lang.put("lang", "Deutsch");
        lang.put("lang_code", "de");
        lang.put("translations", tr);
        // This is the value the later poll is expected to send back as last_update_time.
        lang.put("update_time", 1700000000L);
        Servers.koala.language = lang;
        // The fire alarm is enabled before launch, so the input raised below is acted on.
        AppRun.prefs().setBoolValue("door_info_fire_enable", true);
        run.launchToRecognition();

        File cache = new File(AppRun.app().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "language.json");
        // Waits up to 12 s for the cache file to hold the served text; a missing file counts as
        // not yet cached.
        run.await("language cached", 12000, () -> {
            try {
                return cache.exists() && new String(Files.readAllBytes(cache.toPath()), "UTF-8").contains("Feuer! Bitte verlassen");
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });

        // The fire input rises: the alarm screen shows the server's text, and the default for what it lacks.
        HwitManager.setIrqInput(1, 1);
        run.await("fire alarm", 3000, () -> run.top() instanceof FireDialogActivity);
        List<String> texts = AppRun.texts(run.top());
        assertTrue(texts.toString(), texts.contains("Feuer! Bitte verlassen"));
        assertTrue(texts.toString(), texts.contains(AppRun.app().getString(com.megvii.alibaba.R.string.text_fire_alarm_cancel)));
        // Later polls ask only for what changed since the last update.
        run.await("next poll", 12000, () -> Servers.koala.sent("/api/v2/system/pad/lang").size() >= 2);
        List<Servers.Req> sent = Servers.koala.sent("/api/v2/system/pad/lang");
        assertEquals("1700000000", sent.get(sent.size() - 1).param("last_update_time"));
        // The fire input is lowered again so it does not stay raised.
        HwitManager.setIrqInput(1, 0);
    }
}
