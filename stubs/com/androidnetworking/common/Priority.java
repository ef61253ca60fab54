// Stand-in for Fast Android Networking's Priority (library not served); the stand-in does not queue by it.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
