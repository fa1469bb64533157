// Stand-in of a Bukkit command sender: prints each message it gets as [NAME] text, colour codes
// stripped, and keeps it for tests to read.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public abstract class Sender implements CommandSender {
	private final Server server;
	private final String name;
	public final List<String> messages = new ArrayList<String>();

	public Sender(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public void sendMessage(String message) {
		String text = ChatColor.stripColor(message);
		messages.add(text);
		System.out.println("[" + name + "] " + text);
	}

	public String getName() {
		return name;
	}

	public Server getServer() {
		return server;
	}
}
