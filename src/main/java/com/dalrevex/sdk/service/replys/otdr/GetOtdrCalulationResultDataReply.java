package com.dalrevex.sdk.service.replys.otdr;

import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;

/**
 * Reply type of "otdr get calulation"; only named as a type by the app.
 */
public class GetOtdrCalulationResultDataReply extends BlueReplyBase {
}
