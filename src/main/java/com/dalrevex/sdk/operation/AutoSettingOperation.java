package com.dalrevex.sdk.operation;

/** Auto setting of the ONU (OnuAutoSettingActivity sends its signals itself); nothing to release. */
public class AutoSettingOperation extends BaseOperation {
}
