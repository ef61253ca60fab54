package com.dalrevex.sdk.operation;

/** ONU mode switch (Brarero.switchMode does it); nothing to release. */
public class SwitchONUModeOperation extends BaseOperation {
}
