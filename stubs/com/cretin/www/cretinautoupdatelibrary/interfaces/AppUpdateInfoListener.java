// Stand-in for the cretin auto-update library (com.cretin.www.cretinautoupdatelibrary): the answer of a version check.
package com.cretin.www.cretinautoupdatelibrary.interfaces;

public interface AppUpdateInfoListener {
    void isLatest(boolean isLatest);
}
