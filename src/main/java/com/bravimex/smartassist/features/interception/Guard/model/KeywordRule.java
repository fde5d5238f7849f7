/*
 * Adds keyword text and an enabled flag to BlockRule; the flag can be set, but this class has no
 * getter for it.
 */
package com.bravimex.smartassist.features.interception.Guard.model;

public class KeywordRule extends BlockRule {
    private boolean enabled;
    private String text;

    public KeywordRule() {

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
