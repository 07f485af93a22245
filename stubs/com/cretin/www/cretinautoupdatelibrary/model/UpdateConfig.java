// Stand-in for the cretin auto-update library (com.cretin.www.cretinautoupdatelibrary): the settings given to AppUpdateUtils.init.
// This stand-in reads only the connection creator; the others are kept as given.
package com.cretin.www.cretinautoupdatelibrary.model;

import com.cretin.www.cretinautoupdatelibrary.interfaces.DownloadConnection;

public class UpdateConfig {
    private boolean debug, showNotification, autoDownloadBackground, needFileMD5Check;
    private int dataSourceType, notificationIconRes, uiThemeType;
    private DownloadConnection.Creator creator;
    private LibraryUpdateEntity model;

    public UpdateConfig setDebug(boolean debug) { this.debug = debug; return this; }
    public UpdateConfig setDataSourceType(int type) { this.dataSourceType = type; return this; }
    public UpdateConfig setShowNotification(boolean show) { this.showNotification = show; return this; }
    public UpdateConfig setNotificationIconRes(int res) { this.notificationIconRes = res; return this; }
    public UpdateConfig setUiThemeType(int type) { this.uiThemeType = type; return this; }
    public UpdateConfig setAutoDownloadBackground(boolean auto) { this.autoDownloadBackground = auto; return this; }
    public UpdateConfig setNeedFileMD5Check(boolean check) { this.needFileMD5Check = check; return this; }
    public UpdateConfig setCustomDownloadConnectionCreator(DownloadConnection.Creator creator) { this.creator = creator; return this; }
    public UpdateConfig setModelClass(LibraryUpdateEntity model) { this.model = model; return this; }

    /**
     * Only the connection creator has a getter in this stub, unlike the library's UpdateConfig,
     * which the library reads for each of these settings.
     */
    public DownloadConnection.Creator getCustomDownloadConnectionCreator() { return creator; }
}
