/*
 * Builds a tabbed hub screen for profile statistics, deck cosmetics, a leaderboard and menu
 * settings, with every size derived from one layoutScale computed from field_22789 and
 * field_22790. method_25426 computes the panel layout and adds ModernButtons for the active tab
 * only. Every user action (tab, filter, scroll, setting) changes a field and calls rebuild, which
 * reruns that setup, so no button is ever edited after creation. method_25394 paints the panel,
 * then draws tab text read each frame from ClientProfileState, ClientCosmeticState and
 * ClientMenuSettings. Those states can change after the C2S requests sent here, so method_25393
 * compares them with what setup recorded and rebuilds when they differ.
 */
package dev.prilalio.durakpp.gui;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.cosmetic.ClientCosmeticState;
import dev.prilalio.durakpp.cosmetic.ClientDeckTextures;
import dev.prilalio.durakpp.cosmetic.DeckCatalog;
import dev.prilalio.durakpp.cosmetic.ClientMenuSettings;
import dev.prilalio.durakpp.network.C2SCosmeticPacket;
import dev.prilalio.durakpp.network.C2SProfileQueryPacket;
import dev.prilalio.durakpp.platform.multiver.GuiShim;
import dev.prilalio.durakpp.profile.ClientProfileState;
import dev.prilalio.durakpp.profile.GameKind;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11907;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4264;
import net.minecraft.class_437;
import net.minecraft.class_6382;

/**
 * All navigation state lives in the fields below, and button labels, values and enabled flags are
 * fixed when a button is built, so anything shown on a button only changes through rebuild.
 */
public final class BlocktopGamesScreen extends class_437 {

    /**
     * Declaration order matters: method_25426 stacks the sidebar buttons in this order, and
     * renderNavIcons picks an icon shape by the same ordinal.
     */
    private enum Tab {
        PROFILE("gui.durakpp.hub.tab.profile"),
        COSMETICS("gui.durakpp.hub.tab.cosmetics"),
        RATING("gui.durakpp.hub.tab.rating"),
        SETTINGS("gui.durakpp.hub.tab.settings");

        private final String key;

        Tab(String key) {
            this.key = key;
        }
    }

    /**
     * Picks the fill, border and text layout in ModernButton.method_75752. ROW and SETTING also
     * draw their value text on the right.
     */
    private enum ButtonStyle {
        TAB, CHIP, ROW, SETTING, PRIMARY, SUCCESS, GHOST
    }

    /**
     * Face textures for the "default" deck preview. Index i is used for preview card i, for i from
     * 0 to 3.
     */
    private static final class_2960[] CLASSIC_FACES = {
            Mino.id("textures/card/6_clubs.png"),
            Mino.id("textures/card/10_diamonds.png"),
            Mino.id("textures/card/queen_hearts.png"),
            Mino.id("textures/card/ace_spades.png")
    };
    /**
     * Drawn as the fifth preview card of the "default" deck.
     */
    private static final class_2960 CLASSIC_BACK = Mino.id("textures/card/back.png");

    /**
     * Active tab. It survives rebuild because method_25426 reads it to choose which init method
     * runs.
     */
    private Tab tab = Tab.PROFILE;
    /**
     * Current game filter. It is shared by the rating chips, the leaderboard values and the
     * profile queries sent on tab switches.
     */
    private GameKind filter = GameKind.ALL;
    /**
     * Profile opened from a leaderboard row. When null, renderProfile falls back to the snapshot's
     * own profile.
     */
    private ClientProfileState.Profile viewedProfile;
    /**
     * Index of the first deck shown. scrollDecks only keeps it at zero or above, and initCosmetics
     * clamps it from above.
     */
    private int deckOffset;
    /**
     * Decks chosen by initCosmetics. renderContentBackgrounds and renderCosmetics draw the same
     * list so rows line up with their select buttons.
     */
    private List<ClientCosmeticState.Metadata> visibleDecks = List.of();
    /**
     * Snapshot seen at the last setup. method_25393 compares it by reference to detect new profile
     * data.
     */
    private ClientProfileState.Snapshot renderedSnapshot = ClientProfileState.Snapshot.EMPTY;
    /**
     * Value of cosmeticMarker at the last setup, compared each tick while the cosmetics tab is
     * open.
     */
    private String renderedCosmeticMarker = "";

    /**
     * Panel and content rectangle in screen pixels, recomputed on every method_25426 call from
     * layoutScale.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int sidebarW;
    private int contentLeft;
    private int contentRight;
    private int contentTop;
    private int contentBottom;
    /**
     * Multiplier for every layout size through s().
     */
    private float layoutScale = 1F;
    /**
     * Multiplier for text, applied through a matrix scale in the draw helpers.
     */
    private float textScale = 0.6F;

    public BlocktopGamesScreen() {
        super(class_2561.method_43471("gui.durakpp.hub.title"));
    }

    @Override
    protected void method_25426() {
        // The 690 by 290 design panel is fitted to 88% of the screen on its tighter axis and
        // clamped to the range 0.45 to 1.6. For example, 960 by 540 gives min(1.224, 1.639), so
        // the scale is 1.224.
        layoutScale = Math.max(0.45F, Math.min(1.6F, Math.min(
                field_22789 * 0.88F / 690F,
                field_22790 * 0.88F / 290F
        )));
        // Text shrinks slightly faster than the layout but stays within 0.60 to 1.35. At
        // layoutScale 1.224 the request is 1.077, which the snap below rounds to 1.1. At
        // layoutScale 1 it is 0.88, which snaps to 0.9.
        float requestedTextScale = Math.max(0.60F, Math.min(1.35F, layoutScale * 0.88F));
        // Snap the text scale to steps of 0.05
        textScale = Math.round(requestedTextScale * 20F) / 20F;
        // The panel is centered on the screen. The content area starts right of the sidebar and
        // below the s(28) header strip.
        panelW = s(690);
        panelH = s(290);
        panelX = (field_22789 - panelW) / 2;
        panelY = (field_22790 - panelH) / 2;
        sidebarW = s(110);
        contentLeft = panelX + sidebarW + s(8);
        contentRight = panelX + panelW - s(9);
        contentTop = panelY + s(30);
        contentBottom = panelY + panelH - s(9);
        // These two values must be recorded here, after any state change, or method_25393 would
        // rebuild again on the next tick.
        renderedSnapshot = ClientProfileState.get();
        renderedCosmeticMarker = cosmeticMarker();

        // Tab buttons sit s(28) apart starting at s(34). renderNavIcons uses the same step with an
        // s(8) offset to place each icon inside its button.
        for (int i = 0; i < Tab.values().length; i++) {
            Tab target = Tab.values()[i];
            method_37063(new ModernButton(
                    panelX + s(2), panelY + s(34 + i * 28), sidebarW - s(4), s(24),
                    class_2561.method_43471(target.key), class_2561.method_43473(), ButtonStyle.TAB,
                    target == tab, () -> switchTab(target)
            ));
        }
        // The close button in the top-right corner uses the GHOST style, so it has no background.
        method_37063(new ModernButton(
                panelX + panelW - s(29), panelY + s(4), s(22), s(22),
                class_2561.method_43470("×"), class_2561.method_43473(), ButtonStyle.GHOST, false, this::method_25419
        ));
        // Only the active tab adds widgets. The other tabs draw nothing interactive.
        switch (tab) {
            case PROFILE -> initProfile();
            case COSMETICS -> initCosmetics();
            case RATING -> initRating();
            case SETTINGS -> initSettings();
        }
    }

    /**
     * Clicking the current tab does nothing. Any real switch drops a viewed profile so the profile
     * tab shows the player's own data. A query is sent for the tabs that show profile data.
     */
    private void switchTab(Tab target) {
        if (tab == target) return;
        tab = target;
        viewedProfile = null;
        if (target == Tab.PROFILE || target == Tab.RATING) C2SProfileQueryPacket.Client.request(filter);
        rebuild();
    }

    /**
     * Runs method_37067 and then method_25426, so the layout and every button are produced again
     * from the current fields.
     */
    private void rebuild() {
        method_37067();
        method_25426();
    }

    /**
     * The self profile is requested with GameKind.ALL, not with the current filter. renderProfile
     * shows a loading line until it arrives, and method_25393 rebuilds once the snapshot changes.
     */
    private void initProfile() {
        if (ClientProfileState.get().self() == null) C2SProfileQueryPacket.Client.request(GameKind.ALL);
    }

    /**
     * Shows a window of up to visibleDeckLimit() decks from the catalog. Each row gets a select
     * button, and arrows are added when not every deck fits.
     */
    private void initCosmetics() {
        ArrayList<ClientCosmeticState.Metadata> all = new ArrayList<>(ClientCosmeticState.catalog().values());
        int limit = visibleDeckLimit();
        // The offset is clamped to the range 0 to size minus limit. With 7 decks and a limit of 4,
        // an offset of 5 becomes 3, so the window always stays full when it can.
        deckOffset = Math.max(0, Math.min(deckOffset, Math.max(0, all.size() - limit)));
        // A copy is taken so the render methods keep a stable list until the next rebuild.
        visibleDecks = List.copyOf(all.subList(deckOffset, Math.min(all.size(), deckOffset + limit)));
        // The row start s(30) and step s(51) must match renderContentBackgrounds and
        // renderCosmetics, or buttons would drift off their rows.
        int y = contentTop + s(30);
        for (ClientCosmeticState.Metadata deck : visibleDecks) {
            boolean selected = deck.id().equals(ClientCosmeticState.selectedDeck());
            ModernButton button = method_37063(new ModernButton(
                    contentRight - s(69), y + s(13), s(59), s(19),
                    class_2561.method_43471(selected ? "gui.durakpp.hub.cosmetics.selected"
                            : "gui.durakpp.hub.cosmetics.select"),
                    class_2561.method_43473(), selected ? ButtonStyle.SUCCESS : ButtonStyle.PRIMARY,
                    false, () -> selectDeck(deck)
            ));
            // The selected deck's button is disabled, so method_25306 ignores clicks on it. Its
            // SUCCESS style still draws it in the normal text color.
            button.field_22763 = !selected;
            y += s(51);
        }
        // Arrows appear only when the catalog overflows the window. Each is disabled at its end of
        // the range.
        if (all.size() > limit) {
            ModernButton up = method_37063(new ModernButton(
                    contentRight - s(17), contentTop + s(18), s(16), s(16),
                    class_2561.method_43470("▲"), class_2561.method_43473(), ButtonStyle.GHOST, false, () -> scrollDecks(-1)
            ));
            ModernButton down = method_37063(new ModernButton(
                    contentRight - s(17), contentBottom - s(17), s(16), s(16),
                    class_2561.method_43470("▼"), class_2561.method_43473(), ButtonStyle.GHOST, false, () -> scrollDecks(1)
            ));
            up.field_22763 = deckOffset > 0;
            down.field_22763 = deckOffset + limit < all.size();
        }
    }

    /**
     * Sends the selection. Non-built-in decks that have no cached asset also request the asset.
     * The row updates when the cosmetic marker changes.
     */
    private void selectDeck(ClientCosmeticState.Metadata deck) {
        C2SCosmeticPacket.Client.select(deck.id());
        if (!deck.builtIn() && ClientCosmeticState.cachedPath(deck.id()) == null) {
            C2SCosmeticPacket.Client.requestAsset(deck.id());
        }
    }

    /**
     * Divides the space below the s(30) header by the s(51) row step, then clamps to the range 1
     * to 6. At scale 1 this is (251 - 30) / 51 = 4 rows.
     */
    private int visibleDeckLimit() {
        return Math.max(1, Math.min(6, (contentBottom - contentTop - s(30)) / Math.max(1, s(51))));
    }

    /**
     * A row of filter chips spans the content width, and below it a leaderboard built from the
     * current snapshot. Each row opens that player's profile.
     */
    private void initRating() {
        int filters = GameKind.values().length;
        int gap = s(4);
        // The content width minus the gaps is split evenly across all GameKind values, with each
        // chip at least s(34) wide.
        int filterW = Math.max(s(34), (contentRight - contentLeft - gap * (filters - 1)) / filters);
        for (int i = 0; i < filters; i++) {
            GameKind game = GameKind.values()[i];
            method_37063(new ModernButton(
                    contentLeft + i * (filterW + gap), contentTop + s(8), filterW, s(22),
                    class_2561.method_43471(game.translationKey()), class_2561.method_43473(), ButtonStyle.CHIP,
                    game == filter, () -> changeFilter(game)
            ));
        }

        ClientProfileState.Snapshot snapshot = ClientProfileState.get();
        // A snapshot holding another filter's list is still drawn until the requested one replaces
        // it.
        if (snapshot.filter() != filter) C2SProfileQueryPacket.Client.request(filter);
        int y = contentTop + s(55);
        // The row count is capped by both the leaderboardRows setting and the space left. At scale
        // 1 that is (251 - 55) / 25 = 7 rows.
        int maxRows = Math.min(ClientMenuSettings.leaderboardRows(), Math.max(1, (contentBottom - y) / Math.max(1, s(25))));
        for (int i = 0; i < Math.min(maxRows, snapshot.leaders().size()); i++) {
            ClientProfileState.Profile profile = snapshot.leaders().get(i);
            int rank = i + 1;
            method_37063(new ModernButton(
                    contentLeft, y, contentRight - contentLeft, s(22),
                    class_2561.method_43470(rank + ".  " + profile.name()),
                    class_2561.method_43470(Long.toString(rating(profile, filter))),
                    ButtonStyle.ROW, false, () -> openProfile(profile)
            ));
            y += s(25);
        }
    }

    /**
     * Does nothing when the chosen filter is already active.
     */
    private void changeFilter(GameKind game) {
        if (filter == game) return;
        filter = game;
        // initRating asks for the new filter's list.
        rebuild();
    }

    /**
     * Sets tab directly instead of going through switchTab, so viewedProfile is kept and no new
     * query is sent.
     */
    private void openProfile(ClientProfileState.Profile profile) {
        viewedProfile = profile;
        tab = Tab.PROFILE;
        rebuild();
    }

    /**
     * Settings use two columns of cards, s(28) apart vertically. Each card shows a label on the
     * left and the current value on the right.
     */
    private void initSettings() {
        int gap = s(10);
        // Two equal columns with one gap between them. Any odd pixel left over from the division
        // is dropped.
        int cardW = (contentRight - contentLeft - gap) / 2;
        int x1 = contentLeft;
        int x2 = x1 + cardW + gap;
        int y = contentTop + s(24);

        setting(x1, y, cardW, "gui.durakpp.hub.settings.theme", themeValue(), ClientMenuSettings::cycleTheme);
        setting(x2, y, cardW, "gui.durakpp.hub.settings.opacity",
                ClientMenuSettings.backgroundOpacity() + "%", ClientMenuSettings::cycleBackgroundOpacity);
        y += s(28);
        setting(x1, y, cardW, "gui.durakpp.hub.settings.compact",
                boolValue(ClientMenuSettings.compactStatistics()), ClientMenuSettings::toggleCompactStatistics);
        setting(x2, y, cardW, "gui.durakpp.hub.settings.animation",
                boolValue(ClientMenuSettings.animatedPreviews()), ClientMenuSettings::toggleAnimatedPreviews);
        y += s(28);
        setting(x1, y, cardW, "gui.durakpp.hub.settings.autodownload",
                boolValue(ClientMenuSettings.autoDownload()), ClientMenuSettings::toggleAutoDownload);
        setting(x2, y, cardW, "gui.durakpp.hub.settings.authors",
                boolValue(ClientMenuSettings.showDeckAuthors()), ClientMenuSettings::toggleShowDeckAuthors);
        y += s(28);
        setting(x1, y, cardW, "gui.durakpp.hub.settings.rating_rows",
                Integer.toString(ClientMenuSettings.leaderboardRows()), ClientMenuSettings::cycleLeaderboardRows);
    }

    /**
     * The value is captured as text when the button is built, so the action is followed by rebuild
     * to show the new value.
     */
    private void setting(int x, int y, int w, String labelKey, String value, Runnable action) {
        method_37063(new ModernButton(x, y, w, s(22), class_2561.method_43471(labelKey),
                class_2561.method_43470(value), ButtonStyle.SETTING, false, () -> {
            action.run();
            rebuild();
        }));
    }

    /**
     * The translation key is built from the theme enum's lowercase name, so each theme constant
     * needs a matching language entry.
     */
    private String themeValue() {
        return class_2561.method_43471("gui.durakpp.hub.settings.theme."
                + ClientMenuSettings.theme().name().toLowerCase(Locale.ROOT)).getString();
    }

    private String boolValue(boolean value) {
        return class_2561.method_43471(value ? "options.on" : "options.off").getString();
    }

    /**
     * ALL uses the overall rating. Any other kind uses that game's stats, or a Stats built from
     * zeros when the profile has no entry for it.
     */
    private static long rating(ClientProfileState.Profile profile, GameKind game) {
        return game == GameKind.ALL
                ? profile.overallRating()
                : profile.byGame().getOrDefault(game, new ClientProfileState.Stats(0, 0, 0, 0, 0, 0)).rating();
    }

    /**
     * No upper clamp is applied here. The rebuild that follows lets initCosmetics pull the offset
     * back into range.
     */
    private void scrollDecks(int amount) {
        deckOffset = Math.max(0, deckOffset + amount);
        rebuild();
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // The wheel scrolls decks only on the cosmetics tab and only right of the sidebar. Wheel
        // up (positive vertical) moves the window up by one deck.
        if (tab == Tab.COSMETICS && mouseX >= contentLeft && vertical != 0) {
            scrollDecks(vertical > 0 ? -1 : 1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Draws in this order: backdrop, shadow, panel, header, sidebar, deck-row backgrounds, then
     * super.method_25394, then the title, icons and tab text.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        Palette colors = palette();
        // Opacity is a percentage turned into an alpha byte. For example, 80 gives round(204.0) =
        // 204.
        int alpha = Math.round(ClientMenuSettings.backgroundOpacity() * 2.55F);
        // Palette backdrop values have no alpha byte, so the alpha computed from the setting is
        // ORed into the top eight bits.
        graphics.method_25294(0, 0, field_22789, field_22790, (alpha << 24) | colors.backdrop);
        shadow(graphics, panelX, panelY, panelX + panelW, panelY + panelH);
        panel(graphics, panelX, panelY, panelX + panelW, panelY + panelH, colors.surface, colors.border);
        int edge = Math.max(1, s(1));
        // Header strip with a thin divider inset by s(8), then the sidebar fill and a one-edge
        // vertical border.
        graphics.method_25294(panelX + edge, panelY + edge, panelX + panelW - edge, panelY + s(28), colors.header);
        graphics.method_25294(panelX + s(8), panelY + s(27), panelX + panelW - s(8), panelY + s(28), colors.border);
        graphics.method_25294(panelX + edge, panelY + s(28), panelX + sidebarW, panelY + panelH - edge, colors.sidebar);
        graphics.method_25294(panelX + sidebarW, panelY + s(28), panelX + sidebarW + edge, panelY + panelH - edge, colors.border);
        // Deck-row backgrounds are filled before super.method_25394 so they come earlier in the
        // draw order than the rest of the frame.
        renderContentBackgrounds(graphics, colors);
        super.method_25394(graphics, mouseX, mouseY, partialTick);

        drawText(graphics, class_2561.method_43470("BLOCKTOP"), panelX + s(9), panelY + s(9), colors.accent);
        // " GAMES" starts where the scaled width of "BLOCKTOP" ends, so the two colored words read
        // as one title.
        drawText(graphics, class_2561.method_43470(" GAMES"), panelX + s(9) + scaledWidth("BLOCKTOP"), panelY + s(9), colors.text);
        renderNavIcons(graphics, colors);
        switch (tab) {
            case PROFILE -> renderProfile(graphics, colors);
            case COSMETICS -> renderCosmetics(graphics, colors);
            case RATING -> renderRating(graphics, colors);
            case SETTINGS -> renderSettings(graphics, colors);
        }
    }

    /**
     * Only the cosmetics tab draws row backgrounds. The selected deck gets a bordered card and a
     * green left bar, and other decks get a plain card with a bottom divider.
     */
    private void renderContentBackgrounds(class_332 graphics, Palette colors) {
        if (tab != Tab.COSMETICS) return;
        int y = contentTop + s(30);
        for (ClientCosmeticState.Metadata deck : visibleDecks) {
            boolean selected = deck.id().equals(ClientCosmeticState.selectedDeck());
            if (selected) {
                panel(graphics, contentLeft, y, contentRight, y + s(44), colors.selectedCard, colors.success);
                graphics.method_25294(contentLeft, y + s(5), contentLeft + Math.max(1, s(1)), y + s(39), colors.success);
            } else {
                graphics.method_25294(contentLeft, y, contentRight, y + s(43), colors.card);
                graphics.method_25294(contentLeft + s(6), y + s(43), contentRight - s(6), y + s(44), colors.border);
            }
            y += s(51);
        }
    }

    /**
     * Small vector icons drawn from filled rectangles, using the accent color for the active tab
     * and muted for the rest.
     */
    private void renderNavIcons(class_332 graphics, Palette colors) {
        for (int i = 0; i < Tab.values().length; i++) {
            int x = panelX + s(7), y = panelY + s(42 + i * 28);
            int color = tab.ordinal() == i ? colors.accent : colors.muted;
            switch (i) {
                // Index 0 draws a small square above a wider block.
                case 0 -> {
                    graphics.method_25294(x + s(4), y, x + s(10), y + s(6), color);
                    graphics.method_25294(x + s(1), y + s(7), x + s(13), y + s(12), color);
                }
                case 1 -> {
                    graphics.method_25294(x + s(1), y + s(1), x + s(13), y + s(11), color);
                    // Cut-outs are painted in the sidebar color to punch holes into the shape
                    // drawn just before.
                    graphics.method_25294(x + s(4), y + s(4), x + s(6), y + s(6), colors.sidebar);
                    graphics.method_25294(x + s(9), y + s(3), x + s(11), y + s(5), colors.sidebar);
                }
                case 2 -> {
                    graphics.method_25294(x + s(2), y, x + s(12), y + s(2), color);
                    graphics.method_25294(x + s(4), y + s(2), x + s(10), y + s(9), color);
                    graphics.method_25294(x + s(2), y + s(9), x + s(12), y + s(11), color);
                }
                default -> {
                    graphics.method_25294(x + s(2), y + s(2), x + s(12), y + s(11), color);
                    graphics.method_25294(x + s(5), y + s(4), x + s(9), y + s(9), colors.sidebar);
                }
            }
        }
    }

    /**
     * Shows a summary card, then per-game cards in two columns. Games missing from byGame leave
     * their grid slot empty.
     */
    private void renderProfile(class_332 graphics, Palette colors) {
        ClientProfileState.Profile profile = viewedProfile != null ? viewedProfile : ClientProfileState.get().self();
        if (profile == null) {
            drawCenteredText(graphics, class_2561.method_43471("gui.durakpp.hub.loading"),
                    (contentLeft + contentRight) / 2, contentTop + s(38), colors.muted);
            return;
        }

        int summaryY = contentTop + s(10);
        graphics.method_25294(contentLeft, summaryY, contentRight, summaryY + s(48), colors.card);
        drawText(graphics, class_2561.method_43470(profile.name()), contentLeft + s(16), summaryY + s(11), colors.text);
        class_2561 ratingText = class_2561.method_43469("gui.durakpp.hub.profile.rating", profile.overallRating());
        drawText(graphics, ratingText, contentRight - s(16) - scaledWidth(ratingText), summaryY + s(11), colors.accent);
        // The clip width is divided by textScale because method_27523 measures unscaled text. At
        // scale 1 that is (563 - 32) / 0.9, which rounds to 590.
        String recordText = field_22793.method_27523(class_2561.method_43469("gui.durakpp.hub.profile.record",
                profile.games(), profile.wins(), profile.losses(), profile.draws()).getString(),
                Math.round((contentRight - contentLeft - s(32)) / textScale));
        drawText(graphics, recordText, contentLeft + s(16), summaryY + s(33), colors.muted);

        int gap = s(10);
        int cardW = (contentRight - contentLeft - gap) / 2, startY = summaryY + s(57);
        // Rows are the number of playable games divided by two, rounded up, since cards fill two
        // columns.
        int rows = (GameKind.PLAYABLE.size() + 1) / 2;
        // Card height shares the remaining height among the rows, clamped to the range s(38) to
        // s(48). At scale 1, with 184 pixels and 3 rows, that is (184 - 20) / 3 = 54, which clamps
        // to 48.
        int cardH = Math.max(s(38), Math.min(s(48), (contentBottom - startY - gap * (rows - 1)) / rows));
        for (int i = 0; i < GameKind.PLAYABLE.size(); i++) {
            GameKind game = GameKind.PLAYABLE.get(i);
            ClientProfileState.Stats stats = profile.byGame().get(game);
            // Skipping keeps index i, so the slot stays empty instead of later cards moving up.
            if (stats == null) continue;
            // Even indices go to the left column and odd ones to the right, with a row every two
            // cards.
            int x = contentLeft + (i % 2) * (cardW + gap), y = startY + (i / 2) * (cardH + gap);
            graphics.method_25294(x, y, x + cardW, y + cardH, colors.card);
            graphics.method_25294(x, y, x + Math.max(1, s(3)), y + cardH, colors.accent);
            drawText(graphics, class_2561.method_43471(game.translationKey()), x + s(13), y + s(10), colors.text);
            String statsText = field_22793.method_27523(class_2561.method_43469("gui.durakpp.hub.profile.short_stats",
                    stats.games(), stats.wins(), String.format(Locale.ROOT, "%.1f%%", stats.winRate()), stats.rating()).getString(),
                    Math.round((cardW - s(26)) / textScale));
            drawText(graphics, statsText, x + s(13), y + s(30), colors.muted);
            // Wager wins are shown only in the non-compact mode and only when above zero.
            if (!ClientMenuSettings.compactStatistics() && stats.wagerItemsWon() > 0) {
                class_2561 wagers = class_2561.method_43469("gui.durakpp.hub.profile.wagers", stats.wagerItemsWon());
                drawText(graphics, wagers, x + cardW - s(12) - scaledWidth(wagers), y + s(10), colors.success);
            }
        }
    }

    /**
     * Header hint on the left, help text on the right, then one row per visibleDecks entry with a
     * preview, the name, an optional author and the description.
     */
    private void renderCosmetics(class_332 graphics, Palette colors) {
        drawText(graphics, class_2561.method_43470("▱"), contentLeft + s(5), contentTop + s(8), colors.text);
        drawText(graphics, class_2561.method_43471("gui.durakpp.hub.cosmetics.hint"), contentLeft + s(20), contentTop + s(8), colors.text);
        class_2561 help = class_2561.method_43471("gui.durakpp.hub.cosmetics.choose_hint");
        drawText(graphics, help, contentRight - s(18) - scaledWidth(help), contentTop + s(8), colors.muted);
        int y = contentTop + s(30);
        for (ClientCosmeticState.Metadata deck : visibleDecks) {
            drawDeckPreview(graphics, deck, contentLeft + s(9), y + s(4), colors);
            int textX = contentLeft + s(91);
            drawText(graphics, class_2561.method_43470(deck.name()), textX, y + s(5), colors.text);
            if (ClientMenuSettings.showDeckAuthors() && !deck.author().isBlank()) {
                drawText(graphics, class_2561.method_43469("gui.durakpp.hub.cosmetics.author", deck.author()), textX, y + s(17), colors.accent);
            }
            class_2561 description = deckDescription(deck);
            // The clip leaves s(82) on the right for the select button, which sits at contentRight
            // - s(69) with width s(59).
            String clipped = field_22793.method_27523(description.getString(),
                    Math.round((contentRight - textX - s(82)) / textScale));
            // A server deck without its asset shows the download notice in the description's place.
            if (!deck.builtIn() && ClientCosmeticState.cachedPath(deck.id()) == null) {
                drawText(graphics, class_2561.method_43471("gui.durakpp.hub.cosmetics.download"), textX, y + s(31), colors.warning);
            } else {
                drawText(graphics, clipped, textX, y + s(31), colors.muted);
            }
            y += s(51);
        }
    }

    /**
     * Only the "default" and "anime" ids have their own descriptions. Every other id uses the
     * shared server description.
     */
    private class_2561 deckDescription(ClientCosmeticState.Metadata deck) {
        return class_2561.method_43471(switch (deck.id()) {
            case "default" -> "gui.durakpp.hub.cosmetics.description.default";
            case "anime" -> "gui.durakpp.hub.cosmetics.description.anime";
            default -> "gui.durakpp.hub.cosmetics.description.server";
        });
    }

    /**
     * Draws five overlapping cards s(14) apart: four faces and one back. When the deck's art is
     * not available yet, empty frames and an ellipsis are drawn instead.
     */
    private void drawDeckPreview(class_332 graphics, ClientCosmeticState.Metadata deck, int x, int y, Palette colors) {
        boolean available = deck.builtIn() || ClientCosmeticState.cachedPath(deck.id()) != null;
        // A sine wave on the wall clock with amplitude s(1) and a period of about 2.8 seconds.
        // Only the fifth card moves.
        int lift = ClientMenuSettings.animatedPreviews()
                ? Math.round((float) Math.sin(System.currentTimeMillis() / 450D) * s(1))
                : 0;
        if (!available) {
            // The stagger s(i % 2) alternates the cards between offsets 0 and s(1).
            for (int i = 0; i < 5; i++) cardFrame(graphics, x + i * s(14), y + s(i % 2), colors);
            drawCenteredText(graphics, "…", x + s(38), y + s(14), colors.muted);
            return;
        }
        // Atlas columns for the four face cards. Face i takes row i of the atlas.
        int[] ranks = {4, 8, 10, 12};
        for (int i = 0; i < 5; i++) {
            int cardX = x + i * s(14), cardY = y + (i == 4 ? lift : s(i % 2));
            // A translucent shadow offset by s(2) behind each card.
            graphics.method_25294(cardX + s(2), cardY + s(2), cardX + s(22), cardY + s(36), 0x66000000);
            if ("default".equals(deck.id())) {
                class_2960 texture = i == 4 ? CLASSIC_BACK : CLASSIC_FACES[i];
                // The default deck uses separate full-image textures of 330 by 495, so the whole
                // image is sampled.
                GuiShim.blit(graphics, texture, cardX, cardY, s(22), s(34), 0F, 0F, 330, 495, 330, 495);
            } else {
                class_2960 atlas = ClientDeckTextures.atlas(deck.id());
                // Other decks sample one cell from their atlas. The back comes from BACK_COLUMN in
                // row 0, and face i from column ranks[i] in row i.
                int rank = i == 4 ? ClientDeckTextures.BACK_COLUMN : ranks[i], suit = i == 4 ? 0 : i;
                GuiShim.blit(graphics, atlas, cardX, cardY, s(22), s(34),
                        rank * ClientDeckTextures.CELL_WIDTH, suit * ClientDeckTextures.CELL_HEIGHT, ClientDeckTextures.CELL_WIDTH,
                        ClientDeckTextures.CELL_HEIGHT, DeckCatalog.ATLAS_WIDTH, DeckCatalog.ATLAS_HEIGHT);
            }
            // A one-edge border is drawn over the texture on all four sides.
            int edge = Math.max(1, s(1));
            graphics.method_25294(cardX, cardY, cardX + s(22), cardY + edge, colors.cardBorder);
            graphics.method_25294(cardX, cardY + s(34) - edge, cardX + s(22), cardY + s(34), colors.cardBorder);
            graphics.method_25294(cardX, cardY, cardX + edge, cardY + s(34), colors.cardBorder);
            graphics.method_25294(cardX + s(22) - edge, cardY, cardX + s(22), cardY + s(34), colors.cardBorder);
        }
    }

    /**
     * An empty card outline: the border color filled, then the card color inset by one edge.
     */
    private void cardFrame(class_332 graphics, int x, int y, Palette colors) {
        int edge = Math.max(1, s(1));
        graphics.method_25294(x, y, x + s(22), y + s(34), colors.cardBorder);
        graphics.method_25294(x + edge, y + edge, x + s(22) - edge, y + s(34) - edge, colors.card);
    }

    /**
     * Column headers, the player's own place when selfRank is positive, and an empty notice when
     * the leaderboard is empty. The rows themselves are ROW buttons.
     */
    private void renderRating(class_332 graphics, Palette colors) {
        drawText(graphics, class_2561.method_43471("gui.durakpp.hub.rating.player"),
                contentLeft + s(14), contentTop + s(38), colors.muted);
        drawText(graphics, class_2561.method_43471("gui.durakpp.hub.rating.value"),
                contentRight - s(66), contentTop + s(38), colors.muted);
        ClientProfileState.Snapshot snapshot = ClientProfileState.get();
        if (snapshot.selfRank() > 0) {
            class_2561 place = class_2561.method_43469("gui.durakpp.hub.rating.place", snapshot.selfRank());
            drawText(graphics, place, contentRight - scaledWidth(place), contentBottom - s(14), colors.accent);
        }
        if (snapshot.leaders().isEmpty()) {
            drawCenteredText(graphics, class_2561.method_43471("gui.durakpp.hub.rating.empty"),
                    (contentLeft + contentRight) / 2, contentTop + s(86), colors.muted);
        }
    }

    /**
     * Title at the top, and a subtitle footer clipped to the content width in scaled units.
     */
    private void renderSettings(class_332 graphics, Palette colors) {
        drawText(graphics, class_2561.method_43471("gui.durakpp.hub.settings.title"), contentLeft, contentTop + s(8), colors.text);
        String footer = field_22793.method_27523(class_2561.method_43471("gui.durakpp.hub.settings.subtitle").getString(),
                Math.round((contentRight - contentLeft) / textScale));
        drawText(graphics, footer, contentLeft, contentBottom - s(14), colors.muted);
    }

    @Override
    public void method_25393() {
        // Profile tabs rebuild when the snapshot instance changes. The cosmetics tab rebuilds when
        // the selected deck or the catalog hash changes.
        super.method_25393();
        if (((tab == Tab.PROFILE || tab == Tab.RATING) && renderedSnapshot != ClientProfileState.get())
                || (tab == Tab.COSMETICS && !renderedCosmeticMarker.equals(cosmeticMarker()))) {
            rebuild();
        }
    }

    /**
     * Joins the selected deck and the catalog's hash into one string, so a change to either one
     * changes the marker.
     */
    private String cosmeticMarker() {
        return ClientCosmeticState.selectedDeck() + ":" + ClientCosmeticState.catalog().hashCode();
    }

    // Scales a layout size; non-zero sizes never shrink below one pixel
    private int s(int value) {
        // For example, at scale 0.45, s(1) rounds to 0 but returns 1. s(690) at scale 1.224
        // returns 845.
        return Math.max(value == 0 ? 0 : 1, Math.round(value * layoutScale));
    }

    /**
     * Font width multiplied by textScale, so it matches the size drawText actually produces on
     * screen.
     */
    private int scaledWidth(class_2561 text) {
        return Math.round(field_22793.method_27525(text) * textScale);
    }

    private int scaledWidth(String text) {
        return Math.round(field_22793.method_1727(text) * textScale);
    }

    /**
     * field_2000 scaled by textScale, at least 1. Buttons use it to center text vertically.
     */
    private int scaledLineHeight() {
        return Math.max(1, Math.round(field_22793.field_2000 * textScale));
    }

    /**
     * Screen coordinates are divided by textScale because they are applied inside the scaled
     * matrix. With x = 100 and scale 0.9, the text is drawn at 111, which lands back near 100.
     * push and pop keep the scale from leaking into later draws.
     */
    private void drawText(class_332 graphics, class_2561 text, int x, int y, int color) {
        GuiShim.pushMatrix(graphics);
        GuiShim.scale(graphics, textScale, textScale);
        int textX = Math.round(x / textScale), textY = Math.round(y / textScale);
        GuiShim.drawString(graphics, field_22793, text, textX, textY, color, false);
        GuiShim.popMatrix(graphics);
    }

    private void drawText(class_332 graphics, String text, int x, int y, int color) {
        GuiShim.pushMatrix(graphics);
        GuiShim.scale(graphics, textScale, textScale);
        int textX = Math.round(x / textScale), textY = Math.round(y / textScale);
        GuiShim.drawString(graphics, field_22793, text, textX, textY, color, false);
        GuiShim.popMatrix(graphics);
    }

    private void drawCenteredText(class_332 graphics, class_2561 text, int centerX, int y, int color) {
        GuiShim.pushMatrix(graphics);
        GuiShim.scale(graphics, textScale, textScale);
        // Half the unscaled text width is subtracted after dividing the center by textScale, since
        // both are in the scaled space.
        int textX = Math.round(centerX / textScale - field_22793.method_27525(text) / 2F);
        int textY = Math.round(y / textScale);
        GuiShim.drawString(graphics, field_22793, text, textX, textY, color, false);
        GuiShim.popMatrix(graphics);
    }

    private void drawCenteredText(class_332 graphics, String text, int centerX, int y, int color) {
        GuiShim.pushMatrix(graphics);
        GuiShim.scale(graphics, textScale, textScale);
        int textX = Math.round(centerX / textScale - field_22793.method_1727(text) / 2F);
        int textY = Math.round(y / textScale);
        GuiShim.drawString(graphics, field_22793, text, textX, textY, color, false);
        GuiShim.popMatrix(graphics);
    }

    /**
     * Each theme supplies the fourteen Palette colors. Only backdrop omits the alpha byte, which
     * method_25394 adds from the opacity setting.
     */
    private Palette palette() {
        return switch (ClientMenuSettings.theme()) {
            case MIDNIGHT -> new Palette(0x07101A, 0xFA07121F, 0xFF081522, 0xFF07111D, 0xFF0B1B2B,
                    0xFF10243A, 0x88405A73, 0xFF2588FF, 0xFFF1F6FF, 0xFF8FA2BC,
                    0xFF46D86F, 0xFFF0B94C, 0xFF050A10, 0xFF082412);
            case WARM -> new Palette(0x100C09, 0xFA1D1916, 0xFF29211C, 0xFF211B17, 0xFF302721,
                    0xFF382D25, 0xFF4B3B30, 0xFFE9A15B, 0xFFFFF5E9, 0xFFBCA99A,
                    0xFF78D89A, 0xFFF1BF5B, 0xFF17110E, 0xFF213421);
            case HIGH_CONTRAST -> new Palette(0x000000, 0xFC080A0D, 0xFF11151B, 0xFF080A0D, 0xFF161C24,
                    0xFF1E2938, 0xFF6D7D94, 0xFF71C4FF, 0xFFFFFFFF, 0xFFCDD7E5,
                    0xFF66F29A, 0xFFFFD166, 0xFF000000, 0xFF12341D);
        };
    }

    /**
     * A bordered box: the full rectangle in the border color, then the fill inset by one edge on
     * every side.
     */
    private void panel(class_332 graphics, int x1, int y1, int x2, int y2, int fill, int border) {
        int edge = Math.max(1, s(1));
        graphics.method_25294(x1, y1, x2, y2, border);
        graphics.method_25294(x1 + edge, y1 + edge, x2 - edge, y2 - edge, fill);
    }

    /**
     * A translucent rectangle offset by s(5) down and to the right.
     */
    private void shadow(class_332 graphics, int x1, int y1, int x2, int y2) {
        graphics.method_25294(x1 + s(5), y1 + s(5), x2 + s(5), y2 + s(5), 0x77000000);
    }

    /**
     * One button class for every control on the screen. It reads the palette on each draw, so a
     * theme change shows at once.
     */
    private final class ModernButton extends class_4264 {

        private final class_2561 value;
        private final ButtonStyle style;
        private final boolean selected;
        private final Runnable action;

        private ModernButton(int x, int y, int width, int height, class_2561 message, class_2561 value,
                             ButtonStyle style, boolean selected, Runnable action) {
            super(x, y, width, height, message);
            this.value = value;
            this.style = style;
            this.selected = selected;
            this.action = action;
        }

        @Override
        public void method_25306(class_11907 input) {
            if (field_22763) action.run();
        }

        @Override
        protected void method_47399(class_6382 output) {
            method_37021(output);
        }

        @Override
        protected void method_75752(class_332 graphics, int mouseX, int mouseY, float partialTick) {
            Palette colors = palette();
            boolean hover = method_25367() && field_22763;
            // Selected or hovered buttons use cardHover. Otherwise the color depends on style, and
            // hover counts only while the button is enabled.
            int fill = selected ? colors.cardHover : hover ? colors.cardHover : switch (style) {
                case TAB, GHOST -> colors.sidebar;
                case PRIMARY -> colors.primaryButton();
                case SUCCESS -> colors.selectedCard;
                default -> colors.card;
            };
            int border = selected || hover ? colors.accent : colors.border;
            // TAB draws a background only when selected or hovered, SETTING draws a fill with an
            // inset bottom divider, GHOST draws none, and the other styles draw a bordered panel.
            if (style == ButtonStyle.TAB) {
                if (selected || hover) graphics.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), fill);
            } else if (style == ButtonStyle.SETTING) {
                int edge = Math.max(1, s(1));
                graphics.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364() - edge, fill);
                graphics.method_25294(method_46426() + s(6), method_46427() + method_25364() - edge, method_46426() + method_25368() - s(6), method_46427() + method_25364(), colors.border);
            } else if (style != ButtonStyle.GHOST) {
                panel(graphics, method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), fill, border);
            }
            // A thin accent bar on the left edge marks the active tab.
            if (selected && style == ButtonStyle.TAB) {
                graphics.method_25294(method_46426(), method_46427() + s(4), method_46426() + s(2), method_46427() + method_25364() - s(4), colors.accent);
            }
            // Disabled buttons use the muted color. SUCCESS is exempt so the selected deck's
            // disabled button stays readable.
            int color = field_22763 || style == ButtonStyle.SUCCESS ? colors.text : colors.muted;
            class_310 minecraft = class_310.method_1551();
            if (style == ButtonStyle.TAB) {
                drawText(graphics, method_25369(), method_46426() + s(26),
                        method_46427() + (method_25364() - scaledLineHeight()) / 2, color);
            } else if (style == ButtonStyle.SETTING) {
                int textY = method_46427() + (method_25364() - scaledLineHeight()) / 2;
                drawText(graphics, method_25369(), method_46426() + s(9), textY, colors.text);
                int valueW = scaledWidth(value);
                drawText(graphics, value, method_46426() + method_25368() - valueW - s(9), textY,
                        hover ? colors.accent : colors.muted);
            } else if (style == ButtonStyle.ROW) {
                int valueW = scaledWidth(value);
                // The name is clipped to leave room for the value plus s(34) of padding, measured
                // in unscaled font units.
                String rowText = minecraft.field_1772.method_27523(method_25369().getString(),
                        Math.round((method_25368() - valueW - s(34)) / textScale));
                drawText(graphics, rowText, method_46426() + s(10), method_46427() + (method_25364() - scaledLineHeight()) / 2, color);
                drawText(graphics, value, method_46426() + method_25368() - valueW - s(12),
                        method_46427() + (method_25364() - scaledLineHeight()) / 2,
                        selected ? colors.accent : colors.text);
            } else {
                drawCenteredText(graphics, method_25369(), method_46426() + method_25368() / 2,
                        method_46427() + (method_25364() - scaledLineHeight()) / 2, color);
            }
        }
    }

    /**
     * Colors are ARGB ints, except backdrop, which is RGB only.
     */
    private record Palette(int backdrop, int surface, int header, int sidebar, int card,
                           int cardHover, int border, int accent, int text, int muted,
                           int success, int warning, int cardBorder, int selectedCard) {

        /**
         * The same dark blue for every theme.
         */
        int primaryButton() {
            return 0xFF0B2850;
        }
    }
}
