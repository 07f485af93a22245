/*
 * Callback through which launcher steps report, by tag, which step finished.
 */
package com.jm.core.utils.launcher;

/**
 * 步骤回调接口
 */
public interface ILauncherListener {

    void onLauncherFinish(OnLauncherFinishTag onLauncherFinishTag);
}
