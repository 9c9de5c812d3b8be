package com.pelvavex.Object;

/**
 * One item of the cap sticker list: the sticker's "file://" path and whether it is the tapped one.
 */
public class CapModel {
    public String Cap;
    public boolean isSelected;

    public CapModel(String path, boolean isSelected) {
        this.Cap = path;
        this.isSelected = isSelected;
    }
}
