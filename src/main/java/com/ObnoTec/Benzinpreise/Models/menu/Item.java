/*
 * Maps one item element of a menu XML document onto a plain object through Simple XML attribute
 * bindings. Title, background, text size, vertical padding and left horizontal padding must be
 * present, while value, action, fragment class and icon may be missing and then stay null. Every
 * attribute is kept as raw text, so any conversion to numbers, colours or resources is left to the
 * code that reads these getters.
 */
package com.ObnoTec.Benzinpreise.Models.menu;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "item")
public class Item {
    /**
     * No required flag is given, so Simple XML treats title as required and deserialization fails
     * when it is absent.
     */
    @Attribute(name = "title")
    private String title;

    @Attribute(name = "value", required = false)
    private String value;

    @Attribute(name = "action", required = false)
    private String action;

    /**
     * Held as plain text; nothing here checks that it names a class that exists.
     */
    @Attribute(name = "fragmentClass", required = false)
    private String fragmentClass;

    @Attribute(name = "icon", required = false)
    private String icon;

    @Attribute(name = "background", required = true)
    private String background;

    /**
     * Like both padding attributes, kept as an unparsed string, so a value such as 14 is not
     * validated here.
     */
    @Attribute(name = "text_size", required = true)
    private String textSize;

    @Attribute(name = "vertical_padding", required = true)
    private String verticalPadding;

    @Attribute(name = "left_horizontal_padding", required = true)
    private String leftHorizontalPadding;

    public String getFragmentClass() {
        return fragmentClass;
    }

    public String getTitle() {
        return title;
    }
    public String getValue() {
        return value;
    }
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getBackground() {
        return background;
    }
    public void setBackground(String backgroundDrawable) {
        this.background = backgroundDrawable;
    }
    public String getTextSize() {
        return textSize;
    }
    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }
    public String getVerticalPadding() {
        return verticalPadding;
    }
    public void setVerticalPadding(String verticalPadding) {
        this.verticalPadding = verticalPadding;
    }
    public String getAction() {
        return action;
    }
    public void setAction(String action) {
        this.action = action;
    }
    public String getLeftHorizontalPadding() {
        return leftHorizontalPadding;
    }
    public void setLeftHorizontalPadding(String leftHorizontalPadding) {
        this.leftHorizontalPadding = leftHorizontalPadding;
    }
}
