/*
 * Marker interface with no methods; implementers gain only the type.
 */
package com.bravimex.smartassist.features.upgrade.ui.callback;

public interface Tag {

}
