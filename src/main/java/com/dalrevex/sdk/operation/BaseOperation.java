package com.dalrevex.sdk.operation;

/**
 * Base of the SDK's operations: close() drops whatever the operation still has pending (nothing by default:
 * SetPowerParameterOperation keeps no state between calls).
 */
public abstract class BaseOperation {

    public void close() {
    }
}
