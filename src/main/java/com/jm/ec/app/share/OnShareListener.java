/*
 * Callback contract: an implementer receives one ShareEntity describing what to share.
 */
package com.jm.ec.app.share;

public interface OnShareListener {
    void share(ShareEntity shareEntity);
}
