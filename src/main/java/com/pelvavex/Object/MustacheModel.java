package com.pelvavex.Object;

/**
 * One item of the mustache sticker list: the sticker's "file://" path and whether it is the tapped one.
 */
public class MustacheModel {
    public String Mustache;
    public boolean isSelected;

    public MustacheModel(String path, boolean isSelected) {
        this.Mustache = path;
        this.isSelected = isSelected;
    }
}
