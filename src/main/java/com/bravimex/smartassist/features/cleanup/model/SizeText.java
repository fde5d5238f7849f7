/*
 * Holds a formatted size split into number and unit, as filled by CleanupUtils.formatSizeParts,
 * for example "1.5" and "MB".
 */
package com.bravimex.smartassist.features.cleanup.model;

/**
 * 清理界面大小显示Bean, text表示数值，unit表示单位
 */
public class SizeText {

    private String text;
    private String unit;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
