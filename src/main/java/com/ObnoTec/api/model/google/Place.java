/*
 * Holds one suggestion's id and description as plain bean properties.
 */
package com.obnotec.api.model.google;

/**
 * One Places autocomplete suggestion. Its description is what the suggestion list shows.
 */
public class Place {
    private String id;
    private String description;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The suggestion list and the completed text of the search field use this.
     */
    @Override
    public String toString() {
        // Null while no description has been set.
        return this.description;
    }
}
