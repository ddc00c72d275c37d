package com.quarevo.shiyan.entity;

import java.util.List;

/**
 * Result of the multi-face contest. faceInfoList is in rank order and holds at least faceCount
 * entries.
 */
public class MultiFaceResult {

    private String id;//分享报告用的ID
    private String tip;
    private int faceCount;
    private List<FaceInfo> faceInfoList;

    public String getId() {
        return id;
    }

    public String getTip() {
        return tip;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public List<FaceInfo> getFaceInfoList() {
        return faceInfoList;
    }

    /**
     * Age and beauty are only shown, so they are kept as the text the server sends.
     */
    public static class FaceInfo {
        private String faceUrl;
        private String age;
        private String beauty;

        public String getFaceUrl() {
            return faceUrl;
        }

        public String getAge() {
            return age;
        }

        public String getBeauty() {
            return beauty;
        }
    }
}
