package com.bravimex.smartassist.features.upgrade.core.model;

/**
 * Common type of the results handed to UpdateListener.onResult.
 */
public class BaseBean {
}
