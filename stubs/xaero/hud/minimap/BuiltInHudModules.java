// Stand-in for Xaero's Minimap HUD modules: MINIMAP holds the current session, set by the host.
package xaero.hud.minimap;

import xaero.hud.minimap.module.MinimapSession;

public class BuiltInHudModules {
    public static final BuiltInHudModules MINIMAP = new BuiltInHudModules();

    public MinimapSession currentSession;

    public MinimapSession getCurrentSession() {
        return currentSession;
    }
}
