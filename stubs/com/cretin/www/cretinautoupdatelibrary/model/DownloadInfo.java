// Stand-in for the cretin auto-update library (com.cretin.www.cretinautoupdatelibrary): the version to offer.
package com.cretin.www.cretinautoupdatelibrary.model;

public class DownloadInfo {
    private String apkUrl, prodVersionName, updateLog;
    private int prodVersionCode, forceUpdateFlag;

    public DownloadInfo setApkUrl(String apkUrl) { this.apkUrl = apkUrl; return this; }
    public DownloadInfo setProdVersionCode(int code) { this.prodVersionCode = code; return this; }
    public DownloadInfo setProdVersionName(String name) { this.prodVersionName = name; return this; }
    public DownloadInfo setForceUpdateFlag(int flag) { this.forceUpdateFlag = flag; return this; }
    public DownloadInfo setUpdateLog(String log) { this.updateLog = log; return this; }

    public String getApkUrl() { return apkUrl; }
    public int getProdVersionCode() { return prodVersionCode; }
    public String getProdVersionName() { return prodVersionName; }
    public int getForceUpdateFlag() { return forceUpdateFlag; }
    public String getUpdateLog() { return updateLog; }
}
