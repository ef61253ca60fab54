package com.dalrevex.sdk.service.serviceread;

/** Sent to ServiceEngine: close the connection to the network module. */
public class DisConnectSocketReadMsg {
}
