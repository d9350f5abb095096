// Stand-in for Xaero's Minimap WaypointPurpose.
package xaero.hud.minimap.waypoint;

public enum WaypointPurpose {
    NORMAL
}
