/*
 * Reports the outcome of synchronizing one group: a result code, the group's name, and how many
 * faces were added and deleted.
 */
package megvii.facepass.types;

public class FacePassGroupSyncDetail {
    public int result;  //同步结果，0为成功，其他失败
    public int faceAdded; //更新成功中增加人脸数量
    public int faceDeleted; //更新成功中删除人脸数量
    public String groupName; //更新成功的分组名

    public FacePassGroupSyncDetail(int result, int faceAdded, int faceDeleted, String groupName) {
        this.groupName = groupName;
        this.result = result;
        this.faceAdded = faceAdded;
        this.faceDeleted = faceDeleted;
    }

}
