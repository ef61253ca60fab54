package com.dalrevex.sdk.service.serviceread;

/** Sent to ServiceEngine: connect to the network module (no-op when connected). */
public class ConnectSocketReadMsg {
}
