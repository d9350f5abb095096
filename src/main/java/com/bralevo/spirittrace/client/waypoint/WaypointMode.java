/*
 * Waypoint filter modes, each carrying its translation key; next cycles OFF, OWN, ALL, then back
 * to OFF.
 */
package com.bralevo.spirittrace.client.waypoint;

public enum WaypointMode {

    OFF("option.spirittrace.waypoint_mode.off"),
    OWN("option.spirittrace.waypoint_mode.own"),
    ALL("option.spirittrace.waypoint_mode.all");

    private final String translationKey;

    WaypointMode(String translationKey) {
        this.translationKey = translationKey;
    }

    public WaypointMode next() {
        // The exhaustive switch needs a case for every constant, so any new constant must be given
        // a place in the cycle.
        return switch (this) {
            case OFF -> OWN;
            case OWN -> ALL;
            case ALL -> OFF;
        };
    }

    public String translationKey() {
        return translationKey;
    }
}
