// Stand-in for the cretin auto-update library (com.cretin.www.cretinautoupdatelibrary): one download connection, made by the
// Creator given to UpdateConfig.setCustomDownloadConnectionCreator.
package com.cretin.www.cretinautoupdatelibrary.interfaces;

import java.io.IOException;
import java.io.InputStream;

public interface DownloadConnection {
    int getResponseCode() throws IOException;

    /** -1 when unknown. */
    long getContentLength();

    InputStream getInputStream() throws IOException;

    void ending();

    interface Creator {
        DownloadConnection create(String url) throws IOException;
    }
}
