/*
 * Pairs a face token string with a subject id. The no-arg constructor leaves the token null and
 * the id 0 for setter-based filling.
 */
package com.megvii.alibaba.door.data.bean;

public class FaceTokenSubjectMapping {

    private String faceToken;
    private long subjectId;

    public FaceTokenSubjectMapping(String faceToken, long subjectId) {
        this.faceToken = faceToken;
        this.subjectId = subjectId;
    }

    public FaceTokenSubjectMapping() {
    }

    public String getFaceToken() {
        return faceToken;
    }

    public void setFaceToken(String faceToken) {
        this.faceToken = faceToken;
    }

    public long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(long subjectId) {
        this.subjectId = subjectId;
    }

}
