package com.dalrevex.sdk.service.replys.cmd;

/** The module accepted the start; the screen then polls with the matching get signal. */
public class StartPingReply {
}
