/*
 * Wraps a native face-recognition handle in Java checks. Static methods handle authorization and
 * one-time SDK setup, and the constructor then creates the handle that each instance method passes
 * to FacePassNative or FacePassGroupManageNative. Frames go in through feedFrame or feedFrameIR.
 * The message bytes they return go to recognize, decodeResponse or getAgeGender, and IRfilter
 * narrows a detection result using an infrared image. Group and face-library calls manage local
 * groups, face tokens and features, and an optional background thread posts sync requests to a
 * server and applies the replies. After release zeroes the handle, most methods log and return
 * null, false or nothing, while addFace and extractFeature throw.
 */
package megvii.facepass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import megvii.facepass.auth.FacePassAuth;
import megvii.facepass.types.FacePassAddFaceDetectionResult;
import megvii.facepass.types.FacePassAddFaceResult;
import megvii.facepass.types.FacePassAgeGenderResult;
import megvii.facepass.types.FacePassCompareResult;
import megvii.facepass.types.FacePassConfig;
import megvii.facepass.types.FacePassDetectionResult;
import megvii.facepass.types.FacePassExtractFeatureResult;
import megvii.facepass.types.FacePassFace;
import megvii.facepass.types.FacePassFeatureAppendInfo;
import megvii.facepass.types.FacePassImage;
import megvii.facepass.types.FacePassRecognitionResult;
import megvii.facepass.types.FacePassSyncResult;

/**
 * 提供算法能力
 */
public class FacePassHandler {

	private final static String DEBUG_TAG = "FacePassHandler";
	/**
	 * Set once enableAutoSync has started a sync thread, so later enable calls only update the
	 * flag and interval. disableAutoSync clears it.
	 */
	private volatile boolean enableAutoSyncSent = false;
	/**
	 * Read by the sync thread on each pass; once it is false, the loop exits at its next check.
	 */
	private volatile boolean enableAutoSyncFlag = false;
	/**
	 * Sleep time between sync passes in milliseconds. The running thread reads it fresh before
	 * each sleep, so a later enableAutoSync call changes the pace without starting a new thread.
	 */
	private volatile long intervalMSec;
	/**
	 * Zero means there is no live native handle, either because construction produced none or
	 * because release ran. Nearly every method tests this before calling native code.
	 */
	private volatile long nativeHandle;
	/**
	 * The current sync thread. A thread whose own reference no longer matches this field exits,
	 * which retires old threads after a disable or re-enable.
	 */
	private volatile Thread autoSyncThread;
	/**
	 * Shared by all handlers in the process; only a successful initSDK sets it, and nothing here
	 * clears it.
	 */
	private static boolean isInitialized = false;

	/**
	 * True only when both authorization and initSDK have succeeded; the constructor refuses to
	 * build a handler otherwise.
	 */
	public static boolean isAvailable() {
		return FacePassAuth.getAuthStatus() && isInitialized;
	}

	public static String getVersion() { return FacePassNative.getVersion(); }

	public static boolean isAuthorized() { return FacePassAuth.getAuthStatus(); }

	/**
	 * Same as the four-argument form with ifHaveSdcard set to true.
	 */
	public static void getAuth(final String authMeIP , final String apiKey , final String apiSecret) {
		getAuth(authMeIP, apiKey, apiSecret, true);
	}

	/**
	 * Returns at once if already authorized. Otherwise the outcome goes to a callback that only
	 * logs it, so callers learn the result through isAuthorized or isAvailable.
	 */
	public static void getAuth(final String authMeIP , final String apiKey , final String apiSecret, final boolean ifHaveSdcard) {
		if (FacePassAuth.getAuthStatus()) {
			Log.d(DEBUG_TAG, "already authorized");
			return;
		}
		FacePassAuth.getAuth(authMeIP, apiKey, apiSecret, new FacePassAuth.GetAuthResultCallback() {
			@Override
			public void onGetAuthResult(boolean result) {
				if (result) {
					Log.d(DEBUG_TAG, "auth success");
				} else {
					Log.e(DEBUG_TAG, "auth request fail");
				}
			}
		}, ifHaveSdcard);
	}

	public static void initSDK(Context context) {
		// After a failed native init the flag stays false, so a later call tries again; after
		// success, further calls do nothing.
		if (!isInitialized) {
			if (FacePassNative.initSDK()) {
				Log.d(DEBUG_TAG, "init sdk success");
				isInitialized = true;
			} else {
				Log.e(DEBUG_TAG, "init sdk failed!");
			}
		}
	}

	/**
	 * 创建处理对象
	 *
	 * @section Remarks        调用之前需要获取授权
	 */
	public FacePassHandler(FacePassConfig config) throws FacePassException {
		// Config validity is checked before SDK state, so a bad config reports Invalid Params even
		// when the SDK is not ready.
		if (config == null || config.isInvalidParams()){
			throw new FacePassException("Invalid Params !");
		}
		if(!isAvailable()){
			throw new FacePassException("SDK is not ready");
		}
		if(FacePassAuth.getAuthStatus() == false){
			throw new FacePassException("need auth");
		}
		// If native creation yields zero, the instance methods behave exactly as they do after
		// release.
		nativeHandle = FacePassNative.initHandle(config);
	}

	/**
	 * A null image throws, but a missing handle only logs and returns null, so callers must check
	 * for null as well as catch.
	 */
	public FacePassDetectionResult feedFrame(FacePassImage image) throws FacePassException {
		if (image == null) {
			throw new FacePassException("input image is null!");
		}
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return null;
		}
		return FacePassNative.feedFrame(nativeHandle, image);
	}

	/**
	 * Same rules as feedFrame, except that both the colour frame and the infrared frame must be
	 * non-null.
	 */
	public FacePassDetectionResult feedFrameIR(FacePassImage image, FacePassImage imageIR) throws FacePassException {
		if (image == null || imageIR == null) {
			throw new FacePassException("input image is null!");
		}
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "need authorization!");
			return null;
		}
		return FacePassNative.feedFrameIR(nativeHandle, image, imageIR);
	}

	/**
	 * Runs the native infrared check on the message of an earlier detection result, then rebuilds
	 * the output around the caller's data. The caller's face objects are flagged in place and
	 * returned, so faces that failed the check stay in the list with ifIRPassed false.
	 */
	public FacePassDetectionResult IRfilter(FacePassImage IRImage, FacePassDetectionResult faceResult) throws FacePassException {
		if (IRImage == null) {
			throw new FacePassException("input image is null!");
		}
		if (faceResult == null) {
			throw new FacePassException("input result is null!");
		}
		if (faceResult.message == null) {
			throw new FacePassException("input result message is null!");
		}
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "need authorization!");
			return null;
		}
		FacePassDetectionResult result_new = FacePassNative.IRfilter(nativeHandle, IRImage, faceResult.message);

		Log.d("CPP", "result_new.noIRRect = " + result_new.noIRRect);
		// Images are matched by trackId; a slot stays null when no original image has that
		// trackId. Example: the native result keeps trackIds 7 and 9, and the originals hold
		// images for 7, 9 and 12, so images gets those of 7 and 9 in native order.
		result_new.images = new FacePassImage[result_new.faceList.length];
		// 附加上了原始的images
		for (int i = 0; i < result_new.faceList.length; i++) {
			for (int j = 0; j < faceResult.images.length; j++) {
				if (result_new.faceList[i].trackId == faceResult.images[j].trackId) {
					result_new.images[i] = faceResult.images[j];
					break;
				}
			}
		}

		// 标记原始人脸是否通过红外过滤
		FacePassFace[] testfacelist = faceResult.faceList;
		// Each original face is first reset to false, so a flag from an earlier call cannot
		// survive; a trackId match then sets it true. Example: originals 7, 9 and 12 with native 7
		// and 9 give flags true, true, false.
		for (int j = 0; j < testfacelist.length; j++) {
			testfacelist[j].ifIRPassed = false;
			for (int i = 0; i < result_new.faceList.length; i++) {
				if (result_new.faceList[i].trackId == testfacelist[j].trackId) {
					testfacelist[j].ifIRPassed = true;
					break;
				}
			}
		}
		// The native face list is replaced by the full original list, so afterwards faceList and
		// images can differ in length and order.
		result_new.faceList = testfacelist;

		return  result_new;
	}

	// 红外过滤测试接口
	public FacePassDetectionResult testIRfilter(FacePassImage RGBImage, FacePassImage IRImage, int loopNum) throws FacePassException {
		if (RGBImage == null) {
			throw new FacePassException("input image is null!");
		}
		if (IRImage == null) {
			throw new FacePassException("input message is null!");
		}
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "need authorization!");
			return null;
		}
		FacePassDetectionResult result = null;
		for (int i = 0; i < loopNum; i++) {
			result = null;
			try {
				result = feedFrame(RGBImage);
			} catch (FacePassException e) {
				e.printStackTrace();
			}

			// An empty message means nothing was detected to filter, so the next attempt runs.
			if (result == null || result.message.length == 0) {  // 检测结果为空or无检测结果，则继续下一次
				continue;
			}
			try {
				FacePassDetectionResult IRresult = IRfilter(IRImage, result);
				// The first usable detection ends the loop, whether filtering returns a result or
				// throws.
				return IRresult;
			} catch (FacePassException e) {

				e.printStackTrace();
				Log.e(DEBUG_TAG, "FacePassException failed!");
				return null;
			}

		}

		Log.e(DEBUG_TAG, "no recog request!");
		return null;
	}

	/**
	 * 送入一张要注册的图片，返回人脸检测的结果
	 */
	public FacePassAddFaceDetectionResult addFaceDetect(FacePassImage image) throws FacePassException {
		if (image == null) {
			throw new FacePassException("input image is null");
		}
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return null;
		}
		return FacePassNative.addFaceDetect(nativeHandle, image);
	}

	/**
	 * 接收结果
	 */
	public FacePassRecognitionResult[] decodeResponse(byte[] message) throws FacePassException {
		if (message == null) {
			throw new FacePassException("input message is null!");
		}
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return null;
		}
		return FacePassNative.decodeResponse(nativeHandle, message);
	}

	/**
	 * 设置配置项
	 */
	public boolean setConfig(FacePassConfig config) throws FacePassException {
		// Only the thresholds are validated here, not the constructor's full isInvalidParams
		// check. The exception text says null even when the thresholds are what failed.
		if (config == null || config.isInvalidThresholdParams()) {
			throw new FacePassException("config is null!");
		}
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return false;
		}
		return FacePassNative.setConfig(nativeHandle, config);
	}

	/**
	 * 设置加人时的配置
	 */
	public boolean setAddFaceConfig(FacePassConfig config) throws FacePassException {
		// Same threshold validation as setConfig, applied to the separate configuration used when
		// adding faces.
		if (config == null || config.isInvalidThresholdParams()) {
			throw new FacePassException("config is null!");
		}
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "need authorization!");
			return false;
		}
		return FacePassNative.setAddFaceConfig(nativeHandle, config);
	}

	/**
	 * 重置处理状态
	 */
	public void reset() {
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return;
		}
		FacePassNative.reset(nativeHandle);
	}

	/**
	 * 获取配置项
	 */
	public FacePassConfig getConfig() {
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return null;
		}
		return FacePassNative.getConfig(nativeHandle);
	}

	/**
	 * 获取人脸注册相关配置
	 */
	public FacePassConfig getAddFaceConfig() {
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "need authorization!");
			return null;
		}
		return FacePassNative.getAddFaceConfig(nativeHandle);
	}

	/**
	 * 释放内存
	 */
	public synchronized void release() {
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return;
		}
		FacePassNative.release(nativeHandle);
		// Zeroing the handle turns every later call into a logged no-op or a throw, instead of a
		// native call with the old value.
		nativeHandle = 0;
	}

	/**
	 * groupName is passed through unchecked; only a null message throws.
	 */
	public FacePassRecognitionResult[] recognize(String groupName, byte[] message) throws FacePassException {
		if (message == null) {
			throw new FacePassException("input message is null!");
		}
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return null;
		}
		return FacePassNative.recognize(nativeHandle, groupName, message);
	}

	/**
	 * group_name  a-zA-Z0-9_- 的组合，长度为4到16个字符
	 */
	public boolean createLocalGroup(String groupName) throws FacePassException {
		if (TextUtils.isEmpty(groupName)) {
			throw new FacePassException("group name is null");
		}
		// matches() must cover the whole name, so "abc" (3 characters) and "team one" (contains a
		// space) throw, while "team_01" passes.
		String regex = "^[a-zA-Z0-9_-]{4,16}";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(groupName);
		if (!matcher.matches()) {
			throw new FacePassException("group name format invalid");
		}
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return false;
		}
		return FacePassGroupManageNative.createLocalGroup(nativeHandle, groupName);
	}

	/**
	 * Only emptiness is checked here, not the format that createLocalGroup enforces.
	 */
	public boolean deleteLocalGroup(String groupName) throws FacePassException {
		if (TextUtils.isEmpty(groupName)) {
			throw new FacePassException("group name is null");
		}
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return false;
		}
		return FacePassGroupManageNative.deleteLocalGroup(nativeHandle, groupName);
	}

	public String[] getLocalGroups() {
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return null;
		}
		return FacePassGroupManageNative.getLocalGroups(nativeHandle);
	}

	public String getSyncRequestData() {
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return null;
		}
		return FacePassGroupManageNative.getSyncRequestData(nativeHandle);
	}

	public FacePassSyncResult handleSyncResultData(byte[] syncResultData) throws FacePassException {
		if (syncResultData == null) {
			throw new FacePassException("input is null");
		}
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return null;
		}
		return FacePassGroupManageNative.handleSyncResultData(nativeHandle, syncResultData);
	}

	/**
	 * Acts only when timeOutSec is zero and intervalSec is positive; other values are ignored
	 * without any log. The first qualifying call starts the thread, and later calls only update
	 * the flag and interval. For example, intervalSec 30 becomes intervalMSec 30000, which the
	 * running thread uses after its current sleep. The IP of later calls has no effect until
	 * disableAutoSync allows a new thread.
	 */
	public void enableAutoSync(int timeOutSec, int intervalSec, String IP) {
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return;
		}
		if(timeOutSec == 0) {
			if (intervalSec > 0) {
				enableAutoSyncFlag = true;
				// Widening to long before multiplying keeps large intervals from overflowing; for
				// example, 3,000,000 seconds would exceed the int range once converted to
				// milliseconds.
				intervalMSec = ((long) intervalSec) * 1000;
				if (!enableAutoSyncSent) {
					enableAutoSyncThread(IP);
					enableAutoSyncSent = true;
				}

			}
		}
	}


	private void enableAutoSyncThread(final String IP){
		Thread thread = new Thread(){
			@Override
			public void run(){
				while(true){
					// Stops when auto-sync is disabled or a newer thread has replaced this one, so
					// stale threads end at their next pass.
					if(enableAutoSyncFlag == false || autoSyncThread != this){
						break;
					}
					if(nativeHandle == 0){
						break;
					}
					if(!FacePassAuth.getAuthStatus()){
						break;
					}
					String request;
					// The handle is re-checked under the handler lock, so release, which takes the
					// same lock, cannot zero it between the check and the native call.
					synchronized (FacePassHandler.this) {
						if (nativeHandle == 0) {
							break;
						}
						request = FacePassGroupManageNative.getSyncRequestData(nativeHandle);
					}
					// The HTTP call runs outside the lock, so a slow server does not hold up
					// release. The body goes to port 8080 on the given host.
					String result = FacePassHttpConnection.httpConnection("http://" + IP + ":8080/api/service/sync/v1", request, "POST");
					// errorRet marks any URL, transport or status failure; only a real reply body
					// reaches handleSyncResultData.
					if(!FacePassHttpConnection.errorRet.equals(result)){
						try {
							synchronized (FacePassHandler.this) {
								// The reply text is converted to bytes with the platform default
								// charset.
								handleSyncResultData(result.getBytes());
							}
						} catch (FacePassException e) {
							e.printStackTrace();
						}
					} else{
						Log.e(DEBUG_TAG, "sync group fail");
					}
					Log.i(DEBUG_TAG, "request sync group");
					try {
						// An interrupt is only logged and the loop carries on, so stopping depends
						// on the flag and thread-reference checks.
						Thread.sleep(intervalMSec);
					} catch (InterruptedException e) {
						Log.e(DEBUG_TAG,e.toString());
					}
				}
			}
		};
		autoSyncThread = thread;
		thread.start();
	}

	/**
	 * Nothing is interrupted: the running thread finishes its current request and sleep before it
	 * sees the cleared flag. Clearing enableAutoSyncSent lets the next enableAutoSync start a
	 * fresh thread.
	 */
	public void disableAutoSync(){
		enableAutoSyncFlag = false;
		autoSyncThread = null;
		enableAutoSyncSent = false;
	}

	/**
	 *  @param faceImage
	 *            人脸图片
	 * */
	public FacePassAddFaceResult addFace(Bitmap faceImage) throws FacePassException
	{
		// Unlike most methods here, a zero handle throws rather than returning a default.
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			throw new FacePassException("nativeHandle is null!");
		}
		if (faceImage == null){
			throw new FacePassException("faceImage is null !");
		}
		int width = faceImage.getWidth();
		int height = faceImage.getHeight();
		// Images smaller than 50 pixels on either side are rejected before any pixels are copied.
		if (width<50 || height<50){
			throw new FacePassException("invalid image resolution ,image is too small!");
		}
		Log.i(DEBUG_TAG," image width = "+width+ " height="+height);
		// Pixels are copied row by row as packed ARGB ints, with the stride equal to the width;
		// for example, 640x480 gives 307,200 ints.
		int[] pixels = new int[width * height];
		faceImage.getPixels(pixels, 0, width, 0, 0, width, height);
		FacePassAddFaceResult addFaceResult = FacePassGroupManageNative.addFace(nativeHandle,pixels,width,height);
		return addFaceResult;
	}

	/**
	 *  @param faceToken
	 *            人脸token信息
	 * */
	public boolean deleteFace(byte[] faceToken) throws FacePassException
	{
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return false;
		}
		// A null or empty token only logs and returns false, whereas bindGroup throws on the same
		// input.
		if (faceToken == null || faceToken.length == 0){
			Log.e(DEBUG_TAG, "face token is null !");
			return false;
		}
		return FacePassGroupManageNative.deleteFace(nativeHandle,faceToken);
	}

	/**
	 * 获取人脸token对应的人脸图片
	 *
	 * @param faceToken facetoken
	 * @return Returns the Bitmap.
	 */
	public Bitmap getFaceImage(byte[] faceToken) throws FacePassException {
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return null;
		}

		if (faceToken == null || faceToken.length == 0){
			Log.e(DEBUG_TAG, "face token is null !");
			return null;
		}
		// The native side returns a file path, not image data. An empty path or a missing file
		// both throw, and decodeFile can still return null for a file it cannot decode.
		String imagePath = FacePassGroupManageNative.getFaceImage(nativeHandle,faceToken);

		if(TextUtils.isEmpty(imagePath)){
			throw new FacePassException("Face Image is not exist!");
		} else {
			File imageFile = new File(imagePath);
			if(!imageFile.exists()){
				throw new FacePassException("Face Image is not exist!");
			} else {
				return BitmapFactory.decodeFile(imagePath);
			}
		}

	}

	/**
	 *  @param group_name
	 *            分组名
	 *  @param faceToken
	 *            人脸token信息
	 * */
	public boolean bindGroup(String group_name , byte[] faceToken) throws FacePassException{
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return false;
		}
		// The handle is checked before the arguments, so after release bad arguments return false
		// instead of throwing.
		if (TextUtils.isEmpty(group_name) || faceToken == null || faceToken.length == 0){
			throw new FacePassException("IllegalArgument params !");
		}
		return FacePassGroupManageNative.bindGroup(nativeHandle,group_name,faceToken);
	}

	/**
	 *  @param group_name
	 *            分组名
	 *  @param faceToken
	 *            人脸token信息
	 * */
	public boolean unBindGroup(String group_name , byte[] faceToken ) throws FacePassException{
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return false;
		}
		if (TextUtils.isEmpty(group_name) || faceToken == null || faceToken.length == 0){
			throw new FacePassException("IllegalArgument params !");
		}
		return FacePassGroupManageNative.unBindGroup(nativeHandle,group_name,faceToken);
	}

	/**
	 *  @param group_name
	 *            分组名
	 * */
	public byte[][] getLocalGroupInfo(String group_name) throws FacePassException{
		// The handle check comes first, so a released handler returns null even for an empty name.
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return null;
		}
		if (TextUtils.isEmpty(group_name)){
			throw new FacePassException("IllegalArgument params !");
		}
		return FacePassGroupManageNative.getLocalGroupInfo(nativeHandle,group_name);
	}

	/**
	 * Both bitmaps go to native code as they are, without the 50-pixel minimum that addFace
	 * applies.
	 */
	public FacePassCompareResult compare(Bitmap BM1, Bitmap BM2, boolean isLivenessEnabled) throws FacePassException {
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return null;
		}
		if (BM1 == null || BM2 ==null){
			throw new FacePassException("image is null!");
		}
		return FacePassNative.compare(nativeHandle, BM1, BM2, isLivenessEnabled);
	}

	public void resetMessage(long track_id) {
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return;
		}
		FacePassNative.resetMessage(nativeHandle, track_id);
	}

	public void decodeResponseVirtual(long trackID) {
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null");
			return;
		}

		FacePassNative.decodeResponseVirtual(nativeHandle, trackID);
	}

	// 用于设置红外和RGB的匹配度的阈值，需要在创建nativeHandle之后调用
	public boolean setIRConfig(double left_right_k, double left_right_b,
							   double top_bottom_k, double top_bottom_b,
							   double overlap_rate) {
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");

			return false;
		}
		// The five coefficients reach native code without range checks; the returned boolean is
		// the only sign of whether they were accepted.
		boolean result = FacePassNative.setIRConfig(nativeHandle, left_right_k, left_right_b,
				top_bottom_k, top_bottom_b,
				overlap_rate);
		return result;
	}

	public FacePassAgeGenderResult[] getAgeGender(byte[] message) throws FacePassException {
		if (message == null) {
			throw new FacePassException("input message is null!");
		}
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			return null;
		}
		return FacePassNative.getAgeGender(nativeHandle, message);
	}

	/**
	 * featAppendInfo is optional. Without it, the token is an empty string and no pixels are sent;
	 * with an image, its ARGB pixels are copied as in addFace.
	 */
	public String insertFeature(byte[] featureData, FacePassFeatureAppendInfo featAppendInfo) throws FacePassException {
		if (featureData == null){
			throw new FacePassException("input featureData is null");
		}
		String faceToken = "";
		int[] pixels = null;
		int width = 0;
		int height = 0;
		if (featAppendInfo != null){
			faceToken = featAppendInfo.faceToken;
			Log.i(DEBUG_TAG," faceToken = "+faceToken);
			// A face token without an image is allowed; pixels then stay null, with width and
			// height 0.
			if (featAppendInfo.faceImage != null){
				width = featAppendInfo.faceImage.getWidth();
				height = featAppendInfo.faceImage.getHeight();
				pixels = new int[width * height];
				featAppendInfo.faceImage.getPixels(pixels, 0, width, 0, 0, width, height);
				Log.i(DEBUG_TAG," faceImageWidth = "+width+ " faceImageHeight="+height);
			}
		}
		return FacePassGroupManageNative.insertFeature(nativeHandle,featureData,faceToken,
				pixels,width,height);
	}

	// 提取人脸特征，不加入到人脸库
	public FacePassExtractFeatureResult extractFeature(Bitmap faceImage) throws FacePassException
	{
		// Same checks and pixel copying as addFace, including throwing on a zero handle; only the
		// native entry point differs.
		if (nativeHandle == 0) {
			Log.e(DEBUG_TAG, "nativeHandle is null!");
			throw new FacePassException("nativeHandle is null!");
		}
		if (faceImage == null){
			throw new FacePassException("faceImage is null !");
		}
		int width = faceImage.getWidth();
		int height = faceImage.getHeight();
		if (width<50 || height<50){
			throw new FacePassException("invalid image resolution ,image is too small!");
		}
		Log.i(DEBUG_TAG," image width = "+width+ " height="+height);
		int[] pixels = new int[width * height];
		faceImage.getPixels(pixels, 0, width, 0, 0, width, height);
		FacePassExtractFeatureResult extractFeatureResult = FacePassGroupManageNative.extractFeature(nativeHandle,pixels,width,height);
		return extractFeatureResult;
	}

}
