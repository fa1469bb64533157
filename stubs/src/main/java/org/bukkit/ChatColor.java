// Stand-in of the Bukkit API: colour codes in chat text.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
	;

	//Turns the given character before 0-9, a-f, k-o or r into the section sign
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orA-FK-OR])", "\u00A7$1");
	}

	public static String stripColor(String input) {
		return input == null ? null : input.replaceAll("\u00A7[0-9a-fk-orA-FK-OR]", "");
	}
}
