// Stand-in for the dedicated server, the start: loads the mod on a world folder, then runs the commands typed in.
package standin;

import java.nio.file.Path;
import java.util.Scanner;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.somekoifee.truedifficultyscale.item.EnigmaticChallengeEmblemItem;
import net.somekoifee.truedifficultyscale.network.DifficultySelectmenuButtonMessage;
import net.somekoifee.truedifficultyscale.network.TruedifficultyscaleModVariables.SavedDataSyncMessage;

public final class StandInServer {
	public static void main(String[] args) throws Exception {
		MixinHost.start("truedifficulty_perplayer.mixins.json");
		Class.forName("net.norrania.tdsperplayer.TrueDifficultyPerPlayer").getConstructor().newInstance();
		MinecraftServer server = new MinecraftServer(Path.of(args[0]));
		MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
		Scanner in = new Scanner(System.in);
		// Reads its own commands (login, tick, button, emblem and stop) rather than the game's
		// console commands.
		for (String line; in.hasNextLine() && !(line = in.nextLine().trim()).equals("stop");) {
			try {
				run(server, line.split("\\s+"));
			} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
				System.out.println("unknown command or player: " + line);
			}
			// Packets are printed as player name and tag, then cleared, instead of going over a
			// network.
			for (ServerPlayer player : server.m_6846_().m_11314_()) {
				player.inbox.forEach(packet -> System.out.println(player.name + " " + ((SavedDataSyncMessage) packet).data()));
				player.inbox.clear();
			}
		}
		// Saves only here at stop; the game also autosaves while running.
		server.m_129783_().m_8895_().m_78151_();
	}

	private static void run(MinecraftServer server, String[] words) {
		if (words[0].equals("login")) {
			ServerPlayer player = new ServerPlayer(server, words[1]);
			server.m_6846_().m_11314_().add(player);
			MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
			return;
		}
		if (words[0].equals("tick")) {
			for (int i = Integer.parseInt(words[1]); i > 0; i--)
				for (TickEvent.Phase phase : TickEvent.Phase.values())
					MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(phase, server));
			return;
		}
		ServerPlayer player = server.m_6846_().m_11314_().stream().filter(p -> p.name.equals(words[1])).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("no player " + words[1]));
		switch (words[0]) {
			case "button" -> DifficultySelectmenuButtonMessage.handleButtonAction(player, Integer.parseInt(words[2]), 0, 0, 0);
			case "emblem" -> new EnigmaticChallengeEmblemItem().m_7203_(player.level, player, InteractionHand.MAIN_HAND);
			default -> throw new IllegalArgumentException(words[0]);
		}
	}
}
