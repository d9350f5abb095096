// Stand-in for Xaero's Minimap WaypointColor.
package xaero.hud.minimap.waypoint;

public enum WaypointColor {
    PURPLE
}
