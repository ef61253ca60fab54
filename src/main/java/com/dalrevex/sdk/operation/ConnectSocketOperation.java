package com.dalrevex.sdk.operation;

/** Link to the network module (ServiceEngine connects on demand); nothing to release. */
public class ConnectSocketOperation extends BaseOperation {
}
