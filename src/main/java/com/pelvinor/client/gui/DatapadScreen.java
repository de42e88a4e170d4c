/*
 * Shows a tabbed menu in which each tab holds a fixed list of labelled commands. Pressing an entry
 * closes the screen and sends that command as the player. The static PAGES table drives
 * everything: init builds one tab button per page and a two-column grid of buttons for the
 * selected page. Switching tabs sets page and rebuilds the widgets. Tooltips show each entry's
 * hint together with the command it sends.
 */
package com.pelvinor.client.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The Galactic Datapad: tabbed pages of buttons, each of which runs a /starwars command.
 */
public class DatapadScreen extends Screen {

	/**
	 * command has no leading slash, and the tooltip adds one only for display. An empty tip means
	 * the button gets no tooltip.
	 */
	private record Entry(String label, String command, String tip) {}
	private record Page(String title, List<Entry> entries) {}

	private static final List<Page> PAGES = List.of(
			new Page("Travel", List.of(
					new Entry("Fast travel", "starwars travel", "Jump to any landmark or landing site you've found on this world."),
					new Entry("Call my ship", "starwars ship call", "Your ship flies in and lands beside you. Shortcut: H on foot."),
					new Entry("Go to space", "starwars space", "Jump to Deep Space.")
			)),
			new Page("Story", List.of(
					new Entry("Restage scene", "starwars scene restage", "Stuck in a story scene? Set it up again where you stand."),
					new Entry("Era", "starwars era", "Which era this world is set in."),
					new Entry("Crawl: Episode IV", "starwars crawl ep4", "Watch a film's opening crawl again.")
			)),
			new Page("Battle", List.of(
					new Entry("Galactic Conquest", "starwars conquest", "Start a command-post battle on this planet."),
					new Entry("Give up battle", "starwars conquest stop", "Leave the current Conquest battle."),
					new Entry("Space race", "starwars race start", "A space circuit in a Republic interceptor (Deep Space)."),
					new Entry("Tune podracer", "starwars race upgrade", "Buy the next engine level with credits.")
			)),
			new Page("Arcade", List.of(
					new Entry("Arcade menu", "starwars arcade", "Every arcade mode and your bests."),
					new Entry("Podracing league", "starwars arcade league", "Three podraces for the cup."),
					new Entry("Kessel time trial", "starwars arcade kessel", "Deep Space only."),
					new Entry("Dogfight ladder", "starwars arcade dogfight", "Deep Space only.")
			)),
			new Page("Tables", List.of(
					new Entry("Pazaak (100)", "starwars pazaak 100", "Reach 20 without going over."),
					new Entry("Sabacc (100)", "starwars sabacc 100", "Closest to zero wins."),
					new Entry("Dejarik (100)", "starwars dejarik 100", "Holochess, four monsters a side."),
					new Entry("Pazaak (500)", "starwars pazaak 500", "High stakes.")
			)),
			new Page("Origin", List.of(
					new Entry("Jedi", "starwars origin jedi", "Only if you have no origin yet, or are Undecided."),
					new Entry("Sith", "starwars origin sith", ""),
					new Entry("Smuggler", "starwars origin smuggler", ""),
					new Entry("Rebel", "starwars origin rebel", ""),
					new Entry("Imperial", "starwars origin imperial", ""),
					new Entry("Bounty Hunter", "starwars origin bounty_hunter", ""),
					new Entry("Mandalorian", "starwars origin mandalorian", "")
			))
	);

	/**
	 * Index of the selected tab, which starts at the first page on every new screen.
	 */
	private int page;

	public DatapadScreen() {
		super(Component.literal("Galactic Datapad"));
	}

	/**
	 * Six 47 px tabs spaced 50 px apart span 300 px, so offsetting by 150 centres the tab row.
	 */
	private int left() { return width / 2 - 150; }
	private int top() { return Math.max(20, height / 2 - 100); }

	@Override
	protected void init() {
		for (int i = 0; i < PAGES.size(); i++) {
			int idx = i;
			// The selected tab's label is prefixed with a yellow formatting code. The idx copy is
			// needed because the lambda cannot capture the changing loop variable.
			addRenderableWidget(new SWTheme.SWButton(left() + i * 50, top(), 47, 18,
					Component.literal((i == page ? "§e" : "") + PAGES.get(i).title()),
					b -> { page = idx; rebuildWidgets(); }));
		}
		List<Entry> es = PAGES.get(page).entries();
		for (int i = 0; i < es.size(); i++) {
			Entry e = es.get(i);
			// Entries fill two 148 px columns left to right, then move down 26 px per row. The
			// longest page has seven entries, and its last row ends at top + 128, above the hint
			// line at top + 160 and the Close button at top + 176.
			SWTheme.SWButton btn = new SWTheme.SWButton(left() + (i % 2) * 152, top() + 30 + (i / 2) * 26, 148, 20,
					Component.literal(e.label()), b -> run(e.command()));
			// The tooltip's second line shows the command in dark grey after a slash.
			if (!e.tip().isEmpty()) btn.setTooltip(Tooltip.create(Component.literal(e.tip() + "\n§8/" + e.command())));
			addRenderableWidget(btn);
		}
		addRenderableWidget(new SWTheme.SWButton(width / 2 - 50, top() + 176, 100, 20, Component.literal("Close"),
				b -> onClose()));
	}

	private void run(String cmd) {
		// The screen closes through the inherited onClose before the command goes out, and the
		// null checks skip sending when no player is connected.
		onClose();
		if (minecraft != null && minecraft.player != null) {
			minecraft.player.connection.sendCommand(cmd);
		}
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		renderBackground(g, mouseX, mouseY, partialTick);
		// A panel bottom at top + 206 leaves a margin below the Close button, which ends at top +
		// 196.
		SWTheme.panel(g, left() - 12, top() - 12, left() + 312, top() + 206);
		SWTheme.heading(g, font, "Galactic Datapad", width / 2, top() - 28, SWTheme.YELLOW);
		// Panel and heading are drawn before the widgets so the buttons render on top of them.
		// The widgets are drawn here rather than by super.render, which would draw the
		// background a second time over the panel and heading.
		for (var r : renderables) r.render(g, mouseX, mouseY, partialTick);
		g.drawCenteredString(font, "§8Every button runs a /starwars command - hover to see which.", width / 2, top() + 160, 0xFFFFFFFF);
	}

	@Override
	public boolean isPauseScreen() { return false; }
}
