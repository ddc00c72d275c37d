/*
 * Result of an upgrade check: a Boolean flag plus a nested NewInfo with the version, platform,
 * enable and force flags, a description and a package address. The flag and the details are set
 * separately, and nothing here keeps them in agreement.
 */
package com.quarevo.shiyan.entity;

import java.io.Serializable;

public class UpgradeInfo implements Serializable {

    /**
     * Boxed, so it is null until set. Unboxing a null value throws a NullPointerException.
     */
    private Boolean upgrade;
    private NewInfo newInfo;

    public Boolean getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(Boolean upgrade) {
        this.upgrade = upgrade;
    }

    public NewInfo getNewInfo() {
        return newInfo;
    }

    public void setNewInfo(NewInfo newInfo) {
        this.newInfo = newInfo;
    }

    /**
     * Static nested, so it can be created without an UpgradeInfo instance.
     */
    public static class NewInfo {
        private String appVersion;//更新的版本
        private String platform;//ios/android
        /**
         * Both int codes default to 0, so a fresh NewInfo reads as not enabled and not forced.
         */
        private int isEnable;//是否可用:0不可用,1可用
        private int isForceUpgrade;//是否强制更新:0非强制,1强制
        private String upgradeBrief;//更新描述
        private String packageUrl;//安装包网址

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public int getIsEnable() {
            return isEnable;
        }

        public void setIsEnable(int isEnable) {
            this.isEnable = isEnable;
        }

        public int getIsForceUpgrade() {
            return isForceUpgrade;
        }

        public void setIsForceUpgrade(int isForceUpgrade) {
            this.isForceUpgrade = isForceUpgrade;
        }

        public String getUpgradeBrief() {
            return upgradeBrief;
        }

        public void setUpgradeBrief(String upgradeBrief) {
            this.upgradeBrief = upgradeBrief;
        }

        public String getPackageUrl() {
            return packageUrl;
        }

        public void setPackageUrl(String packageUrl) {
            this.packageUrl = packageUrl;
        }
    }
}
