package com.megvii.alibaba.door.presenter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.hwit.HwitManager;
import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.ui.activity.RecognizeActivity;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.stub.BoxServer;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Online mode (sp_koala_mode 0): the face goes to the recognition box and its answer drives the door. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognizeOnlineTest {

    static final byte[] ALICE = FaceRig.frame(640, 480, 400, 0);
    static final byte[] BOB = FaceRig.frame(300, 300, 360, 1);

    AppRun run;
    Activity door;
    BoxServer.Person alice;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        AppRun.saveState(true, true);
        SharePreferenceHelper prefs = new SharePreferenceHelper(AppRun.app());
        prefs.setIntValue("sp_koala_mode", 0);
        // as SettingBoxSelectPresenter saves the chosen box
        prefs.setIntValue("select_box_id", 1);
        prefs.setStringValue("select_box_address", "http://" + Servers.BOX_HOST + ":8866");
        prefs.setStringValue("selected_box_token", Servers.box.token);
        KoalaServer.Account account = Servers.koala.addAccount(AppRun.ACCOUNT, AppRun.PASSWORD);
        account.boxes.add(Servers.box.bean(1, 1));
        KoalaServer.Pad pad = Servers.koala.pad(AppUtil.getDeviceToken());
        pad.account = AppRun.ACCOUNT;
        pad.bound = true;
        alice = Servers.box.addPerson(7, "Alice", FaceRig.photo(640, 480, 400, 0));
        alice.avatar = "/avatar/7.jpg";
        alice.wg_number = "123456";
        Servers.koala.files.put(alice.avatar, FaceRig.photo(200, 200, 100, 1));
        FaceRig.cameras();
        run = new AppRun();
        run.launch();
        door = run.run(1000);
        assertEquals(RecognizeActivity.class, door.getClass());
        FaceRig.licensedEngine();
    }

    @After
    public void tearDown() {
        Servers.stop();
        AppRun.reset();
    }

    boolean shows(byte[] face, String text) throws Exception {
        return FaceRig.showUntil(run, door, face, 10000, () -> AppRun.texts(door).contains(text));
    }

    @Test
    public void knownPersonIsWelcomedAndTheDoorOpens() throws Exception {
        assertTrue(AppRun.texts(door).toString(), shows(ALICE, "Welcome, Alice"));
        ImageView avatar = door.findViewById(R.id.iv_photo_large_card_layout);
        assertTrue(FaceRig.showUntil(run, door, ALICE, 5000, () -> {
            Drawable d = avatar.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == FaceRig.H;
        }));
        run.run(1000);
        List<Integer> relay = HwitManager.getIOWrites(5);
        assertTrue(relay.toString(), relay.indexOf(1) >= 0 && relay.lastIndexOf(0) > relay.indexOf(1));
        assertEquals(1, HwitManager.HwitGetIOValue(1)); // green light
        assertTrue(run.crashes.toString(), run.crashes.isEmpty());
    }
}
