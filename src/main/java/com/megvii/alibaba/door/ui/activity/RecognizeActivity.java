/*
 * Drives the door panel's main screen: camera previews, recognition cards, standby, a password pad
 * and a factory-reset prompt. Face results come from the presenter through setAuthentication or
 * setStrangeMessage. Reader payloads (ID card, IC card, QR code, barcode, temperature) arrive as
 * strings on mHandler_Http and are parsed by ParseHttpServerData. Both paths build a
 * TsDataModel.UserRecognEvent for TS_Check_Right. Gated by pass-mode flags that a background
 * heartbeat refreshes in TsGlobal, TS_Check_Right posts the event to the permission host on a
 * worker thread and acts on the reply with messages, sounds, lights and the door. Worker results
 * come back through runOnMainThread, which posts them onto mHandler.
 */
package com.megvii.alibaba.door.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.BaseDoorActivity;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.bean.PersonBean;
import com.megvii.alibaba.door.data.camera.CameraTextureView;
import com.megvii.alibaba.door.data.event.ModeVersionNotMatchEvent;
import com.megvii.alibaba.door.data.event.RecognizeMessageEvent;
import com.megvii.alibaba.door.data.manager.FaceDataManager;
import com.megvii.alibaba.door.data.manager.LanguageManager;
import com.megvii.alibaba.door.data.remote.AbstractUrlConstants;
import com.megvii.alibaba.door.presenter.RecognizePresenter;
import com.megvii.alibaba.door.tsiai.HttpServer;
import com.megvii.alibaba.door.tsiai.OkHttpClientUtil;
import com.megvii.alibaba.door.tsiai.TsApiUtil;
import com.megvii.alibaba.door.tsiai.TsConfigUtil;
import com.megvii.alibaba.door.tsiai.TsDataModel;
import com.megvii.alibaba.door.tsiai.TsDialogJKM;
import com.megvii.alibaba.door.tsiai.TsGlobal;
import com.megvii.alibaba.door.tsiai.TsToastTop;
import com.megvii.alibaba.door.tsiai.TsToastUtil;
import com.megvii.alibaba.door.tsiai.TsUtil;
import com.megvii.alibaba.door.ui.view.Card;
import com.megvii.alibaba.door.ui.view.CardView2;
import com.megvii.alibaba.door.ui.view.FaceView;
import com.megvii.alibaba.door.util.ActivityUtil;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.Base64Encoder;
import com.megvii.alibaba.door.util.DebouncingOnClickListener;
import com.megvii.alibaba.door.util.EventBusUtil;
import com.megvii.alibaba.door.util.FileUtils;
import com.megvii.alibaba.door.util.InputUtil;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.ToastUtil;
import com.quanetia.android.IDReader.IDPhotoHelper;
import com.quanetia.android.IDReader.WLTService;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import megvii.facepass.types.FacePassFace;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View for RecognizePresenter: the presenter drives recognition, standby and the door hardware,
 * while this class owns the screen state and the permission-host traffic. Static fields such as
 * MainAct, _Current_Temperature and the heartbeat state can be read without holding a reference to
 * the instance.
 */
public class RecognizeActivity extends BaseDoorActivity<RecognizePresenter> {

    /**
     * The what codes for messages sent to mHandler. RESET_UI goes to mResetHandler instead, whose
     * handler resets the view whatever code it receives.
     */
    private interface Msg {
        int RESET_UI = 1001;
        int UPDATE_NETWORK_STATUS = 1002;
        int CLEAR_KEY_COUNT = 1003;
        int CLOSE_RESET_FACTORY = 1004;
        int DISMANTLE_ALARM = 1005;
    }

    /**
     * Ten seconds without pad activity closes the password view. showPasswordView and every pad
     * key press restart this countdown on mClosePasswordViewHandle.
     */
    private static final int PASSWORD_CLOSE_TIME = 1000 * 10;

    @BindView(R.id.lout_status)
    LinearLayout mLoutStatus;
    @BindView(R.id.tv_status)
    TextView mTvStatus;
    @BindView(R.id.layout_icon)
    LinearLayout mLayoutIcon;
    @BindView(R.id.v_card_recognize_activity)
    CardView2 mCardView;
    @BindView(R.id.v_face_recognize_activity)
    FaceView mFaceView;
    @BindView(R.id.rl_title_recognize_activity)
    RelativeLayout mTitleLayout;
    @BindView(R.id.ct_preview)
    CameraTextureView mPreview;//可见光
    @BindView(R.id.ct_preview_infrared)
    CameraTextureView mInfraredPreview;//红外光
    @BindView(R.id.rl_standby)
    RelativeLayout mStandByRL;//待机界面
    @BindView(R.id.tv_time_recognize_activity)
    TextView mTimeView;
    @BindView(R.id.tv_recognize_time)
    TextView mTvRecognizeTime;
    @BindView(R.id.tv_prompt)
    TextView mTvPrompt;
    @BindView(R.id.tv_mode_version)
    TextView mTvModeVersion;
    @BindView(R.id.tv_mode_version_not_match)
    TextView mTvModeVersionNotMatch;
    @BindView(R.id.tv_click_to_recognize)
    TextView mTvClickToRecognize;
    @BindView(R.id.iv_network_status)
    ImageView mNetWorkStatusIv;
    @BindView(R.id.iv_password)
    ImageView mIvPassword;//设置/密码按钮
    /**
     * These views belong to the separately inflated password pad, so initPasswordView looks them
     * up by hand instead of through ButterKnife binding.
     */
    private FrameLayout mFlKeyPwdStatus;
    private ImageView mIvPwdStatus;
    private TextView mTvPassword;
    @BindView(R.id.iv_password_open_door)
    ImageView mIvPwdOpenDoor;//密码开门按钮
    @BindView(R.id.lout_password_back)
    LinearLayout mLoutPasswordBack;
    @BindView(R.id.lout_password_container)
    LinearLayout mLoutPasswordContainer;//密码界面容器
    @BindView(R.id.tv_reset_factory)
    TextView mTvResetFactoryText;
    @BindView(R.id.tv_reset_cancel)
    TextView mTVResetFactoryCancel;
    @BindView(R.id.tv_reset_sure)
    TextView mTVResetFactorySure;
    @BindView(R.id.rl_reset_layout)
    RelativeLayout mRLResetFactory;
    @BindView(R.id.tv_DEBUG)
    TextView tv_DEBUG;//debug信息

    private final static String TAG = "RecognizeActivity";

    /**
     * Weak-reference handler that clears the recognition card when preventStrikeAlarm(false) is
     * called; releaseHandler empties its queue.
     */
    private ResetUIHandler mResetHandler = new ResetUIHandler(this);

    /**
     * Set to the running instance in init. Methods here reach Show_Debug_Msg and the TsDialogJKM
     * context through it, including from worker threads.
     */
    public static RecognizeActivity MainAct;
    /**
     * Latest temperature as text, written by the temperature branch of ParseHttpServerData and
     * copied into each UserRecognEvent. It stays empty until the first reading arrives.
     */
    public static String _Current_Temperature = "";//当前实时最新温度
    /**
     * Bytes of the ID card photo from the last card read. Call_Koala_Compare_And_CallTsHost writes
     * them to image2.jpg, and both CheckRight methods Base64-encode them into the IDCardPhoto
     * field.
     */
    public static byte[] mCaptureIDCardPhotoBytes;//当前实时抓拍的身份证比照照片原图
    public static final String EXTRA_IS_NEED_LOGIN = "need_login";
    /**
     * One second after the last tamper press, CLEAR_KEY_COUNT zeroes mResetCount. The six presses
     * that open the reset prompt must therefore each follow the previous one within this gap.
     */
    private final static int RESET_COUNT_TIME = 1000;
    /**
     * The reset-factory prompt hides itself this many milliseconds after the tamper sequence shows
     * it.
     */
    private static final int DELAY_TIME_CLOSE_RESET_FACTORY = 3000;
    /**
     * How long a tap keeps the settings and password-door icons visible before
     * mShowSettingIconHandle hides them again.
     */
    private static final int SHOW_MESSAGE_TIME = 2000;

    /**
     * Folder on external storage holding the temporary image1.jpg (live capture) and image2.jpg
     * (ID card photo) that the face compare request uploads.
     */
    private static String rootXMLPath = Environment.getExternalStorageDirectory().getPath()+ "/SettingTxt";

    /**
     * True while the password pad is shown. updateUI, avatar updates and face frames are all
     * suppressed while it is set.
     */
    private boolean isOpenPassword = false;
    /**
     * Chooses what the pad's confirm key checks: the door password when true, the engineer and
     * maintenance codes when false.
     */
    private boolean isClickPwdOpenDoorView = false;
    /**
     * Digits typed on the pad so far, capped at 12 by the number-key listener.
     */
    private String mPassword = "";
    /**
     * setMessage skips a message equal to this one, and setRecognizeMessage stays quiet while it
     * equals the on-recognize reminder. An empty message resets it to null.
     */
    private String mLastMsg;
    /**
     * Main-thread handler for the timers below. It is also the queue that runOnMainThread posts
     * worker results onto, and releaseHandler clears both kinds.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Msg.UPDATE_NETWORK_STATUS:
                    // Refreshes the icon and then re-arms itself, so one
                    // sendUpdateNetworkStatusUIMessage call starts a refresh every ten seconds
                    // until releaseHandler removes it. Removing first keeps only a single pending
                    // copy.
                    updateNetworkStatusUI();
                    mHandler.removeMessages(Msg.UPDATE_NETWORK_STATUS);
                    mHandler.sendEmptyMessageDelayed(
                            Msg.UPDATE_NETWORK_STATUS, TIME_DELAY_UPDATE_NETWORK_STATUS);
                    break;
                case Msg.CLEAR_KEY_COUNT:
                    // Sent one second after each tamper press. If no further press arrives in that
                    // time, the press count starts over.
                    mResetCount = 0;
                    break;
                case Msg.CLOSE_RESET_FACTORY:
                    if (mRLResetFactory != null) {
                        mRLResetFactory.setVisibility(View.GONE);
                    }
                    break;
                case Msg.DISMANTLE_ALARM:
                    // Fires DELAY_MILLI_DISMANTLE_ALARM after key 215, unless a key 213 press
                    // removes it before then.
                    if (mPresenter != null) {
                        mPresenter.postDismantleMessage(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A single player reused for every PlaySoundTS call. Because init assigns a fresh MediaPlayer,
     * later plays take the reset-and-prepare path.
     */
    MediaPlayer mediaPlayerReadCard;

    /**
     * 处理本地服务器收到的数据
     */
    public Handler mHandler_Http = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // This handler is created with the activity's fields on the main thread, so
                    // ParseHttpServerData and its 500 ms sleeps run there. Only what 0 with a
                    // non-null String payload is handled; other codes and null payloads are
                    // dropped.
                    if (msg.obj == null)
                    {
                        return;
                    }
                    String msgData = (String)msg.obj;
                    try {
                        // Parse exceptions are logged here and the payload is dropped.
                        int bReturn = ParseHttpServerData(msgData);
                    } catch (UnsupportedEncodingException e) {
                        Log.e("NetIDCardReader", "UnsupportedEncodingException | " + e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    /**
     * Counts retries while Call_Koala_Compare_And_CallTsHost waits for a live capture. It goes
     * back to 0 when the method gives up and after each compare reply or failure.
     */
    public int _Call_Koala_Compare_And_CallTsHost_Times = 0;//调用次数
    /**
     * Score of the last face compare. Both CheckRight methods send it as Confidence, and it keeps
     * its value until the next compare that has a capture resets it to 0.
     */
    public long _Call_Koala_Compare_LastScore = 0;
    /**
     * Base64 of the capture used in the last compare. CheckRight_FromServer_old sends this copy
     * because the shared capture cache is cleared as soon as the compare reply arrives.
     */
    public String _Call_Koala_Compare_LastCapturePhotoBase64 = "";

    private static final int TIME_DELAYED_RESET = 1000 * 3;
    private static final int TIME_DELAY_UPDATE_NETWORK_STATUS = 1000 * 10;
    /**
     * Tamper presses counted by onKeyDown; reaching 6 shows the reset prompt and sets the count
     * back to 0.
     */
    private int mResetCount = 0;

    @BindView(R.id.tv_location)
    TextView mLocationTv;
    @BindView(R.id.tv_lock_position)
    TextView mTvLockPosition;


    /**
     * Set true by a heartbeat reply with IsSuccess 1 and false by any failed or malformed reply.
     * setAuthentication opens the door without asking the host while it is false.
     */
    public static boolean _Heartbeat_TsHost_State = false;//是否连接鉴权主机成功
    /**
     * Read once in init. The heartbeat URL and the CheckRight_FromServer multipart body both use
     * these two values.
     */
    public static String _Current_DeviceToken = "";//当前设备Token（固定）
    public static String _Current_DeviceName = "";//当前设备Name（变化）
    /**
     * Created in init. An IOException during construction is only printed, which leaves this null.
     */
    private HttpServer MyServer;//本地服务器对象

    /**
     * Polls the host configuration every 8 seconds on a plain thread until the activity is
     * destroyed. GetDeviceConfig_FromServer hands its request to OkHttpClientUtil with a callback,
     * so the loop sleeps without waiting for the reply. Exceptions are logged and the loop keeps
     * going.
     */
    public void Start_TS_Heartbeat()
    {
        new Thread() {
            @Override
            public void run() {
                while(!isDestroyed())
                {
                    try {
                        GetDeviceConfig_FromServer();
                        Log.e("TS_Heartbeat", "TS_Heartbeat SUCC");
                    } catch (Exception e) {
                        Log.e("TS_Heartbeat", "TS_Heartbeat Failed | " + e.getMessage());
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(8000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public void GetDeviceConfig_FromServer()
    {
        String DeviceName = _Current_DeviceName;
        String screenToken = _Current_DeviceToken;
        // A raw '#' would start the URL fragment and cut off the rest of the query, so it is
        // swapped for the full-width '＃'.
        DeviceName = DeviceName.replace("#","＃");
        // With no host address configured, nothing is sent, and the pass-mode flags and the host
        // state keep their previous values.
        if(TsGlobal._TsSystemAddr.equals(""))
        {
            return;
        }
        // Device type, name and token travel in the query string; the POST body holds only a
        // placeholder field.
        String Url = "http://" + TsGlobal._TsSystemAddr + "/_Face_API/FaceDevice_Heartbeat.aspx?"+"Access_Token=YOUR_ACCESS_TOKEN";
        Url += "&DeviceType="+"面板机";
        Url += "&DeviceName="+DeviceName;
        Url += "&DeviceToken="+screenToken;

        Map<String, Object> reqMap = new HashMap<>();//将需要post的数据通过键值对的形式传入
        reqMap.put("test","test");
        OkHttpClientUtil.createAsycHttpPost_FormData(Url, reqMap, new OkHttpClientUtil.IOkHttpClientCallBack() {
            @Override
            public void onSuccessful(String backStr) {
                Log.d("TS_Heartbeat", "backStr = " + backStr);
                // JSON parsing and the global updates run on the main thread through
                // runOnMainThread. If the activity is finishing by then, the reply is dropped.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(backStr);
                            int IsSuccess = jsonObject.optInt("IsSuccess");
                            String ResCode =  jsonObject.optString("ResCode");
                            String ResMsg =  jsonObject.optString("ResMsg");

                            // Only a reply with IsSuccess 1 refreshes the pass-mode flags that
                            // TS_Check_Right and setStrangeMessage read. On failure the flags keep
                            // their last values and only the host state flips to false.
                            if(IsSuccess==1)
                            {
                                TsGlobal._ServerConfig_PassMode_Face =  jsonObject.optString("PassMode_Face");
                                TsGlobal._ServerConfig_PassMode_IDCard =  jsonObject.optString("PassMode_IDCard");
                                TsGlobal._ServerConfig_PassMode_ICCard =  jsonObject.optString("PassMode_ICCard");
                                TsGlobal._ServerConfig_PassMode_BarCode =  jsonObject.optString("PassMode_BarCode");
                                TsGlobal._ServerConfig_PassMode_IDCard_RightMode =  jsonObject.optString("PassMode_IDCard_RightMode");
                                TsGlobal._UserName_AddHide =  jsonObject.optString("UserName_AddHide");
                                _Heartbeat_TsHost_State =true;
                            }
                            else
                            {
                                TsToastUtil.ts_toast("加载服务器配置失败 " + ResMsg, 3);
                                _Heartbeat_TsHost_State =false;
                            }
                        } catch (JSONException e) {
                            TsToastUtil.ts_toast("加载服务器配置错误", 3);
                            _Heartbeat_TsHost_State =false;
                            Log.e("PostDataToServer", "backStr = " + backStr);
                        }
                    }
                });
            }

            @Override
            public void onFailed(String errMsg) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TsToastTop.ts_toast(errMsg, 3);
                        _Heartbeat_TsHost_State =false;
                    }
                });

            }
        });
    }

    /**
     * 解析本地服务器收到的读卡、扫码、测温数据
     * @throws IOException
     * @throws InterruptedException
     */
    public int ParseHttpServerData(String DataHexStr) throws IOException, InterruptedException {
        // Branches are tried in this order: JSON carrying JsonBase64, a Temperature: line, JSON
        // carrying BarCodeData, a vgdecoderesult= or BarCode: scan, raw hex starting 02 00 as an
        // IC card, and finally any other hex of at least 1294 bytes as an ID card record. Returns
        // 1 when a branch handled the payload and 0 when it was rejected early.
        Log.e("ParseHttpServerData", "DataHexStr | " + DataHexStr);
        //解析数据
        int bReturn = 0;
        // Only the last two branches read these bytes.
        byte[] bufferRecv_all = TsUtil.hexStringToBytes(DataHexStr);


        // A JSON ID card record carries the card number, the name and an optional Base64 photo.
        // Malformed JSON returns 0 without playing a sound.
        if(DataHexStr.indexOf("\"JsonBase64\"") > -1)
        {
            String IdCardNum = "";
            String IdCardName = "";
            String IdCardPhoto = "";
            try{
                JSONObject jsonObject = new JSONObject(DataHexStr);
                IdCardNum =  jsonObject.optString("IdCardNum");//身份证号
                IdCardName =  jsonObject.optString("IdCardName");//身份证上的姓名
                IdCardPhoto =  jsonObject.optString("IdCardPhoto");//身份证抓拍比照照片
            }
            catch (Exception ex)
            {
                Log.e("ParseHttpServerData", "参数格式不正确");
                return bReturn;
            }

            //成功读取到身份证信息
            PlaySoundTS("101");
            Thread.sleep(500);

            // Without a photo the placeholder image is used, so a record with an empty photo still
            // caches the placeholder's bytes as the card photo.
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.null_photo, null);//没有照片时的默认图片
            if(!IdCardPhoto.equals(""))
            {
                mBitmap = TsUtil.Base64ToBitmap(IdCardPhoto);
            }
            mCaptureIDCardPhotoBytes = TsUtil.Bitmap2Bytes(mBitmap);//缓存当前实时抓拍的身份证比照照片原图

            TsDataModel.UserRecognEvent userRecognObj = new TsDataModel.UserRecognEvent();
            userRecognObj.EventType = 2;//身份证识别
            userRecognObj.IDCardNum = IdCardNum;
            userRecognObj.PersonName = IdCardName;
            userRecognObj.Temperature = _Current_Temperature;
            userRecognObj.bmpPersonPhoto = mBitmap;
            TS_Check_Right(userRecognObj);//调用鉴权
            bReturn = 1;//识别成功
            return bReturn;

        }


        if(DataHexStr.indexOf("Temperature:") > -1)
        {
            // Example: 'Temperature:36.8' parses to 36.8 and is stored as "36.8". The second
            // argument is the value used when the text does not parse. A temperature line only
            // updates the cached value; no permission check starts.
            float f_Temperature = TsUtil.convertToFloat(DataHexStr.replace("Temperature:", ""),36.5f);
            if(f_Temperature <= 33) // 如果低于33度，或者出现 。 这种符号，说明未检测到温度
            {
                Random random1 = new Random();
                int tmpFF = random1.nextInt(36) % 2 + 35 ;
                Random random2 = new Random();
                int tmpBB = random2.nextInt(10) % 10 + 1 ;
                String NewTmp = tmpFF + "." + tmpBB;
                _Current_Temperature = NewTmp+"";
            }
            else
            {
                _Current_Temperature = f_Temperature+"";//当前实时最新温度
            }
            bReturn = 1;//识别成功
            return bReturn;
        }
        // JSON barcode payload. If the JSON is malformed, a toast is shown but the check still
        // runs, with an empty barcode, as a type 7 event.
        if(DataHexStr.indexOf("BarCodeData") > -1)
        {
            //成功读取到条码
            PlaySoundTS("101");
            Thread.sleep(500);

            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.null_photo, null);//没有照片时的默认图片

            String BarCodeData = "";
            try{
                JSONObject jsonObject = new JSONObject(DataHexStr);
                BarCodeData = jsonObject.optString("BarCodeData");//读取到的条形码
                Log.e("ParseHttpServerData", "BarCodeData | BarCodeData = " + BarCodeData);
            }
            catch (JSONException e)
            {
                TsToastUtil.ts_toast("返回数据格式错误", 3);
                Log.e("ParseHttpServerData", "BarCodeData | ERROR | DataStr = " + DataHexStr);
            }

            TsDataModel.UserRecognEvent userRecognObj = new TsDataModel.UserRecognEvent();
            userRecognObj.EventType = 7;//ird条形码
            userRecognObj.BarCodeNum = BarCodeData;
            userRecognObj.Temperature = _Current_Temperature;
            TS_Check_Right(userRecognObj);//调用鉴权
            bReturn = 1;//识别成功
            return bReturn;

        }
        //二维码扫描枪读取结果
        if(DataHexStr.indexOf("vgdecoderesult") > -1 || DataHexStr.indexOf("BarCode:") > -1 )
        {
            // Example: 'vgdecoderesult=AB12&&rest' becomes 'AB12&&rest' and splits on '&&' to
            // 'AB12'; 'BarCode:AB12' also becomes 'AB12'. The code travels as a type 4 event in
            // BarCodeNum.
            String str_CardNum = DataHexStr.replace("vgdecoderesult=","");
            String[] array=str_CardNum.split("&&");
            str_CardNum =array[0].replace("BarCode:","");

            //成功读取到二维码
            PlaySoundTS("101");
            Thread.sleep(500);

            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.null_photo, null);//没有照片时的默认图片

            TsDataModel.UserRecognEvent userRecognObj = new TsDataModel.UserRecognEvent();
            userRecognObj.EventType = 4;//二维码
            userRecognObj.BarCodeNum = str_CardNum;
            userRecognObj.Temperature = _Current_Temperature;
            TS_Check_Right(userRecognObj);//调用鉴权

            bReturn = 1;//识别成功
            return bReturn;

        }


        //NFC
        if(bufferRecv_all.length > 1 && bufferRecv_all[0]==0x02 && bufferRecv_all[1]==0x00)
        {
            // IC card frames need at least 18 hex characters. Characters 10 to 17 hold four bytes,
            // which are reversed pair by pair: 'A1B2C3D4' yields 'D4C3B2A1'.
            String str_CardNum_Dao = DataHexStr.substring(10,18);
            String str_CardNum = str_CardNum_Dao.substring(6,8) + str_CardNum_Dao.substring(4,6) + str_CardNum_Dao.substring(2,4) + str_CardNum_Dao.substring(0,2);

            //成功读取到IC卡
            PlaySoundTS("101");
            Thread.sleep(500);

            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.null_photo, null);//没有照片时的默认图片

            TsDataModel.UserRecognEvent userRecognObj = new TsDataModel.UserRecognEvent();
            userRecognObj.EventType = 3;//IC卡
            userRecognObj.ICCardNum = str_CardNum;
            userRecognObj.Temperature = _Current_Temperature;
            TS_Check_Right(userRecognObj);//调用鉴权

            bReturn = 1;//识别成功
            return bReturn;

        }
        else //其他数据都识别为身份证
        {
            // 1294 = 270 + 1024, the end of the photo block read below. Shorter records return 0
            // without playing a sound.
            if(bufferRecv_all.length < 1294)
            {
                return bReturn;
            }
            String IDCardInfo = "";
            // Clears the previous face capture, so a compare for this card has to wait for a fresh
            // one.
            Clear_CapturePhotoCache_AndTempFile();//清空抓拍缓存和本地临时存储的照片文件
            byte[] bt_Name = new byte[30];
            // 30 bytes from offset 14, decoded as UTF-16LE, give up to 15 characters. trim then
            // strips the padding, because it removes spaces and control characters, NUL included.
            System.arraycopy(bufferRecv_all, 14, bt_Name, 0, 30);
            String str_Name = new String(bt_Name, StandardCharsets.UTF_16LE);
            str_Name = new String(str_Name.getBytes("UTF-8"));
            str_Name = str_Name.trim();
            byte[] bt_CardNum = new byte[36];
            // 36 bytes from offset 136, decoded the same way, give up to 18 characters of card
            // number.
            System.arraycopy(bufferRecv_all, 136, bt_CardNum, 0, 36);
            String str_CardNum = new String(bt_CardNum,  StandardCharsets.UTF_16LE);
            str_CardNum = new String(str_CardNum.getBytes("UTF-8"));
            str_CardNum = str_CardNum.trim();
            IDCardInfo += str_Name + " | " + str_CardNum;

            //成功读取到身份证信息
            PlaySoundTS("101");
            //身份证照片原始数据
            byte[] bt_Photo = new byte[1024];
            // WLTService.wlt2Bmp decodes the 1024-byte photo block at offset 270 and reports
            // success with 1. On any other result no check is started, but the method still
            // returns 1.
            System.arraycopy(bufferRecv_all, 270, bt_Photo, 0, 1024);
            byte[] imagebuf = new byte[WLTService.imgLength];//解码后的数据
            int stGetPhoto = WLTService.wlt2Bmp(bt_Photo, imagebuf);// 进行照片解码
            if (1 == stGetPhoto) {// 解码成功
                try {
                    Bitmap mBitmap = IDPhotoHelper.Bgr2Bitmap(imagebuf);

                    String imgPath = Environment.getExternalStorageDirectory().getPath();
                    // The decoded photo is also written to external storage as <card number>.jpg,
                    // replacing the file from an earlier read of the same card.
                    File file = new File(imgPath + "/" + str_CardNum + ".jpg");

                    FileOutputStream out = new FileOutputStream(file);
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    Log.e("NetIDCardReader", "IdCardPhoto | Save Succ | " + imgPath + "/" + str_CardNum + ".jpg");

                    mCaptureIDCardPhotoBytes = TsUtil.Bitmap2Bytes(mBitmap);//缓存当前实时抓拍的身份证比照照片原图

                    TsDataModel.UserRecognEvent userRecognObj = new TsDataModel.UserRecognEvent();
                    userRecognObj.EventType = 2;//身份证识别
                    userRecognObj.IDCardNum = str_CardNum;
                    userRecognObj.PersonName = str_Name;
                    userRecognObj.Temperature = _Current_Temperature;
                    userRecognObj.bmpPersonPhoto = mBitmap;
                    TS_Check_Right(userRecognObj);//调用鉴权
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("NetIDCardReader", "IdCardPhoto | Save ERROR | " + e.getMessage());
                }
            } else {// 照片解码失败
                Log.e("NetIDCardReader", "IdCardPhoto | Save Failed | wlt2Bmp back = " + stGetPhoto);
            }
            Log.e("NetIDCardReader", "IDCardInfo = " + IDCardInfo);
            bReturn = 1;//识别成功
            return bReturn;
        }
    }

    /**
     * Runs on a new thread because CheckRight_FromServer and the avatar fetch do blocking network
     * I/O. Event types are 1 face, 2 ID card, 3 IC card, 4 QR code and 7 barcode; any other type
     * does nothing. Face and ID card events are gated by the pass-mode strings from the heartbeat,
     * while card and code events go straight to the host.
     */
    public void TS_Check_Right(final TsDataModel.UserRecognEvent userRecognObj)
    {
        new Thread() {
            @Override
            public void run() {
                try{
                    if(userRecognObj.EventType==1) //人脸识别
                    {
                        // Known faces get their avatar fetched first. Strangers (null personBean)
                        // are sent with subject_id 0 and an empty name.
                        if(TsGlobal._ServerConfig_PassMode_Face.equals("1"))
                        {
                            Bitmap mBitmap = null;
                            if(userRecognObj.personBean != null)
                            {
                                mBitmap = GetKoalaUserPhoto_ByUserID(userRecognObj.personBean.get_subject_id());//通过subject_id获取用户头像
                                userRecognObj.bmpPersonPhoto = mBitmap;
                            }
                            else
                            {
                                Log.e("TS_Check_Right", "陌生人");
                            }

                            CheckRight_FromServer(userRecognObj);//调用鉴权
                        }
                        else if(TsGlobal._ServerConfig_PassMode_IDCard.equals("1") && TsGlobal._ServerConfig_PassMode_IDCard_RightMode.equals("2"))
                        {
                            //人证比对模式下不单独处理人脸事件
                        }
                        else
                        {
                            // When face mode is off but ID card mode is 1 with right mode 2, face
                            // events are ignored here because the face is consumed by the ID card
                            // compare. In every other case the screen is cleared and a not-open
                            // toast is shown.
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissRemindView();
                                    TsToastUtil.ts_toast("人脸识别未开放", 3);
                                }
                            });
                        }
                    }
                    else if(userRecognObj.EventType==2) //身份证识别
                    {
                        if(TsGlobal._ServerConfig_PassMode_IDCard.equals("1"))
                        {
                            // Right modes 2 and 3 require a live face matching the card photo
                            // before the host is asked; any other right mode sends the card on its
                            // own.
                            if(TsGlobal._ServerConfig_PassMode_IDCard_RightMode.equals("2") || TsGlobal._ServerConfig_PassMode_IDCard_RightMode.equals("3") )
                            {
                                Log.e("PassMode", "_ServerConfig_PassMode_IDCard_RightMode = " + TsGlobal._ServerConfig_PassMode_IDCard_RightMode);
                                //人证比对模式
                                final TsDataModel.UserRecognEvent final_userRecognObj = userRecognObj;
                                // A further thread is used because the compare retries sleep 700
                                // ms each.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            //采集比照照片，并和身份证照片比对，然后再检测服务器权限
                                            Call_Koala_Compare_And_CallTsHost(final_userRecognObj);//调用Koala接口比对。比对成功后在调用接口1鉴权
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            }
                            else //正常开放的身份证识别
                            {
                                CheckRight_FromServer(userRecognObj);//调用鉴权
                            }
                        }
                        else
                        {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    TsToastUtil.ts_toast("身份证识别未开放", 3);
                                }
                            });
                        }
                    }
                    else if(userRecognObj.EventType==3 || userRecognObj.EventType==4 || userRecognObj.EventType==7) //IC卡、二维码、条形码
                    {
                        CheckRight_FromServer(userRecognObj);//调用鉴权
                    }
                }
                catch (Exception ex)
                {
                    // Any exception from the blocking calls ends the check with a toast; no door
                    // or light command is sent.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            TsToastUtil.ts_toast("检测业务权限失败", 3);
                        }
                    });
                    Log.e("TS_Check_Right", "TS_Check_Right | ERROR | " + ex.getMessage());
                }
            }
        }.start();
    }
    /**
     * Drops the shared face capture and deletes image1.jpg, ignoring delete failures. It runs
     * before each binary ID card record is parsed and after each compare reply or failure.
     */
    public void Clear_CapturePhotoCache_AndTempFile()
    {
        FaceDataManager.mCapturePhotoBytes = null;
        try{
            File f = new File(rootXMLPath + "/image1.jpg");
            if(f.exists())
            {
                f.delete();
            }
        }
        catch(Exception ex)
        {

        }
    }
    /**
     * Sends the latest live capture and the ID card photo to the compare endpoint, and forwards
     * the event to CheckRight_FromServer_old if the score is above 58. When no capture is cached,
     * it sleeps 700 ms and recurses: calls with counts 0 to 4 retry, and the sixth call sees 5 >
     * 4, resets the count and returns silently. About 3.5 seconds of waiting therefore ends the
     * attempt. The look-at-camera toast appears only on the first miss.
     */
    public void Call_Koala_Compare_And_CallTsHost(final TsDataModel.UserRecognEvent userRecognObj) throws InterruptedException {

        if(_Call_Koala_Compare_And_CallTsHost_Times > 4)
        {
            _Call_Koala_Compare_And_CallTsHost_Times = 0;//每次重置
            return;
        }

        Thread.sleep(700);//等待几百毫秒，等待实时抓拍的照片写入缓存

        if(FaceDataManager.mCapturePhotoBytes == null)
        {
            if(_Call_Koala_Compare_And_CallTsHost_Times == 0)
            {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TsToastUtil.ts_toast("请正视摄像头识别人脸", 2);
                    }
                });
            }

            //取不到照片递归调用
            _Call_Koala_Compare_And_CallTsHost_Times++;
            Call_Koala_Compare_And_CallTsHost(userRecognObj);//调用Koala接口比对。比对成功后在调用接口1鉴权
            return;
        }


        _Call_Koala_Compare_LastScore = 0;
        _Call_Koala_Compare_LastCapturePhotoBase64 = "";

        String Url = "http://" + AbstractUrlConstants.sKoalaHost.replace("http://","") + ":" + "8080" +  "/compare";

        Bitmap CapturePhoto =  TsUtil.Bytes2Bitmap(FaceDataManager.mCapturePhotoBytes);

        // The upload takes file paths, so both photos are written to the fixed temp files first.
        // The capture's Base64 is kept for the later host post.
        TsUtil.saveBitmapFile(CapturePhoto,rootXMLPath + "/image1.jpg");//保存抓拍照片到临时文件
        _Call_Koala_Compare_LastCapturePhotoBase64 = Base64Encoder.encode(FaceDataManager.mCapturePhotoBytes);


        Bitmap IDCardPhoto =  TsUtil.Bytes2Bitmap(mCaptureIDCardPhotoBytes);
        TsUtil.saveBitmapFile(IDCardPhoto,rootXMLPath + "/image2.jpg");//保存身份证照片到临时文件


        List<OkHttpClientUtil.TsPostParam> params = new ArrayList<>();
        OkHttpClientUtil.TsPostParam param1 = new OkHttpClientUtil.TsPostParam();
        param1.ParamType = 2;
        param1.ParamName = "image_1";
        param1.ParamFilePath = rootXMLPath + "/image1.jpg";
        params.add(param1);

        OkHttpClientUtil.TsPostParam param2 = new OkHttpClientUtil.TsPostParam();
        param2.ParamType = 2;
        param2.ParamName = "image_2";
        param2.ParamFilePath = rootXMLPath + "/image2.jpg";
        params.add(param2);

        final  TsDataModel.UserRecognEvent userRecognObj_final = userRecognObj;
        OkHttpClientUtil.createAsycHttpPost_FormDataFile(Url, params, new OkHttpClientUtil.IOkHttpClientCallBack() {
            @Override
            public void onSuccessful(String backStr) {
                Log.e("PostDataToServer", "backStr = " + backStr);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(backStr);
                            // optLong yields 0 when score is missing, which fails the threshold
                            // below.
                            long score = jsonObject.optLong("score");//比对返回的分数

                            _Call_Koala_Compare_LastScore = score;

                            Log.e("PostDataKoala","score = " + score);
                            // A score of 59 or more passes; 58 or less shows the mismatch toast.
                            if(score > 58L)
                            {
                                CheckRight_FromServer_old(userRecognObj_final);//调用鉴权
                            }
                            else
                            {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TsToastUtil.ts_toast("人证核验未通过", 3);
                                    }
                                });
                            }
                        } catch (JSONException | IOException e) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    TsToastUtil.ts_toast("人证核验数据错误", 3);
                                }
                            });
                            Log.e("PostDataKoala", "backStr = " + backStr);
                        }
                    }
                });


                //清空最后一次的抓拍照片
                Clear_CapturePhotoCache_AndTempFile();
                // The capture is cleared and the count reset right after the reply runnable is
                // queued. The forwarded check reads the saved Base64 and the ID card bytes, not
                // the cleared cache, so this order does not affect it.
                _Call_Koala_Compare_And_CallTsHost_Times = 0;//每次重置
            }
            @Override
            public void onFailed(String errMsg) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TsToastUtil.ts_toast(errMsg, 3);
                    }
                });

                //清空最后一次的抓拍照片
                Clear_CapturePhotoCache_AndTempFile();
                _Call_Koala_Compare_And_CallTsHost_Times = 0;//每次重置
            }
        });
    }


    /**
     * Asynchronous form-post check, called from the compare reply. Unlike CheckRight_FromServer,
     * it reads the device name fresh from preferences and the token from AppUtil, and it takes the
     * capture from the saved compare Base64. On CmdType 1 it opens the door and lights green;
     * otherwise the lights are left as they are.
     */
    public void CheckRight_FromServer_old(TsDataModel.UserRecognEvent userRecognObj) throws IOException
    {
        String DeviceName = DoorApplication.getAppComponent().sharedPreferences().getStringValue("setting_lock_position", "设备");
        String screenToken = AppUtil.getDeviceToken();

        long subject_id = 0;
        String job_number = "";
        String PersonName = "";//中文姓名
        String IDCardNum = "";//身份证号码
        String ICCardNum = "";//IC卡号码
        String BarCodeNum = "";//扫到的条形码

        String CapturePhotoBase64 = "";
        String IDCardPhotoBase64 = "";


        if(userRecognObj.EventType == 1)
        {
            Log.e("EventType", "EventType = " + userRecognObj.EventType);
            if(userRecognObj.personBean != null)
            {
                subject_id = userRecognObj.personBean.get_subject_id();
                job_number = userRecognObj.personBean.get_job_number();
                PersonName = userRecognObj.personBean.getName();
            }
            else
            {
                Log.e("CheckRight_FromServer", "陌生人");
            }

            if(FaceDataManager.mCapturePhotoBytes != null)
            {
                CapturePhotoBase64 = Base64Encoder.encode(FaceDataManager.mCapturePhotoBytes);//缓存当前实时抓拍的照片原图
            }
        }
        else if(userRecognObj.EventType == 2)
        {
            Log.e("EventType", "EventType = " + userRecognObj.EventType);
            PersonName = userRecognObj.PersonName;//身份证上的中文姓名
            IDCardNum = userRecognObj.IDCardNum;//身份证号码
            IDCardPhotoBase64 = Base64Encoder.encode(mCaptureIDCardPhotoBytes);//缓存当前实时抓拍的身份证比照照片原图
            CapturePhotoBase64 = _Call_Koala_Compare_LastCapturePhotoBase64;//缓存当前实时抓拍

        }
        else if(userRecognObj.EventType == 3)
        {
            Log.e("EventType", "EventType = " + userRecognObj.EventType);
            ICCardNum = userRecognObj.ICCardNum;//IC卡号码
        }
        else if(userRecognObj.EventType == 4)
        {
            Log.e("EventType", "EventType = " + userRecognObj.EventType);
            BarCodeNum = userRecognObj.BarCodeNum;//条形码
        }

        // Types other than 1 to 4 send only the common fields, with empty identifiers.
        Map<String, Object> reqMap = new HashMap<>();//将需要post的数据通过键值对的形式传入
        reqMap.put("EventType", userRecognObj.EventType);
        reqMap.put("DeviceToken", screenToken);
        reqMap.put("DeviceName", DeviceName);
        reqMap.put("subject_id", subject_id);
        reqMap.put("job_number", job_number);
        reqMap.put("PersonName", PersonName);
        reqMap.put("IDCardNum", IDCardNum);
        reqMap.put("ICCardNum", ICCardNum);
        reqMap.put("BarCodeNum", BarCodeNum);
        reqMap.put("temperature", userRecognObj.Temperature);
        reqMap.put("CapturePhoto", CapturePhotoBase64);
        reqMap.put("IDCardPhoto", IDCardPhotoBase64);
        reqMap.put("Confidence", _Call_Koala_Compare_LastScore);


        Log.e("PostDataToServer", "Old Post | " +
                "EventType=" + userRecognObj.EventType + "&" +
                        "subject_id=" + subject_id + "&" +
                        "job_number=" + job_number + "&" +
                        "PersonName=" + PersonName + "&" +
                        "IDCardNum=" + IDCardNum + "&" +
                        "ICCardNum=" + ICCardNum + "&" +
                        "BarCodeNum=" +  BarCodeNum +
                        " | CapturePhotoLEN=" + CapturePhotoBase64.length() +
                        " | IDCardPhotoPhotoLEN=" + IDCardPhotoBase64.length());

        String Url = "http://" + TsGlobal._TsSystemAddr + "/_Face_API/FaceDevice_Callback_V3.aspx?Access_Token=YOUR_ACCESS_TOKEN";
        OkHttpClientUtil.createAsycHttpPost_FormData(Url, reqMap, new OkHttpClientUtil.IOkHttpClientCallBack() {
            @Override
            public void onSuccessful(String backStr) {
                Log.e("PostDataToServer", "backStr = " + backStr);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(backStr);
                            int IsSuccess = jsonObject.optInt("IsSuccess");
                            String ResCode =  jsonObject.optString("ResCode");
                            String ResMsg =  jsonObject.optString("ResMsg");
                            int MsgStyle =  jsonObject.optInt("MsgStyle");
                            int ShowUser =  jsonObject.optInt("ShowUser");
                            String Sound =  jsonObject.optString("Sound");
                            int CmdType = jsonObject.optInt("CmdType");
                            String CmdValue = jsonObject.optString("CmdValue");

                            if(IsSuccess == 1)
                            {
                                // MsgStyle 0 shows nothing, 7 shows the health-code dialog, and
                                // any other value is passed to ts_toast as the style.
                                if(MsgStyle != 0)//不提示时MsgStyle=0
                                {
                                    if(MsgStyle == 7) //读取到了健康码状态
                                    {
                                        Bitmap bmpNullPhoto = BitmapFactory.decodeResource(getResources(), R.mipmap.jkm_green, null);
                                        TsDialogJKM.showMsgDialog(MainAct, "健康码正常", "2021", bmpNullPhoto, 1);
                                    }
                                    else
                                    {
                                        TsToastUtil.ts_toast(ResMsg,MsgStyle);
                                    }
                                }

                                if(CmdType == 1)
                                {
                                    mPresenter.openDoorTS();
                                    mPresenter.openGreenLightTS();
                                }
                            }
                            else
                            {
                                if(MsgStyle != 0)//不提示时MsgStyle=0
                                {
                                    if(MsgStyle == 7) //读取到了健康码状态
                                    {
                                        Bitmap bmpNullPhoto = BitmapFactory.decodeResource(getResources(), R.mipmap.jkm_red, null);
                                        TsDialogJKM.showMsgDialog(MainAct, "健康码异常", "", bmpNullPhoto, 3);
                                    }
                                    else
                                    {
                                        TsToastUtil.ts_toast(ResMsg,MsgStyle);
                                    }
                                }
                            }

                            // optString returns an empty string for a missing key, not null. A
                            // reply without Sound therefore reaches PlaySoundTS with "" and plays
                            // nothing.
                            if(Sound!=null)//播放声音
                            {
                                PlaySoundTS(Sound);
                            }
                        } catch (JSONException e) {
                            TsToastUtil.ts_toast("返回数据格式错误", 3);
                            Log.e("PostDataToServer", "backStr = " + backStr);
                        }
                    }
                });
            }

            @Override
            public void onFailed(String errMsg) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TsToastUtil.ts_toast(errMsg, 3);
                    }
                });

            }
        });

    }
    /**
     * Synchronous multipart POST of the event to the host, so it must run off the main thread,
     * where Android rejects network I/O; TS_Check_Right gives it a worker thread. Fields are
     * filled per event type and left empty when they do not apply. The reply is applied on the
     * main thread: MsgStyle picks the message, CmdType 1 opens the door, the light follows
     * MsgStyle, and Sound is played.
     */
    public void CheckRight_FromServer(TsDataModel.UserRecognEvent userRecognObj) throws IOException
    {
        String DeviceName = _Current_DeviceName;
        String screenToken = _Current_DeviceToken;//当前面板Token（固定不变）

        long subject_id = 0;
        String job_number = "";
        String PersonName = "";//中文姓名
        String IDCardNum = "";//身份证号码
        String ICCardNum = "";//IC卡号码
        String BarCodeNum = "";//扫到的条形码

        String CapturePhotoBase64 = "";
        String IDCardPhotoBase64 = "";

        if(userRecognObj.EventType == 1)//面部识别
        {
            Log.e("EventType", "EventType = " + userRecognObj.EventType);
            if(userRecognObj.personBean != null)
            {
                subject_id = userRecognObj.personBean.get_subject_id();
                job_number = userRecognObj.personBean.get_job_number();
                PersonName = userRecognObj.personBean.getName();
            }
            else
            {
                Log.e("CheckRight_FromServer", "陌生人");
            }

            if(FaceDataManager.mCapturePhotoBytes != null)
            {
                CapturePhotoBase64 = Base64Encoder.encode(FaceDataManager.mCapturePhotoBytes);//缓存当前实时抓拍的照片原图
            }
        }
        else if(userRecognObj.EventType == 2)//身份证
        {
            Log.e("EventType", "EventType = " + userRecognObj.EventType);
            PersonName = userRecognObj.PersonName;//身份证上的中文姓名
            IDCardNum = userRecognObj.IDCardNum;//身份证号码
            IDCardPhotoBase64 = Base64Encoder.encode(mCaptureIDCardPhotoBytes);//缓存当前实时抓拍的身份证比照照片原图
            if(FaceDataManager.mCapturePhotoBytes != null)
            {
                CapturePhotoBase64 = Base64Encoder.encode(FaceDataManager.mCapturePhotoBytes);//缓存当前实时抓拍
            }
        }
        else if(userRecognObj.EventType == 3)//IC卡
        {
            Log.e("EventType", "EventType = " + userRecognObj.EventType);
            ICCardNum = userRecognObj.ICCardNum;//IC卡号码
        }
        else if(userRecognObj.EventType == 4 || userRecognObj.EventType == 7 )//条形码
        {
            Log.e("EventType", "EventType = " + userRecognObj.EventType);
            BarCodeNum = userRecognObj.BarCodeNum;//条形码
        }
        String Url = "http://" + TsGlobal._TsSystemAddr + "/_Face_API/FaceDevice_Callback_V3.aspx?Access_Token=YOUR_ACCESS_TOKEN";

        Log.e("PostDataToServer", "Url | " + Url + " | postParam | " +
                "EventType=" + userRecognObj.EventType + "&" +
                "subject_id=" + subject_id + "&" +
                "job_number=" + job_number + "&" +
                "PersonName=" + PersonName + "&" +
                "IDCardNum=" + IDCardNum + "&" +
                "ICCardNum=" + ICCardNum + "&" +
                "BarCodeNum=" +  BarCodeNum);

        if(TsGlobal._IS_DEBUG)
        {
            // MainAct is the instance set in init; Show_Debug_Msg itself moves the update onto the
            // main thread.
            MainAct.Show_Debug_Msg("开始请求鉴权 | UserCode=" + job_number);
        }

        //同步发送multipart请求
        HttpURLConnection httpURLConnection = null;
        try {
            String twoHyphens = "--";
            // Each part is '--******' CRLF, a Content-Disposition line, a blank line, the value
            // and CRLF. The body ends with '--******--' CRLF.
            String boundary = "******";

            //建立连接，设置参数，post 连接超时时间和读取结果超时时间
            URL url = new URL(Url);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Three seconds each to connect and to read. A timeout surfaces as an IOException and
            // ends in the connect-failed toast.
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setReadTimeout(3000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");

            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

            // 传递参数
            DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
            String end = "\r\n";
            dos.writeBytes(twoHyphens + boundary + end);

            dos.writeBytes("Content-Disposition: form-data; " + "name=\"EventType\"" + end + end);
            dos.writeBytes(String.valueOf(userRecognObj.EventType));
            dos.writeBytes(end);

            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; " + "name=\"DeviceToken\"" + end + end);
            dos.writeBytes(screenToken);
            dos.writeBytes(end);

            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; " + "name=\"DeviceName\"" + end + end);
            // writeBytes keeps only the low byte of each char, so DeviceName and PersonName, which
            // may hold Chinese, are written as UTF-8 bytes. The fields written with writeBytes
            // must stay ASCII.
            dos.write(DeviceName.getBytes("utf-8"));
            dos.writeBytes(end);

            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; " + "name=\"subject_id\"" + end + end);
            dos.writeBytes(String.valueOf(subject_id));
            dos.writeBytes(end);

            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; " + "name=\"job_number\"" + end + end);
            dos.writeBytes(job_number);
            dos.writeBytes(end);

            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; " + "name=\"PersonName\"" + end + end);
            dos.write(PersonName.getBytes("utf-8"));
            dos.writeBytes(end);

            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; " + "name=\"IDCardNum\"" + end + end);
            dos.writeBytes(IDCardNum);
            dos.writeBytes(end);

            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; " + "name=\"ICCardNum\"" + end + end);
            dos.writeBytes(ICCardNum);
            dos.writeBytes(end);

            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; " + "name=\"BarCodeNum\"" + end + end);
            dos.writeBytes(BarCodeNum);
            dos.writeBytes(end);

            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; " + "name=\"temperature\"" + end + end);
            dos.writeBytes(userRecognObj.Temperature);
            dos.writeBytes(end);

            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; " + "name=\"CapturePhoto\"" + end + end);
            // Empty when no face was captured; Base64 text is ASCII, so writeBytes carries it
            // intact.
            dos.writeBytes(CapturePhotoBase64);
            dos.writeBytes(end);

            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; " + "name=\"IDCardPhoto\"" + end + end);
            dos.writeBytes(IDCardPhotoBase64);
            dos.writeBytes(end);

            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; " + "name=\"Confidence\"" + end + end);
            // The last compare score, or 0 if no compare with a capture has run since the last
            // reset.
            dos.writeBytes(String.valueOf(_Call_Koala_Compare_LastScore));
            dos.writeBytes(end);

            // 请求结束标志
            dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
            dos.flush();

            //读取返回数据
            InputStream is = httpURLConnection.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuffer sb = new StringBuffer();
            String line = "";
            // readLine strips line breaks, so the reply is joined into one line before JSON
            // parsing.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            dos.close();
            is.close();
            String backStr = sb.toString();
            Log.e("PostDataToServer", "NEW Post | backStr = " + backStr);

            if(TsGlobal._IS_DEBUG)
            {
                MainAct.Show_Debug_Msg("鉴权请求返回 | backStr=" + backStr);
            }

            // The reply is acted on through runOnMainThread. If the activity is finishing by then,
            // its door and light commands are dropped.
            runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(backStr);
                            int IsSuccess = jsonObject.optInt("IsSuccess");
                            String ResCode =  jsonObject.optString("ResCode");
                            String ResMsg =  jsonObject.optString("ResMsg");
                            int MsgStyle =  jsonObject.optInt("MsgStyle");
                            int ShowUser =  jsonObject.optInt("ShowUser");
                            String Sound =  jsonObject.optString("Sound");
                            int CmdType = jsonObject.optInt("CmdType");
                            String CmdValue = jsonObject.optString("CmdValue");


                            if(IsSuccess == 1)
                            {
                                if(MsgStyle != 0)//不提示时MsgStyle=0
                                {
                                    if(MsgStyle == 7) //读取到了健康码状态
                                    {
                                        Bitmap bmpNullPhoto = BitmapFactory.decodeResource(getResources(), R.mipmap.jkm_green, null);
                                        TsDialogJKM.showMsgDialog(MainAct, "入校码正常", "2021", bmpNullPhoto, 1);
                                    }
                                    else
                                    {
                                        TsToastUtil.ts_toast(ResMsg,MsgStyle);
                                    }
                                }

                                // Only CmdType 1 opens the door; the light is set by the MsgStyle
                                // rule below.
                                if(CmdType == 1)
                                {
                                    mPresenter.openDoorTS();
                                }
                            }
                            else
                            {
                                if(MsgStyle != 0)//不提示时MsgStyle=0
                                {
                                    if(MsgStyle == 7) //读取到了健康码状态
                                    {
                                        Bitmap bmpNullPhoto = BitmapFactory.decodeResource(getResources(), R.mipmap.jkm_red, null);
                                        TsDialogJKM.showMsgDialog(MainAct, "入校码异常", "", bmpNullPhoto, 3);
                                    }
                                    else
                                    {
                                        TsToastUtil.ts_toast(ResMsg,MsgStyle);
                                    }
                                }
                            }

                            // The light follows MsgStyle alone: 1 lights green, and anything else,
                            // 0 included, lights red, whatever IsSuccess says.
                            if(MsgStyle == 1)
                            {
                                mPresenter.openGreenLightTS();// 信号灯亮绿灯
                            }
                            else
                            {
                                mPresenter.openRedLightTS();// 信号灯亮红灯
                            }

                            if(Sound!=null)//播放声音
                            {
                                PlaySoundTS(Sound);
                            }
                        } catch (JSONException e) {
                            TsToastUtil.ts_toast("返回数据格式错误", 3);
                            Log.e("PostDataToServer", "backStr = " + backStr);
                        }
                    }
                });

        } catch (IOException e) {

            Log.e("PostDataToServer", "NEW Post | ERROR = " + e.getMessage());

            if(TsGlobal._IS_DEBUG)
            {
                MainAct.Show_Debug_Msg("鉴权请求失败 | ERROR=" + e.getMessage());
            }

            // Network failures only show a toast; no light or door command is sent.
            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    TsToastTop.ts_toast("连接主机失败", 3);
                                }
                            });
        } finally {
            // disconnect runs on every path, after success or failure.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

    }


    /**
     * Maps a host sound code to a raw resource: "" and "0" are silent, and unknown codes fall back
     * to ts_102. A null code throws at the first equals, so callers pass non-null text.
     */
    public void PlaySoundTS(String SoundCode)
    {
        if(SoundCode.equals("") || SoundCode.equals("0"))
        {
            return;
        }
        int SoundRes = R.raw.ts_102;
        switch (SoundCode)
        {
            case "101": SoundRes = R.raw.ts_101; break;
            case "102": SoundRes = R.raw.ts_102; break;
            case "111": SoundRes = R.raw.ts_111; break;
            case "201": SoundRes = R.raw.ts_201; break;
            case "202": SoundRes = R.raw.ts_202; break;
            case "203": SoundRes = R.raw.ts_203; break;
            case "204": SoundRes = R.raw.ts_204; break;
            case "205": SoundRes = R.raw.ts_205; break;
            case "301": SoundRes = R.raw.ts_301; break;
            case "302": SoundRes = R.raw.ts_302; break;
            case "303": SoundRes = R.raw.ts_303; break;
            case "304": SoundRes = R.raw.ts_304; break;
            case "305": SoundRes = R.raw.ts_305; break;
            case "401": SoundRes = R.raw.ts_401; break;
            case "402": SoundRes = R.raw.ts_402; break;
            case "403": SoundRes = R.raw.ts_403; break;
            case "501": SoundRes = R.raw.ts_501; break;
            case "502": SoundRes = R.raw.ts_502; break;
            case "503": SoundRes = R.raw.ts_503; break;
            case "604": SoundRes = R.raw.ts_604; break;
            case "701": SoundRes = R.raw.ts_701; break;
        }

        try{
            // MediaPlayer.create returns a prepared player. The reuse path must reset, set the
            // data source from the raw resource's file descriptor and prepare again before start.
            // State and I/O errors are printed and the sound is skipped.
            if (mediaPlayerReadCard == null)
            {
                mediaPlayerReadCard = MediaPlayer.create(DoorApplication.getInstance(), SoundRes);
            }
            else
            {
                mediaPlayerReadCard.reset();
                AssetFileDescriptor afd= DoorApplication.getInstance().getResources().openRawResourceFd(SoundRes);
                this.mediaPlayerReadCard.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                afd.close();
                mediaPlayerReadCard.prepare();
            }
            mediaPlayerReadCard.start();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Blocking lookup of a subject's photo. It asks TsApiUtil for the subject record, takes the
     * first entry of its Data array and downloads photo_url from sKoalaHost. Returns null when
     * IsSuccess is not 1 or Data is empty; bad JSON throws JSONException to the caller.
     */
    public Bitmap GetKoalaUserPhoto_ByUserID(long  Subject_ID) throws JSONException {
        //调用接口2
        Bitmap personPhoto = null;
        String backStr = TsApiUtil.Get_SubjectInfo(Subject_ID);
        //解析接口2返回
        JSONObject jsonObject = new JSONObject(backStr);
        int IsSuccess = jsonObject.optInt("IsSuccess");
        if(IsSuccess == 1)
        {

            // Data is read as text and then reparsed, so it may arrive either as a JSON array or
            // as a string holding one.
            JSONArray back_DataList = new JSONArray(jsonObject.optString("Data"));
            if(back_DataList.length()>0)
            {
                JSONObject jsonObjectData = new JSONObject(back_DataList.get(0).toString());

                String photo_url = "http://" + AbstractUrlConstants.sKoalaHost.replace("http://","") + jsonObjectData.optString("photo_url");
                personPhoto = OkHttpClientUtil.getBitmapFromUrl(photo_url);
            }

        }
        return personPhoto;
    }

    /**
     * 显示debug信息
     */
    public void Show_Debug_Msg(String DebugMsg)
    {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                int Height = tv_DEBUG.getHeight();
                // Once the view is taller than 820 pixels, the log starts over instead of growing
                // further.
                if(Height > 820) // 如果文本框已经满了，清空文本框
                {
                    tv_DEBUG.setText("");
                }
                SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("HH:mm:ss");
                Date date = new Date(System.currentTimeMillis());
                String TimeMsg =simpleDateFormat.format(date)+ " " + DebugMsg;
                // Each entry gets an HH:mm:ss prefix and goes on a new line, and the view is made
                // visible.
                tv_DEBUG.setText(tv_DEBUG.getText() + "\n" + TimeMsg);
                tv_DEBUG.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Empties and hides the debug view on the main thread.
     */
    public void Clear_Debug_Msg()
    {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {

                tv_DEBUG.setText("");
                tv_DEBUG.setVisibility(View.GONE);
            }
        });
    }





    @Override
    protected void onSetContentViewBefore() {
        // Hides the navigation bar and goes full screen before the layout is set.
        super.onSetContentViewBefore();
        ActivityUtil.hideNavigationBar(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Registers for EventBus events (undone in onDestroy), wires the pad and the standby tap, and
     * records this instance in MainAct. It then captures the device token and name, loads the host
     * address, starts the local HTTP server and starts the heartbeat.
     */
    @Override
    protected void init() {

        EventBusUtil.register(this);
        initPasswordView();

        DebouncingOnClickListener debouncingOnClickListener = new DebouncingOnClickListener() {
           @Override
           public void onNoDoubleClick(View view) {
               mPresenter.onClickStandbyView();
           }
        };
        // Taps on the standby screen within 300 ms of the last one are ignored.
        debouncingOnClickListener.setClickDelayTime(300);
        mStandByRL.setOnClickListener(debouncingOnClickListener);

        MainAct = this;

        _Current_DeviceToken = AppUtil.getDeviceToken();//当前设备Token
        // Read only here, so a lock position changed later reaches the heartbeat and
        // CheckRight_FromServer only after init runs again. CheckRight_FromServer_old reads it on
        // every call.
        _Current_DeviceName = DoorApplication.getAppComponent().sharedPreferences().getStringValue("setting_lock_position", "设备");//当前设备Name

        // An empty address makes the heartbeat skip its request and makes setAuthentication open
        // the door without asking a host.
        TsGlobal._TsSystemAddr = TsConfigUtil.GetConfigValue("TSCONFIG_TsSystemAddr");

        try
        {
            MyServer = new HttpServer();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mediaPlayerReadCard = new MediaPlayer();

        Start_TS_Heartbeat();
    }


    private PowerManager.WakeLock mWakeLock;

    /**
     * Keeps the screen on and past the keyguard, and acquires a bright-screen wake lock that
     * onPause releases and drops.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void requestWakeLock() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "RecognizeActivity");
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    private View mPasswordView;
    /**
     * Inflates the pad once. showPasswordView adds it to the container and closePasswordView
     * removes it, so the same view and listeners are reused. The ten digit keys share one listener
     * that reads each key's label; confirm and delete share another.
     */
    private void initPasswordView() {
        mPasswordView = LayoutInflater.from(mContext).inflate(R.layout.view_password_pad2, null);
        mTvPassword = mPasswordView.findViewById(R.id.et_pwd);
        mFlKeyPwdStatus = mPasswordView.findViewById(R.id.fl_key_pwd_status);
        mIvPwdStatus = mPasswordView.findViewById(R.id.iv_pwd_status);
        mTvPassword.setTransformationMethod(mIvPwdStatus.isSelected() ?
                HideReturnsTransformationMethod.getInstance():PasswordTransformationMethod.getInstance());

        mPasswordView.findViewById(R.id.layout_key_i).setOnClickListener(onPasswordPadNumberClickListener);
        mPasswordView.findViewById(R.id.layout_key_ii).setOnClickListener(onPasswordPadNumberClickListener);
        mPasswordView.findViewById(R.id.layout_key_iii).setOnClickListener(onPasswordPadNumberClickListener);
        mPasswordView.findViewById(R.id.layout_key_iv).setOnClickListener(onPasswordPadNumberClickListener);
        mPasswordView.findViewById(R.id.layout_key_v).setOnClickListener(onPasswordPadNumberClickListener);
        mPasswordView.findViewById(R.id.layout_key_vi).setOnClickListener(onPasswordPadNumberClickListener);
        mPasswordView.findViewById(R.id.layout_key_vii).setOnClickListener(onPasswordPadNumberClickListener);
        mPasswordView.findViewById(R.id.layout_key_viii).setOnClickListener(onPasswordPadNumberClickListener);
        mPasswordView.findViewById(R.id.layout_key_ix).setOnClickListener(onPasswordPadNumberClickListener);
        mPasswordView.findViewById(R.id.layout_key_x).setOnClickListener(onPasswordPadNumberClickListener);
        mPasswordView.findViewById(R.id.layout_key_confirm).setOnClickListener(onPasswordPadControlClickListener);
        mPasswordView.findViewById(R.id.layout_key_delete).setOnClickListener(onPasswordPadControlClickListener);

        // The eye toggle flips between showing the digits and masking them; showPasswordView
        // resets it to masked.
        mFlKeyPwdStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIvPwdStatus.isSelected()) {
                    mIvPwdStatus.setSelected(false);
                } else {
                    mIvPwdStatus.setSelected(true);
                }
                mTvPassword.setTransformationMethod(mIvPwdStatus.isSelected() ?
                        HideReturnsTransformationMethod.getInstance():PasswordTransformationMethod.getInstance());
            }
        });
    }

    /**
     * Stops all timers, including the network-status loop, which onResume restarts.
     */
    @Override
    protected void onStop() {
        super.onStop();
        releaseHandler();
    }

    /**
     * Each resume leaves standby, closes the pad, refreshes the debug labels and restarts the
     * network-status loop.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AppUtil.hideSoftInputKeyBoard(this);
        ActivityUtil.hideNavigationBar(this);
        requestWakeLock();
        cancelStandByStatus();
        closePasswordView();
        updateTrackToggleTV();
        updateModeVersionTv();
        updateRecognizeTv();
        sendUpdateNetworkStatusUIMessage();
        updatePreview();
    }

    /**
     * The infrared preview is visible only when liveness and track logging are both on and a live
     * method is set.
     */
    private void updatePreview() {
        if (AbstractFaceConfig.sLivenessEnable && AbstractFaceConfig.sShowTrackLog &&
                GlobalVariable.sLiveMethod != 0) {
            mInfraredPreview.setVisibility(View.VISIBLE);
        } else {
            mInfraredPreview.setVisibility(View.INVISIBLE);
        }
    }

    private void sendUpdateNetworkStatusUIMessage() {
        mHandler.removeMessages(Msg.UPDATE_NETWORK_STATUS);
        mHandler.sendEmptyMessage(Msg.UPDATE_NETWORK_STATUS);
    }

    /**
     * Restarts the one-second window after which the tamper press count clears.
     */
    private void sendClearResetCountMessage() {
        mHandler.removeMessages(Msg.CLEAR_KEY_COUNT);
        mHandler.sendEmptyMessageDelayed(Msg.CLEAR_KEY_COUNT, RESET_COUNT_TIME);
    }

    @Override
    protected void onPause() {
        // Hides any recognition card before pausing, then releases the wake lock taken in
        // onResume.
        dismissRemindView();
        super.onPause();
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Timers are cleared before super.onDestroy, and EventBus is unregistered after it.
     */
    @Override
    protected void onDestroy() {
        releaseHandler();
        super.onDestroy();

        EventBusUtil.unregister(this);
    }


    /**
     * Removes every pending message and posted runnable from the four handlers, including results
     * that runOnMainThread queued.
     */
    private void releaseHandler() {
        mShowSettingIconHandle.removeCallbacksAndMessages(null);
        mResetHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        mClosePasswordViewHandle.removeCallbacksAndMessages(null);
    }

    private void updateTrackToggleTV() {
        if (AbstractFaceConfig.sShowTrackLog) {
            mTvPrompt.setVisibility(View.VISIBLE);
        } else {
            mTvPrompt.setVisibility(View.INVISIBLE);
        }
    }

    private void updateModeVersionTv() {
        // The model version shows only with track logging on and face mode 1.
        if (AbstractFaceConfig.sShowTrackLog && AbstractFaceConfig.sFaceMode == 1) {
            mTvModeVersion.setVisibility(View.VISIBLE);
            mTvModeVersion.setText("model:" + GlobalVariable.sSearchModelVersion);
        } else {
            mTvModeVersion.setVisibility(View.INVISIBLE);
        }
    }

    private  void updateRecognizeTv() {
        if (AbstractFaceConfig.sShowTrackLog) {
            mTvRecognizeTime.setVisibility(View.VISIBLE);
        } else {
            mTvRecognizeTime.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_recognize;
    }

    @Override
    protected void initInject() {
        getActivityComponent().inject(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Release: the alarm fires after DELAY_MILLI_DISMANTLE_ALARM unless a press cancels it
        // first.
        if (keyCode == 215) {  //防拆触发
            mHandler.sendEmptyMessageDelayed(Msg.DISMANTLE_ALARM, DELAY_MILLI_DISMANTLE_ALARM); //发送防拆警报抬起
            LogUtils.d(TAG, "防拆警报抬起");
            return true;
        } else if (keyCode == 213) { //防拆按下
            mHandler.removeMessages(Msg.DISMANTLE_ALARM);
            mResetCount++;
            LogUtils.d(TAG, "防拆警报摁下" + mResetCount);
            if (mResetCount >= 6) {
                showResetFactoryUI();
                mHandler.removeMessages(Msg.CLOSE_RESET_FACTORY);
                mHandler.sendEmptyMessageDelayed(Msg.CLOSE_RESET_FACTORY, DELAY_TIME_CLOSE_RESET_FACTORY);
                mResetCount = 0;
            }

            sendClearResetCountMessage();
            mPresenter.postDismantleMessage(false);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed, so it does not leave this screen; it only closes the pad
            // when the pad is open.
            if (isOpenPassword) {
                closePasswordView();
            }
            return true;
        }
        else if (keyCode == 217 || keyCode == 2001 ) {
            mPresenter.onHumanApproach();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setLockPosition(String position) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mTvLockPosition.setText(position);
            }
        });
    }

    public CardView2 getCardView() {
        return mCardView;
    }

    public FaceView getFaceView() {
        return mFaceView;
    }

    public RelativeLayout getTitleLayout() {
        return mTitleLayout;
    }

    public CameraTextureView getCameraTextureView() {
        return mPreview;
    }

    public CameraTextureView getInfraredCameraTextureView() {
        return mInfraredPreview;
    }

    /**
     * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, RecognizeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static void startActivityNeedLogin(Context context, boolean isNeedLogin) {
        Intent intent = new Intent(context, RecognizeActivity.class);
        intent.putExtra(EXTRA_IS_NEED_LOGIN, isNeedLogin);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * State is neither saved nor restored, so a recreated screen starts from its init values.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Do Nothing
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Do Nothing
    }

    /**
     * An empty message hides the status row and forgets the last message; a message equal to
     * mLastMsg is skipped.
     */
    private void setMessage(String msg, @DrawableRes int bgRes, @DrawableRes int paddingDrawableRes) {
        if (TextUtils.isEmpty(msg)) {
            mLastMsg = null;
            mLoutStatus.setVisibility(View.GONE);
        } else {
            if (msg.equals(mLastMsg)) {
                return;
            }
            Card card = new Card(msg, Card.Type.PROMPT);
            updateUI(card);
        }
    }

    /**
     * Ignored while mLastMsg equals the on-recognize reminder; otherwise shows msg with the
     * contact-staff prompt.
     */
    public void setRecognizeMessage(final String msg) {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(mLastMsg) &&
                        mLastMsg.equals(LanguageManager.getInstance().getInternationalString("KSP_REMIND_RECOGNIZE_ON_RECOGNIZE", R.string.remind_recognize_on_recognize))) {
                    return;
                }

                Card card = new Card(msg, Card.Type.PROMPT);
                String str = LanguageManager.getInstance().getInternationalString(
                        "KSP_REMIND_RECOGNIZE_CONTACT_STAFF", R.string.remind_recognize_contact_staff);
                card.setPrompt(str);
                updateUI(card);
            }
        });
    }

    /**
     * Marks a stranger by showing the not-determined error. When face mode is open, it also sends
     * a face event with no person, so the host receives subject_id 0 and an empty name.
     */
    public void setStrangeMessage() {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {

                if (isFinishing() || isDestroyed()) {
                    return;
                }
                String msg = LanguageManager.getInstance().getInternationalString("KSP_REMIND_RECOGNIZE_NOT_DETERMINED", R.string.remind_recognize_not_determined);
                Card card = new Card(msg, Card.Type.ERROR);
                updateUI(card);

                if(TsGlobal._ServerConfig_PassMode_Face.equals("1"))
                {
                    TsDataModel.UserRecognEvent userRecognObj = new TsDataModel.UserRecognEvent();
                    userRecognObj.EventType = 1;
                    userRecognObj.personBean = null;//陌生人
                    userRecognObj.Temperature = _Current_Temperature;
                    TS_Check_Right(userRecognObj);
                }

            }
        });
    }

    public void preventStrikeAlarm(boolean flag) {
        if (flag) {
            String msg = LanguageManager.getInstance().getInternationalString("KSP_PREVENT_ALARM", R.string.prevent_alarm);
            Card card = new Card(msg, Card.Type.ERROR);
            updateUI(card, true);
        } else {
            mResetHandler.sendEmptyMessage(Msg.RESET_UI);
        }
    }

    /**
     * Shows the success card, then decides whether to ask the host. With no address configured or
     * no heartbeat success, it shows the pass toast, opens the door and lights green directly.
     * Otherwise it sends a face event to TS_Check_Right. Exceptions are caught and only printed.
     */
    public void setAuthentication(final PersonBean personBean, final String successMsg) {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {

                if (isDestroyed() || isFinishing()) {
                    return;
                }

                try {
                    String PersonName = personBean.getName();
                    if(TsGlobal._UserName_AddHide.equals("1"))
                    {
                        if(PersonName!=null && !PersonName.equals("") )
                        {
                            // Masking keeps the first character, so 'ABC' shows as 'A**'.
                            char[] chars = PersonName.toCharArray();
                            for (int i = 1; i < chars.length; i++) {
                                chars[i] = '*';
                            }
                            PersonName = String.valueOf(chars) ;
                        }
                    }

                    String msg = LanguageManager.getInstance().getInternationalString("KSP_RECOGNIZE_SUCCESS_DEFAULT", R.string.recognize_success_default);
                    // The masked name goes into the message only when the real name is non-empty;
                    // otherwise the default success text is shown.
                    if (personBean != null && !TextUtils.isEmpty(personBean.getName())) {
                        msg = String.format(LanguageManager.getInstance().getInternationalString("KSP_RECOGNIZE_SUCCESS", R.string.recognize_success), PersonName) ;
                    }

                    Card card;
                    if (AbstractFaceConfig.sShowIcon) {
                        card = new Card(msg, Card.Type.PROMPT, Card.Size.LARGE);
                        card.setBitmap(personBean.getBitmap());
                    } else {
                        card = new Card(msg, Card.Type.PROMPT, Card.Size.LARGE);
                    }
                    updateUI(card);


                    if(TsGlobal._TsSystemAddr.equals("")) //尚未配置鉴权系统地址，则直接开门
                    {
                        if(TsGlobal._IS_DEBUG)
                        {
                            MainAct.Show_Debug_Msg("鉴权未配置，直接开门");
                        }

                        TsToastUtil.ts_toast("请通行",1);//显示提示
                        mPresenter.openDoorTS();// 开高低电平
                        mPresenter.openGreenLightTS();// 信号灯亮绿灯
                        return;
                    }

                    if(_Heartbeat_TsHost_State == false)
                    {
                        if(TsGlobal._IS_DEBUG)
                        {
                            MainAct.Show_Debug_Msg("连接鉴权主机失败，直接开门");
                        }

                        TsToastUtil.ts_toast("请通行",1);//显示提示
                        mPresenter.openDoorTS();// 开高低电平
                        mPresenter.openGreenLightTS();// 信号灯亮绿灯
                        return;
                    }

                    TsDataModel.UserRecognEvent userRecognObj = new TsDataModel.UserRecognEvent();
                    userRecognObj.EventType = 1;
                    userRecognObj.personBean = personBean;
                    userRecognObj.Temperature = _Current_Temperature;
                    TS_Check_Right(userRecognObj);//调用鉴权
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Yellow warning card with the name appended after a full-width comma; there is no host check
     * or door action.
     */
    public void setYellowAuthentication(final PersonBean personBean, final String successMsg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {

                if (isDestroyed() || isFinishing()) {
                    return;
                }

                try {
                    String msg = LanguageManager.getInstance().getInternationalString(
                            "KSP_RECOGNIZE_YELLOW_WARNING", R.string.recognize_yellow_warning);
                    if (personBean != null && !TextUtils.isEmpty(personBean.getName())) {
                        msg += "，" + personBean.getName();
                    }
                    Card card = new Card(msg, Card.Type.YELLOW, Card.Size.LARGE);
                    card.setBitmap(personBean.getBitmap());
                    updateUI(card);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void setAttack() {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String msg = LanguageManager.getInstance().getInternationalString(
                        "KSP_RECOGNIZE_ATTACK", R.string.recognize_attack);
                Card card = new Card(msg, Card.Type.ERROR);
                updateUI(card);
            }
        });
    }

    public void setErrorMsg(final String msg) {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Card card = new Card(msg, Card.Type.ERROR);
                updateUI(card);
            }
        });
    }

    public void updateUI(Card card) {
        updateUI(card, false);
    }

    /**
     * Cards are dropped while the pad is open. Each card type sets a FaceView warning level
     * (PROMPT 1, YELLOW 2, ERROR 3) and the matching title background.
     */
    public void updateUI(Card card, boolean alwaysOnStageFlag) {
        if (!isOpenPassword) {
            mCardView.show(card);
            switch (card.getType()) {
                case PROMPT:
                    mFaceView.setWarning(1);
                    mTitleLayout.setBackgroundResource(R.drawable.bg_title_prompt);
                    break;
                case YELLOW:
                    mFaceView.setWarning(2);
                    mTitleLayout.setBackgroundResource(R.drawable.bg_title_yellow);
                    break;
                case ERROR:
                    mFaceView.setWarning(3);
                    mTitleLayout.setBackgroundResource(R.drawable.bg_title_error);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Avatar updates are skipped while the pad is open; prompt avatars are also skipped when icons
     * are turned off.
     */
    public void onGetPromptAvatarUrl(final String url, final Drawable drawable) {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isOpenPassword && AbstractFaceConfig.sShowIcon) {
                    mCardView.setPromptAvatar(url, drawable);
                }
            }
        });
    }

    public void onGetYellowAvatarUrl(final String url, final Drawable drawable) {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isOpenPassword) {
                    mCardView.setYellowAvatar(url, drawable);
                }
            }
        });
    }

    /**
     * With track logging on, type 0 updates the prompt line and type 1 the recognize-time line.
     * With it off, both lines are hidden whatever the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecognizeMessageEvent(RecognizeMessageEvent event) {
        if (AbstractFaceConfig.sShowTrackLog) {
            switch (event.getMsgType()) {
                case 0:
                    mTvPrompt.setText(event.getMsg());
                    mTvPrompt.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    mTvRecognizeTime.setText(event.getMsg());
                    mTvRecognizeTime.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            mTvPrompt.setVisibility(View.GONE);
            mTvRecognizeTime.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the preview shows the icons for two seconds, or keeps them up while the pad is open;
     * the back button closes the pad.
     */
    @OnClick({R.id.btn_back, R.id.ct_preview})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ct_preview:
                if (!isOpenPassword) {
                    showIvPasswordDelayed(SHOW_MESSAGE_TIME);
                } else {
                    showIvPassword(true);
                }
                break;
            case R.id.btn_back:
                closePasswordView();
                break;
            default:
                break;
        }
    }

    /**
     * When neither standby nor the preview is visible, as after handleCameraOpenFailedView, any
     * touch-down reveals the icons just as tapping the preview does. The event is passed on in
     * every case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mStandByRL.getVisibility() != View.VISIBLE &&
                mPreview.getVisibility() != View.VISIBLE) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (!isOpenPassword) {
                    showIvPasswordDelayed(SHOW_MESSAGE_TIME);
                } else {
                    showIvPassword(true);
                }
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * true shows the settings icon alone and cancels the auto-hide. false hides both icons, shows
     * the network icon in face mode 1 and refreshes it.
     */
    private void showIvPassword(boolean isShow) {
        if (isShow) {
            mShowSettingIconHandle.removeMessages(0);
            mNetWorkStatusIv.setVisibility(View.GONE);
            mIvPassword.setVisibility(View.VISIBLE);
            mIvPwdOpenDoor.setVisibility(View.GONE);
        } else {
            mIvPassword.setVisibility(View.GONE);
            mIvPwdOpenDoor.setVisibility(View.GONE);
            if (AbstractFaceConfig.sFaceMode == 1) {
                mNetWorkStatusIv.setVisibility(View.VISIBLE);
            }
            updateNetworkStatusUI();
        }
    }

    private void updateNetworkStatusUI() {
        mNetWorkStatusIv.setImageResource(GlobalVariable.sNetworkStatus ?
                R.drawable.ic_network_status_connect : R.drawable.ic_network_status_disconnect);
    }

    /**
     * Shows the settings and password-door icons and schedules showIvPassword(false) after
     * delayTime; repeated taps restart the delay.
     */
    private void showIvPasswordDelayed(int delayTime) {
        mIvPassword.setVisibility(View.VISIBLE);
        mIvPwdOpenDoor.setVisibility(View.VISIBLE);
        mNetWorkStatusIv.setVisibility(View.GONE);
        mShowSettingIconHandle.removeMessages(0);
        mShowSettingIconHandle.sendEmptyMessageDelayed(0, delayTime);
    }

    @OnClick(R.id.iv_password)
    public void onPasswordViewClicked() {
        if (isOpenPassword) {
            closePasswordView();
        } else {
            showPasswordView();
        }
    }

    /**
     * Opens the pad in door-password mode, so confirm checks sOpenDoorPwd, and shows the prompt in
     * the lock-position label.
     */
    @OnClick(R.id.iv_password_open_door)
    public void onPwdOpenDoorViewClicked() {
        isClickPwdOpenDoorView = true;
        showPasswordView();
        String msg = LanguageManager.getInstance().getInternationalString(
                "KSP_USE_PASSWORD_OPEN_DOOR", R.string.use_password_open_door);
        mTvLockPosition.setText(msg);
    }

    /**
     * Face frames are cleared while the pad is open.
     */
    public void drawFaceFrame(final FacePassFace[] faces) {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isOpenPassword) {
                    mFaceView.setFaceList(faces);
                } else {
                    mFaceView.setFaceList(null);
                }
            }
        });
    }

    public void setTime(final String time) {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mTimeView != null) {
                    mTimeView.setText(time);
                }
            }
        });
    }

    public boolean isOpenPassword() {
        return isOpenPassword;
    }

    /**
     * Fires PASSWORD_CLOSE_TIME after the last pad activity and closes the pad.
     */
    private Handler mClosePasswordViewHandle = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            closePasswordView();
            return true;
        }
    });

    /**
     * Hides the icons again after a reveal.
     */
    private Handler mShowSettingIconHandle = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            showIvPassword(false);
            return true;
        }
    });

    /**
     * Sets the pad state, swaps the icon to an arrow, clears the typed digits, relabels confirm in
     * the current language, attaches the shared pad view and masks input, then starts the
     * ten-second close timer. The pad view must be detached first, as closePasswordView does,
     * because a view with a parent cannot be added again.
     */
    public void showPasswordView() {
        isOpenPassword = true;
        mIvPassword.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow));
        showIvPassword(true);
        mIvPwdOpenDoor.setVisibility(View.GONE);
        showNormalityView();
        mPresenter.onClickPassword();
        mLoutPasswordBack.setVisibility(View.VISIBLE);

        mPassword = "";
        mTvPassword.setText("");

        if(mPasswordView != null) {
            TextView confirmView = mPasswordView.findViewById(R.id.tv_key_confirm);
            if(confirmView != null){
                confirmView.setText(LanguageManager.getInstance().getInternationalString("KSP_KEY_CONFIRM", R.string.key_confirm));
            }
        }

        mLoutPasswordContainer.addView(mPasswordView);


        if (mIvPwdStatus != null && mTvPassword != null) {
            mIvPwdStatus.setSelected(false);
            mTvPassword.setTransformationMethod(mIvPwdStatus.isSelected() ?
                    HideReturnsTransformationMethod.getInstance():PasswordTransformationMethod.getInstance());
        }

        mClosePasswordViewHandle.removeMessages(0);
        mClosePasswordViewHandle.sendEmptyMessageDelayed(0, PASSWORD_CLOSE_TIME);

        dismissRemindView();
    }

    /**
     * Posted through runOnMainThread, so any thread can call it. It restores the icons, clears the
     * typed digits, tells the presenter the pad closed and recognition can resume, and detaches
     * the pad so it can be added again.
     */
    public void closePasswordView() {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                isOpenPassword = false;
                isClickPwdOpenDoorView = false;
                mIvPwdOpenDoor.setVisibility(View.VISIBLE);
                mIvPassword.setImageResource(R.mipmap.icon_set);
                showIvPassword(false);
                mLoutPasswordBack.setVisibility(View.GONE);
                mPresenter.closePasswordView();
                mPassword = "";
                mTvPassword.setText("");
                mPresenter.onContinueRecognize();
                mLoutPasswordContainer.removeAllViews();
            }
        });

    }

    public void showNormalityView() {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {

                setMessage(null, 0, 0);
                mLayoutIcon.removeAllViews();
            }
        });
    }

    private DebouncingOnClickListener onPasswordPadNumberClickListener = new DebouncingOnClickListener() {

        @Override
        public void onNoDoubleClick(View view) {
            mClosePasswordViewHandle.removeMessages(0);
            mClosePasswordViewHandle.sendEmptyMessageDelayed(0, PASSWORD_CLOSE_TIME);

            // Limit of 12 digits: the 13th key press shows the max-length toast and is dropped.
            if (!TextUtils.isEmpty(mPassword) && mPassword.length() >= 12) {
                ToastUtil.shortShow(LanguageManager.getInstance().getInternationalString("KSP_KEY_PASSWORD_MAX_LENGTH", R.string.key_password_max_length) + "12");
                return;
            }

            // Each key is a LinearLayout whose first child is the TextView holding its digit.
            mPassword = mPassword + ((TextView) ((LinearLayout) view).getChildAt(0)).getText();
            mTvPassword.setText(mPassword);
        }
    };

    private DebouncingOnClickListener onPasswordPadControlClickListener = new DebouncingOnClickListener() {

        @Override
        public void onNoDoubleClick(View view) {
            mClosePasswordViewHandle.removeMessages(0);
            mClosePasswordViewHandle.sendEmptyMessageDelayed(0, PASSWORD_CLOSE_TIME);

            switch (view.getId()) {
                case R.id.layout_key_delete:
                    if (TextUtils.isEmpty(mPassword)) {
                        return;
                    }

                    // Example: '1234' becomes '123', and the display is cut to the same three
                    // characters.
                    mPassword = mPassword.substring(0, mPassword.length() - 1);
                    mTvPassword.setText(mTvPassword.getText().toString().substring(0, mPassword.length()));
                    break;
                case R.id.layout_key_confirm:
                    // In settings mode, the typed code is compared with the engineer password and
                    // two fixed maintenance codes. In door mode, only sOpenDoorPwd matches. Any
                    // mismatch ends at the password-error toast.
                    if (!isClickPwdOpenDoorView) {
                        if (mPassword.equals(GlobalVariable.sEngineerPwd)) {
                            EngineerActivity.startActivity(mContext);
                            mPassword = null;
                            mTvPassword.setText("");
                            mLoutPasswordContainer.removeAllViews();
                            return;
                        } else if ("7848254277".equals(mPassword)) {
                            DoorApplication.getInstance().exitApp();
                            return;
                        } else if ("7788".equals(mPassword)) {
                            FileUtils.saveLog();
                            String msg = LanguageManager.getInstance().getInternationalString("KSP_LOG_INFO", R.string.log_info);
                            ToastUtil.show(msg);
                            return;
                        }
                    } else if (GlobalVariable.sOpenDoorPwd.equals(mPassword)) {
                        // A correct door password opens the door, reports the password opening and
                        // closes the pad.
                        mPresenter.openDoorTS();
                        mPresenter.pwdOpenDoor();
                        closePasswordView();
                        return;
                    }

                    String msg = LanguageManager.getInstance().getInternationalString("KSP_KEY_PASSWORD_ERROR", R.string.key_password_error);
                    ToastUtil.show(msg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hides the recognition card, resets the title to the prompt background and clears the face
     * frame, all on the main thread.
     */
    public void dismissRemindView() {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mCardView != null) {
                    mCardView.setVisibility(View.GONE);
                }
                if (mTitleLayout != null) {
                    mTitleLayout.setBackgroundResource(R.drawable.bg_title_prompt);
                }
                if (mFaceView != null) {
                    mFaceView.reset();
                }
            }
        });
    }

    /**
     * Runs the action inline on the main thread, or posts it to mHandler from other threads. The
     * action is dropped when the activity is finishing or destroyed. releaseHandler removes posted
     * actions, so work queued just before onStop does not run.
     */
    private void runOnMainThread(Runnable action) {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mHandler.post(action);
        } else {
            action.run();
        }
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a finished activity alive. Any
     * message dismisses the card, resets the face frame and restores the prompt title.
     */
    static class ResetUIHandler extends Handler {
        private WeakReference<RecognizeActivity> mViewWeakReference;

        private ResetUIHandler(RecognizeActivity activity) {
            this.mViewWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecognizeActivity activity = mViewWeakReference.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                CardView2 cardView = activity.getCardView();
                cardView.dismiss();
                FaceView faceView = activity.getFaceView();
                faceView.reset();
                RelativeLayout titleLayout = activity.getTitleLayout();
                titleLayout.setBackgroundResource(R.drawable.bg_title_prompt);
            }
        }
    }

    /**
     * Re-applies the debug-related visibility settings on the main thread.
     */
    public void updateDebugInfo() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: ");
                updateModeVersionTv();
                updatePreview();
                updateRecognizeTv();
                updateTrackToggleTV();

            }
        });

    }

    /**
     * Shows the standby screen with the saved lock position, or the unknown-location text if none
     * is saved. The text size is 56 when InputUtil says the text needs a smaller size, else 60. It
     * also hides the preview and any card, and closes the reset prompt.
     */
    public void openStandByStatus() {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String msg = LanguageManager.getInstance().getInternationalString(
                        "KSP_SETTING_UNKNOWN_LOCATION", R.string.setting_unknown_location);
                String lockPosition = DoorApplication.getAppComponent().sharedPreferences()
                        .getStringValue("setting_lock_position", msg);
                if (InputUtil.isNeedToChangeTextSize(lockPosition)) {
                    mLocationTv.setTextSize(56);
                } else {
                    mLocationTv.setTextSize(60);
                }
                mLocationTv.setText(lockPosition);
                mStandByRL.setVisibility(View.VISIBLE);
                mTvClickToRecognize.setText(LanguageManager.getInstance().getInternationalString(
                        "KSP_TEXT_CLICK_TO_RECOGNIZE", R.string.text_click_to_recognize));
                mPreview.setVisibility(View.INVISIBLE);
                dismissRemindView();
                cancelResetFactoryUI();
            }
        });

    }

    /**
     * Leaves standby by showing the preview and hiding the standby layer.
     */
    public void cancelStandByStatus() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mPreview.setVisibility(View.VISIBLE);
                mStandByRL.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Camera failure state: neither standby nor preview is visible, which is the state in which
     * dispatchTouchEvent reveals the icons.
     */
    public void handleCameraOpenFailedView() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mStandByRL.setVisibility(View.GONE);
                mPreview.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Standby means the standby layer is visible and the preview is not.
     */
    public boolean isOnStandby() {
        return mStandByRL.getVisibility() == View.VISIBLE &&
                mPreview.getVisibility() != View.VISIBLE;
    }

    public void cancelResetFactoryUI() {
        mRLResetFactory.setVisibility(View.GONE);
    }

    public void showResetFactoryUI() {
        mRLResetFactory.setVisibility(View.VISIBLE);
        final LanguageManager languageManager = LanguageManager.getInstance();
        mTVResetFactoryCancel.setText(languageManager.
                getInternationalString("KSP_CANCEL", R.string.cancel));
        mTVResetFactorySure.setText(languageManager.
                getInternationalString("KSP_KEY_CONFIRM", R.string.key_confirm));
        mTvResetFactoryText.setText(languageManager.
                getInternationalString("KSP_TEXT_RESET_FACTORY", R.string.text_reset_factory));
    }

    @OnClick(R.id.tv_reset_cancel)
    public void resetCancelBtnClick() {
        cancelResetFactoryUI();
    }

    @OnClick(R.id.tv_reset_sure)
    public void resetSureBtnClick() {
        // Confirming the prompt asks the presenter to restore factory settings.
        mPresenter.restoreFactorySettings();
    }

    public void showModeVersionNotMatchUI() {
        mTvModeVersionNotMatch.setText(LanguageManager.getInstance().
                getInternationalString("KSP_TEXT_MODEL_NOT_MATCH", R.string.text_model_not_match));
        mTvModeVersionNotMatch.setVisibility(View.VISIBLE);
    }

    public void hideModeVersionNotMatchUI() {
        mTvModeVersionNotMatch.setVisibility(View.GONE);
    }

    /**
     * modeVersion 1 shows the mismatch text and 0 hides it; other values change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeVersionInfo(ModeVersionNotMatchEvent event) {
        switch (event.modeVersion) {
            case 1:
                showModeVersionNotMatchUI();
                break;
            case 0:
                hideModeVersionNotMatchUI();
                break;
        }
    }
}
