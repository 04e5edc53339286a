/*
 * Maps a menu XML root whose item and section children, kept in document order, form one mixed
 * list. It can also flatten that list so each section is directly followed by its own items.
 */
package com.ObnoTec.Benzinpreise.Models.menu;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

@Root(name="menu")
public class Menu {

    @ElementListUnion({
            @ElementList(entry="item", type = Item.class, inline = true, required = false),
            @ElementList(entry="section", type = Section.class, inline = true, required = false)
    })
    private List menuItems;

    public List getMenuItems() {
        return this.menuItems;
    }

    /**
     * Example: children [item A, section S holding B and C] give [A, S, B, C].
     */
    public ArrayList<Item> getFlattenedMenuItems() {
        ArrayList<Item> result = new ArrayList<Item>();
        for (Object item : menuItems) {
            Class itemClass = item.getClass();

            // Exact class comparison, so a subclass of Section would not be expanded and would be
            // added as a plain item.
            if(itemClass == Section.class) {
                Section section = (Section)item;

                // The section itself is added as an entry, which compiles only because Section is
                // an Item.
                result.add(section);
                result.addAll(section.getItems());
            } else {
                result.add((Item) item);
            }
        }

        return result;
    }

    /**
     * Counts the same entries that getFlattenedMenuItems returns. For example, one item plus a
     * section holding two items gives 2 + 2 = 4.
     */
    public int getItemCount() {
        Integer sectionItemCount = 0;

        for(Object item : menuItems) {
            Class itemClass = item.getClass();

            if(itemClass == Section.class) {
                Section section = (Section)item;
                sectionItemCount += section.getItems().size();
            }
        }

        return this.menuItems.size() + sectionItemCount;
    }
}
