package megvii.facepass;

import megvii.facepass.types.FacePassAddFaceResult;
import megvii.facepass.types.FacePassExtractFeatureResult;
import megvii.facepass.types.FacePassSyncResult;

/**
 * FacePassGroupManage的JNI接口
 * 
 */
public class FacePassGroupManageNative {

    /**
     * 创建本地分组
     * 
     * @param handle     facepassHandle
     * @param groupName  分组名
     * @return           结果
     */
    public static native boolean createLocalGroup(long handle, String groupName);

    /**
     * 删除本地分组
     * 
     * @param handle     facepassHandle
     * @param groupName  分组名
     * @return           结果
     */
    public static native boolean deleteLocalGroup(long handle, String groupName);

    /**
     * 获取本地分组名
     *
     * @param     handle  facepassHandle
     * @return            分组名数组
     */
    public static native String[] getLocalGroups(long handle);

    /**
     * 获取本地分组信息
     *
     * @param     handle     facepassHandle
     * @param     groupName  分组名
     * @return               分组内人脸token组成的二维数组
     */
    public static native byte[][] getLocalGroupInfo(long handle, String groupName);

    /**
     * 绑定分组
     *
     * @param     handle     facepassHandle
     * @param     groupName  分组名
     * @param     faceToken  人脸对应的token
     * @return               结果
     */
    public static native boolean bindGroup(long handle, String groupName, byte[] faceToken);
    
    /**
     * 解绑分组
     *
     * @param     handle     facepassHandle
     * @param     groupName  分组名
     * @param     faceToken  人脸对应的token
     * @return               结果
     */
    public static native boolean unBindGroup(long handle, String groupName, byte[] faceToken);
    
    /**
     * 删除人脸
     *
     * @param     handle     facepassHandle
     * @param     faceToken  人脸对应的token
     * @return               结果
     */
    public static native boolean deleteFace(long handle, byte[] faceToken);
    
    /**
     * 获取人脸图片
     *
     * @param     handle     facepassHandle
     * @param     faceToken  人脸对应的token
     * @return               人脸图片
     */
    public static native String getFaceImage(long handle, byte[] faceToken);

    /**
     * 添加人脸，并检测人脸信息提取人脸特征值
     *
     * @param     handle   FacePassHandler
     * @param     imgData     图像
     * @param     imgWidth    图像宽
     * @param     imgHeight   图像高
     * @return                结果
     */
    public static native FacePassAddFaceResult addFace(long handle, int[] imgData, int imgWidth, int imgHeight);

    /**
     * 添加人脸信息
     *
     * @param     handle    FacePassHandler
     * @param     imgData      图像
     * @param     faceToken 人脸对应的token
     * @param     groupName 分组名
     * @param     imgWidth     图像宽
     * @param     imgHeight    图像高
     * @return               结果
     */
    public static native String insertFeature(long handle, byte[] faceToken, String groupName, int[] imgData, int imgWidth, int imgHeight);

    /**
     * 提取特征值
     *
     * @param     handle    FacePassHandler
     * @param     image     图像数据
     * @param     imgWidth     图像宽
     * @param     imgHeight    图像高
     * @return               结果
     */
    public static native FacePassExtractFeatureResult extractFeature(long handle, int[] image, int imgWidth, int imgHeight);

    /**
     * 获取需要同步的数据
     *
     * @param     handle  FacePassHandler
     * @return            待同步数据
     */
    public static native String getSyncRequestData(long handle);

    /**
     * 处理服务器返回的同步结果
     *
     * @param     handle    FacePassHandler
     * @param     response  同步返回数据
     * @return              同步结果
     */
    public static native FacePassSyncResult handleSyncResultData(long handle, byte[] response);
}
