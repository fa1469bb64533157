// Stand-in of the Factions plugin: a faction that land can belong to.
package com.massivecraft.factions.entity;

public class Faction {
}
