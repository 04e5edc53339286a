/*
 * Holds a menu section that Simple builds from XML: it takes the entry attributes from Item and
 * gathers each direct item child into its list, with no wrapping element because the list is
 * inline.
 */
package com.ObnoTec.Benzinpreise.Models.menu;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A menu section deserialized from XML by Simple: an entry with the attributes of an Item that
 * holds its own items, e.g. &lt;section title=".." ...&gt;&lt;item .../&gt;&lt;/section&gt;.
 */
@Root(name = "section")
public class Section extends Item {
    /**
     * A section without items keeps this empty list.
     */
    @ElementList(entry = "item", type = Item.class, inline = true, required = false)
    private List<Item> items = new ArrayList<Item>();

    /**
     * Returns the list itself, so a caller's changes show in the section.
     */
    public List<Item> getItems() {
        return items;
    }
}
