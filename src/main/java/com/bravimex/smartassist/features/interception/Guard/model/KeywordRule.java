package com.bravimex.smartassist.features.interception.Guard.model;

public class KeywordRule extends BlockRule {
    private boolean enabled;
    private String text;

    public KeywordRule() {

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getContent() {
        return text;
    }

    @Override
    public void setContent(String content) {
        this.text = content;
    }
}
