// Stand-in for the Vungle SDK (not to be had here): a placement.
package com.vungle.warren.model;

public class Placement {
    private final String id;

    public Placement(String id) {
        this.id = id;
    }
}
