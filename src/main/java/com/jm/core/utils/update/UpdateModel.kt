package com.jm.core.utils.update

import com.cretin.www.cretinautoupdatelibrary.model.LibraryUpdateEntity

/**
 * The version answer of the update check (is_force, content, download_url, version, versionCode).
 */
class UpdateModel : LibraryUpdateEntity {
    var is_force: Int = 0
    var content: String? = null
    var download_url: String? = null
    var version: String? = null
    var versionCode: Int = 0

    override fun getAppVersionCode() = versionCode

    override fun forceAppUpdateFlag() = is_force

    override fun getAppVersionName() = version

    override fun getAppApkUrls() = download_url

    override fun getAppUpdateLog() = content
}
