// Stand-in of the Factions plugin: the wilderness, safezone and warzone factions, each always
// the same instance.
package com.massivecraft.factions.entity;

public class FactionColl {
	private static final FactionColl instance = new FactionColl();
	private final Faction none = new Faction();
	private final Faction safezone = new Faction();
	private final Faction warzone = new Faction();

	public static FactionColl get() {
		return instance;
	}

	public Faction getNone() {
		return none;
	}

	public Faction getSafezone() {
		return safezone;
	}

	public Faction getWarzone() {
		return warzone;
	}
}
