/*
 * Two request modes; the version check task reports AMode.
 */
package com.bravimex.smartassist.features.upgrade.core.net;

public enum UpdateMode {
    SMode,
    AMode
}
