// Stand-in for the cretin auto-update library (com.cretin.www.cretinautoupdatelibrary): the update model contract of
// UpdateConfig.setModelClass (what a version answer carries).
package com.cretin.www.cretinautoupdatelibrary.model;

public interface LibraryUpdateEntity {
    int getAppVersionCode();

    int forceAppUpdateFlag();

    String getAppVersionName();

    String getAppApkUrls();

    String getAppUpdateLog();
}
