package com.dalrevex.sdk.service.replys.blue;

/**
 * Base of the replies parsed from the instrument's Bluetooth data.
 */
public class BlueReplyBase {
}
