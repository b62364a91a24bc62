// Stand-in for the FacePass native group manager behind megvii.facepass.FacePassGroupManageNative
// (libfacepassandroid, absent here): local groups of the engine in ShadowFacePassNative, synced from the
// protobuf reply of sync/pad/features (pb.Message.BaseResponse whose data packs a pb.Message.SyncResult).
package com.megvii.alibaba.door.shadows;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import megvii.facepass.FacePassGroupManageNative;
import megvii.facepass.types.FacePassGroupSyncDetail;
import megvii.facepass.types.FacePassSyncInfo;
import megvii.facepass.types.FacePassSyncResult;
import pb.Message;

@Implements(FacePassGroupManageNative.class)
public class ShadowFacePassGroupManageNative {

    private static Map<String, ShadowFacePassNative.Group> groups(long handle) {
        ShadowFacePassNative.Engine engine = ShadowFacePassNative.sEngines.get(handle);
        return engine == null ? null : engine.groups;
    }

    @Implementation
    protected static boolean createLocalGroup(long handle, String groupName) {
        synchronized (ShadowFacePassNative.class) {
            Map<String, ShadowFacePassNative.Group> groups = groups(handle);
            if (groups == null || groups.containsKey(groupName)) {
                return false;
            }
            ShadowFacePassNative.Group group = new ShadowFacePassNative.Group();
            for (ShadowFacePassNative.Group other : groups.values()) {
                group.id = Math.max(group.id, other.id);
            }
            group.id++;
            groups.put(groupName, group);
            return true;
        }
    }

    @Implementation
    protected static String[] getLocalGroups(long handle) {
        synchronized (ShadowFacePassNative.class) {
            Map<String, ShadowFacePassNative.Group> groups = groups(handle);
            return groups == null ? new String[0] : groups.keySet().toArray(new String[0]);
        }
    }

    @Implementation
    protected static byte[][] getLocalGroupInfo(long handle, String groupName) {
        synchronized (ShadowFacePassNative.class) {
            Map<String, ShadowFacePassNative.Group> groups = groups(handle);
            ShadowFacePassNative.Group group = groups == null ? null : groups.get(groupName);
            List<byte[]> tokens = new ArrayList<>();
            if (group != null) {
                for (String token : group.faces.keySet()) {
                    tokens.add(token.getBytes());
                }
            }
            return tokens.toArray(new byte[0][]);
        }
    }

    @Implementation
    protected static boolean deleteFace(long handle, byte[] faceToken) {
        synchronized (ShadowFacePassNative.class) {
            Map<String, ShadowFacePassNative.Group> groups = groups(handle);
            boolean deleted = false;
            if (groups != null) {
                for (ShadowFacePassNative.Group group : groups.values()) {
                    deleted |= group.faces.remove(new String(faceToken)) != null;
                }
            }
            return deleted;
        }
    }

    /** {"info":{"search_model","version","serialize_mode"},"groups":[{"group_id","group_name","local_version"}]} */
    @Implementation
    protected static String getSyncRequestData(long handle) {
        synchronized (ShadowFacePassNative.class) {
            Map<String, ShadowFacePassNative.Group> groups = groups(handle);
            if (groups == null) {
                return null;
            }
            JsonObject info = new JsonObject();
            info.addProperty("search_model", ShadowFacePassNative.SEARCH_MODEL);
            info.addProperty("version", "stand-in");
            info.addProperty("serialize_mode", "protobuf");
            JsonArray list = new JsonArray();
            for (Map.Entry<String, ShadowFacePassNative.Group> entry : groups.entrySet()) {
                JsonObject group = new JsonObject();
                group.addProperty("group_id", entry.getValue().id);
                group.addProperty("group_name", entry.getKey());
                group.addProperty("local_version", entry.getValue().version);
                list.add(group);
            }
            JsonObject request = new JsonObject();
            request.add("info", info);
            request.add("groups", list);
            return request.toString();
        }
    }

    /**
     * Applies each GroupSync to the local group of that name (deleted tokens out, added faces in, version
     * taken); result 1 for an unknown group or a search model other than this engine's. Null when the
     * bytes are not a BaseResponse with code 0 packing a SyncResult.
     */
    @Implementation
    protected static FacePassSyncResult handleSyncResultData(long handle, byte[] response) {
        Message.SyncResult sync;
        try {
            Message.BaseResponse base = Message.BaseResponse.parseFrom(response);
            if (base.getCode() != 0 || !base.getData().is(Message.SyncResult.class)) {
                return null;
            }
            sync = base.getData().unpack(Message.SyncResult.class);
        } catch (InvalidProtocolBufferException e) {
            return null;
        }
        synchronized (ShadowFacePassNative.class) {
            Map<String, ShadowFacePassNative.Group> groups = groups(handle);
            if (groups == null) {
                return null;
            }
            boolean sameModel = ShadowFacePassNative.SEARCH_MODEL.equals(sync.getSearchModel());
            FacePassGroupSyncDetail[] details = new FacePassGroupSyncDetail[sync.getGroupsCount()];
            for (int i = 0; i < details.length; i++) {
                Message.GroupSync groupSync = sync.getGroups(i);
                ShadowFacePassNative.Group group = groups.get(groupSync.getGroupName());
                if (group == null || !sameModel) {
                    details[i] = new FacePassGroupSyncDetail(1, 0, 0, groupSync.getGroupName());
                    continue;
                }
                int deleted = 0;
                for (ByteString token : groupSync.getDeletedList()) {
                    if (group.faces.remove(token.toStringUtf8()) != null) {
                        deleted++;
                    }
                }
                for (Message.Face face : groupSync.getAddedList()) {
                    group.faces.put(face.getFaceToken().toStringUtf8(), face.getFeature().toByteArray());
                }
                group.version = groupSync.getVersion();
                details[i] = new FacePassGroupSyncDetail(0, groupSync.getAddedCount(), deleted, groupSync.getGroupName());
            }
            return new FacePassSyncResult(new FacePassSyncInfo(sync.getSearchModel()), details);
        }
    }
}
