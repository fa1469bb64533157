// Stand-in of the Factions plugin: the claimed chunks of every world.
package com.massivecraft.factions.entity;

import java.util.HashMap;
import java.util.Map;

import com.massivecraft.massivecore.ps.PS;

public class BoardColl {
	private static final BoardColl instance = new BoardColl();
	private final Map<PS, Faction> claims = new HashMap<PS, Faction>();

	public static BoardColl get() {
		return instance;
	}

	//The wilderness where nothing is claimed
	public Faction getFactionAt(PS ps) {
		Faction faction = claims.get(ps);
		return faction != null ? faction : FactionColl.get().getNone();
	}

	public void setFactionAt(PS ps, Faction faction) {
		claims.put(ps, faction);
	}
}
