// Stand-in for the cretin auto-update library's update screen: a see-through activity showing the offered
// version and its log in a dialog; "立即更新" starts the download, "以后再说" (not for forced updates) closes it.
package com.cretin.www.cretinautoupdatelibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.cretin.www.cretinautoupdatelibrary.model.DownloadInfo;

public class UpdateActivity extends Activity {
    static DownloadInfo pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DownloadInfo info = pending;
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle("发现新版本 " + info.getProdVersionName())
                .setMessage(info.getUpdateLog())
                .setCancelable(info.getForceUpdateFlag() == 0)
                .setOnDismissListener(d -> finish())
                .setPositiveButton("立即更新", (d, which) -> AppUpdateUtils.getInstance().download(info));
        if (info.getForceUpdateFlag() == 0) dialog.setNegativeButton("以后再说", null);
        dialog.show();
    }
}
