/*
 * Request body built through setters alone: besides appId and unionId, the nested ReportInfo
 * carries the values to print. Having no getters, its fields are read only when the object is
 * serialized, and with Gson's default settings any field left null is left out of the JSON.
 */
package com.quarevo.shiyan.form;

/**
 * Request for the rendered beauty report image.
 */
public class BeautyReportForm {

    private String appId;
    private String unionId;
    /**
     * Build the nested object with new BeautyReportForm.ReportInfo(); being static, it needs no
     * outer form instance.
     */
    private ReportInfo reportInfo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setReportInfo(ReportInfo reportInfo) {
        this.reportInfo = reportInfo;
    }

    /**
     * The values printed on the report, all as text.
     */
    public static class ReportInfo {
        private String head;//头像地址
        /**
         * Numbers go in as text, so an age of 25 is set as "25"; the same holds for beauty and
         * percent.
         */
        private String age;
        private String beauty;
        private String gender;
        private String keyword;
        private String percent;//超过的百分比
        private String health;
        private String small;//表情
        private String attr1;//眼镜
        private String attr2;//帽子和口罩

        public void setHead(String head) {
            this.head = head;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public void setBeauty(String beauty) {
            this.beauty = beauty;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }

        public void setHealth(String health) {
            this.health = health;
        }

        public void setSmall(String small) {
            this.small = small;
        }

        public void setAttr1(String attr1) {
            this.attr1 = attr1;
        }

        public void setAttr2(String attr2) {
            this.attr2 = attr2;
        }
    }
}
