package com.bravimex.smartassist.base.model;

import java.util.HashMap;

/**
 * A map to store request params
 * 
 *
 */

public class ParamMap<K, T> extends HashMap<K, T> {

}
