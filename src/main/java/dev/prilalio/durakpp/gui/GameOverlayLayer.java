/*
 * Draws the card-table overlay each frame. render picks a table, preferring the one tied to the
 * player's hand cards over the one under the cursor. It then draws either the idle view (results
 * or state messages, a start hint, the rule list) or the active view (status lines, per-player
 * badge rows, cursor hint, alarm box), and finally the hand of cards at the right edge. Along the
 * way it ticks TurnDeadMan, sets the table's zoom target, prunes expired ephemeral shards from the
 * table's client data, and writes MinoClient.handCardOverlayActive and
 * MinoClient.globalFovModifier.
 */
package dev.prilalio.durakpp.gui;

import com.mojang.datafixers.util.Pair;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.MinoClient;
import dev.prilalio.durakpp.block.BlockEntityMinoTable;
import dev.prilalio.durakpp.block.BlockMinoTable;
import dev.prilalio.durakpp.block.MinoTableClientData;
import dev.prilalio.durakpp.cosmetic.ClientCosmeticState;
import dev.prilalio.durakpp.cosmetic.ClientDeckTextures;
import dev.prilalio.durakpp.cosmetic.DeckCatalog;
import dev.prilalio.durakpp.entity.EntityAutoPlayer;
import dev.prilalio.durakpp.game.Card;
import dev.prilalio.durakpp.game.CardGame;
import dev.prilalio.durakpp.game.CardPlayer;
import dev.prilalio.durakpp.game.TableRuleConfig;
import dev.prilalio.durakpp.game.client.gui.BadgeGuiShard;
import dev.prilalio.durakpp.game.client.gui.MessageGuiShard;
import dev.prilalio.durakpp.game.client.gui.PendingActionGuiShard;
import dev.prilalio.durakpp.game.client.gui.PlayBadgeGuiShard;
import dev.prilalio.durakpp.game.client.shard.ShardExtractor;
import dev.prilalio.durakpp.game.client.shard.ShardExtractors;
import dev.prilalio.durakpp.game.shard.ActionReportShard;
import dev.prilalio.durakpp.game.shard.ActionReportShards;
import dev.prilalio.durakpp.game.shard.GameWonShard;
import dev.prilalio.durakpp.game.shard.PlayShard;
import dev.prilalio.durakpp.item.ItemHandCards;
import dev.prilalio.durakpp.network.C2SPrivateTableStatePacket;
import dev.prilalio.durakpp.platform.multiver.GuiShim;
import dev.prilalio.durakpp.render.EntityAutoPlayerRenderer;

import it.unimi.dsi.fastutil.longs.Long2FloatArrayMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.class_1068;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_746;
import net.minecraft.class_7532;
import net.minecraft.class_9779;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Used through INSTANCE and has no instance fields: all per-table state read or changed while
 * drawing lives in the table's clientData, in TurnDeadMan and in MinoClient statics.
 */
public class GameOverlayLayer {
    /**
     * Tint for current badges that are not play badges; ephemeral badges use BG_COLOR_BACKDROP
     * instead.
     */
    private static final int BG_COLOR_SOLID = 0x888888;
    private static final int BG_COLOR_BACKDROP = 0x444444;
    /**
     * Shifted into the alpha byte by drawStringWithBackdrop, which gives a translucent black box
     * of 0x66000000.
     */
    private static final int BACKDROP_ALPHA = 0x66;

    private static final int AVATAR_SIZE = 16;
    private static final int NAME_PAD_X = 3;
    private static final int ROW_HEIGHT = AVATAR_SIZE + 4;
    /**
     * The rendered width of this sample sets one fixed name column for every row, so badges line
     * up whatever the name length; truncateName shortens long names to the same three-dot-three
     * shape.
     */
    private static final String NAME_MEASURE = "WWW…WWW";

    /**
     * Fractions of the screen height: the text panel starts at 30%, and the player panel prefers
     * 40% but must end by 75%.
     */
    private static final float TEXT_PANEL_TOP = 0.30f;
    private static final float PLAYER_PANEL_TOP = 0.40f;
    private static final float PLAYER_PANEL_BOTTOM = 0.75f;

    /**
     * Ephemeral entries older than this are removed from the list outright; a badge or message
     * with a shorter duration of its own has already faded out before then.
     */
    private static final long MAX_EPHEMERAL_DURATION_MS = 8000L;

    private static final int RULE_SQUARE_SIZE = 12;
    private static final int RULE_SQUARE_TEXT_GAP = 5;
    private static final int RULE_ROW_SPACING = 2;
    /**
     * 12 px square plus 2 px spacing, so every rule row, the title included, advances 14 px.
     */
    private static final int RULE_ROW_HEIGHT = RULE_SQUARE_SIZE + RULE_ROW_SPACING;

    public static final GameOverlayLayer INSTANCE = new GameOverlayLayer();

    /**
     * The position from the hand cards wins over the cursor pick. If the two point at different
     * tables, the active panel is skipped and zoom is reset, but the hand still draws. Every early
     * exit clears the dead-man state and the hand-overlay flag, so nothing stays stale once the
     * player leaves a table.
     */
    public void render(@NotNull class_332 guiGraphics, @NotNull class_9779 deltaTracker) {
        final float partialTick = deltaTracker.method_60637(false);
        final class_746 player = class_310.method_1551().field_1724;
        final class_638 level = class_310.method_1551().field_1687;
        // With no player or level there is nothing to look up, so the outside-game state is set
        // before returning.
        if (player == null || level == null) {
            TurnDeadMan.setOutsideGame();
            MinoClient.handCardOverlayActive = false;
            return;
        }

        final class_2338 handCardGamePos = ItemHandCards.getHandCardGamePos(player);
        final class_2338 hitResultGamePos = BlockMinoTable.Client.getCursorPickedGame();
        final class_2338 gamePos;
        if (handCardGamePos != null) {
            gamePos = handCardGamePos;
        } else {
            gamePos = hitResultGamePos;
        }
        if (gamePos == null) {
            TurnDeadMan.setOutsideGame();
            MinoClient.handCardOverlayActive = false;
            return;
        }
        // Only a table block entity at the chosen position gets an overlay; any other block
        // entity, or none, takes the else branch.
        if (level.method_8321(gamePos) instanceof BlockEntityMinoTable tableEntity) {
            // With no running game the idle view is drawn and the zoom target goes back to 0.
            if (tableEntity.game == null) {
                renderGameInactive(guiGraphics, tableEntity);
                TurnDeadMan.setOutsideGame();
                tableEntity.clientData.setZoomTarget(0);
            } else {
                // TurnDeadMan is ticked once per frame, with the partial tick, for as long as a
                // game exists at this table.
                TurnDeadMan.tick(tableEntity.game, partialTick);
                // Holding cards from one table while looking at another: zoom is reset and the
                // active panel is not drawn for the table under the cursor.
                if (handCardGamePos != null && hitResultGamePos != null && !Objects.equals(handCardGamePos, hitResultGamePos)) {
                    tableEntity.clientData.setZoomTarget(0);
                } else {
                    renderGameActive(guiGraphics, tableEntity);
                }
            }
            // The flag is true only when renderHandCards actually drew a hand, which needs a
            // running game and an unredacted hand for the local player.
            MinoClient.handCardOverlayActive = renderHandCards(guiGraphics, partialTick);
        } else {
            TurnDeadMan.setOutsideGame();
            MinoClient.handCardOverlayActive = false;
        }
    }

    /**
     * Stacks text from getTextPanelY downward: results or state messages, a blank line, the start
     * hint, then the rule list placed by the room available.
     */
    private void renderGameInactive(class_332 guiGraphics, BlockEntityMinoTable tableEntity) {
        // When the options flag field_1842 is set, nothing is drawn.
        if (class_310.method_1551().field_1690.field_1842) return;
        final int x = 20;
        int y = getTextPanelY();
        final class_327 font = class_310.method_1551().field_1772;
        final Function<UUID, String> nameResolver = buildNameResolver(null, tableEntity);

        final boolean hasGameWon = tableEntity.stateShards.stream()
                .anyMatch(stateShard -> stateShard instanceof GameWonShard);

        // A finished game is shown with the full shard panel. tableEntity.game is null here, so
        // renderShardPanel skips direction arrows and top-card badges and has no current player.
        if (hasGameWon) {
            final List<CardPlayer> playerList = tableEntity.getPlayersList();
            final int playerPanelY = getPlayerPanelY(y, playerList.size(), font);
            y = renderShardPanel(guiGraphics, font, x, y, playerPanelY, tableEntity, tableEntity.game, playerList, null, null, nameResolver);
        } else {
            // Without a result, each state shard with a registered extractor adds its messages one
            // below another; shards with no extractor are skipped.
            for (ActionReportShard shard : tableEntity.stateShards) {
                ShardExtractor<ActionReportShard> extractor = ShardExtractors.getUnchecked(shard.shardType());
                if (extractor == null) continue;
                for (MessageGuiShard msg : extractor.extractMessages(shard, nameResolver)) {
                    msg.render(guiGraphics, font, x, y, msg.color, 0xFF);
                    y += msg.getAdvance(font);
                }
            }
        }

        y += font.field_2000;

        drawStringWithBackdrop(guiGraphics, font,
                class_2561.method_43471("gui.durakpp.play.start_hint"),
                x, y, 0xFF00DD55);
        y += font.field_2000 * 2;

        // Width is measured with TableRuleConfig.DEFAULT, not the table's own rules. Example:
        // screen width 480, rules width 150 gives right edge 460 and left edge 310, so the list
        // goes right-aligned at y 60; at width 320 the left edge is 150, so the list goes under
        // the hint instead.
        final int rulesWidth = getGameRulesWidth(font);
        final int screenWidth = class_310.method_1551().method_22683().method_4486();
        final int rulesRightEdge = screenWidth - 20;
        final int rulesLeftEdge = rulesRightEdge - rulesWidth;

        // Rules go to the right edge when there is room, otherwise below the text panel
        if (rulesLeftEdge > 200) {
            renderGameRules(guiGraphics, font, tableEntity.rules, false, rulesRightEdge, 60);
        } else {
            renderGameRules(guiGraphics, font, tableEntity.rules, true, x, y);
        }
    }

    /**
     * Zoom is updated before the field_1842 check, so the table camera still reacts when the text
     * is hidden.
     */
    private void renderGameActive(class_332 guiGraphics, BlockEntityMinoTable tableEntity) {
        final class_746 player = class_310.method_1551().field_1724;
        final CardPlayer cardPlayer = ItemHandCards.getCardPlayer(player);
        final CardPlayer currentPlayer = tableEntity.game.players.get(tableEntity.game.currentPlayerIndex);

        final MinoTableClientData clientData = tableEntity.clientData;
        // On the local player's turn in DISCARD_HAND the target is 1.0. Otherwise a target at or
        // below 1.01 is raised to 1.5, and once progress reaches 1.5 it settles at 1.05. Example:
        // target 0 becomes 1.5, progress climbs to 1.5, target drops to 1.05 and stays there
        // because 1.05 is above 1.01. Returning from DISCARD_HAND leaves 1.0, which restarts the
        // overshoot.
        if (currentPlayer.equals(cardPlayer)) {
            if (tableEntity.game.currentPlayerPhase == CardGame.PlayerActionPhase.DISCARD_HAND) {
                clientData.setZoomTarget(1.0);
            } else {
                if (clientData.getZoomTarget() < 1.01) {
                    clientData.setZoomTarget(1.5);
                } else if (clientData.getZoomProgress() >= 1.5) {
                    clientData.setZoomTarget(1.05);
                }
            }
        } else {
            clientData.setZoomTarget(0);
        }

        if (class_310.method_1551().field_1690.field_1842) return;

        final int x = 20;
        int y = getTextPanelY();
        final class_327 font = class_310.method_1551().field_1772;
        final Function<UUID, String> nameResolver = buildNameResolver(tableEntity.game, tableEntity);

        drawStringWithBackdrop(guiGraphics, font, class_2561.method_43471("gui.durakpp.play.game_active"), x, y, 0xFF7090FF);
        y += font.field_2000;

        // The phase key comes from the enum name in lower case, for example OPEN_ATTACK becomes
        // gui.durakpp.play.phase.open_attack; other players see the current player's name instead.
        if (currentPlayer.equals(cardPlayer)) {
            drawStringWithBackdrop(guiGraphics, font,
                    class_2561.method_43471("gui.durakpp.play.phase." + tableEntity.game.phase.name().toLowerCase()),
                    x, y, 0xFFFFAA00);
        } else {
            drawStringWithBackdrop(guiGraphics, font,
                    class_2561.method_43469("gui.durakpp.play.turn_other", currentPlayer.name),
                    x, y, 0xFFAAAAAA);
        }
        y += font.field_2000;

        // Status line arguments in order: localized trump suit, cards left in deck, cards on the
        // table, attack limit.
        drawStringWithBackdrop(guiGraphics, font, class_2561.method_43469(
                "gui.durakpp.play.table_status",
                class_2561.method_43471("game.durakpp.card.suit." + tableEntity.game.trumpSuit.serializedName()),
                tableEntity.game.deck.size(),
                tableEntity.game.table.size(),
                tableEntity.game.attackLimit
        ), x, y, 0xFFE0E0E0);
        y += font.field_2000 * 2;

        // While player.method_5715() is true the rule list replaces the player and message panel;
        // cursor hints are drawn either way.
        if (player != null && player.method_5715()) {
            renderGameRules(guiGraphics, font, tableEntity.rules, true, x, y);
        } else {
            final UUID selfUuid = player != null ? player.method_5667() : null;
            final int playerPanelY = getPlayerPanelY(y, tableEntity.game.players.size(), font);
            y = renderShardPanel(guiGraphics, font, x, y, playerPanelY, tableEntity, tableEntity.game, tableEntity.game.players, currentPlayer, selfUuid, nameResolver);
        }

        renderCursorHints(guiGraphics, font, tableEntity, cardPlayer, currentPlayer);
    }

    /**
     * Returns the y below the last message drawn. When playerY differs from y, player rows sit at
     * playerY and messages go back to start at the original y, stopping 4 px above the player
     * rows; otherwise messages follow the rows. Badges come from three sources drawn in order:
     * current state shards, the top-card play badge, then fading ephemeral shards.
     */
    private int renderShardPanel(class_332 guiGraphics, class_327 font,
                                 int x, int y, int playerY,
                                 @NotNull BlockEntityMinoTable tableEntity,
                                 @Nullable CardGame game,
                                 @NotNull List<CardPlayer> players,
                                 @Nullable CardPlayer currentPlayer,
                                 UUID selfUuid,
                                 Function<UUID, String> nameResolver) {
        // getPlayerPanelY returns y itself when there is no room to move the panel down, and that
        // case selects the combined layout.
        final boolean separatePlayerPanel = playerY != y;
        final int messageY = y;
        y = playerY;
        final int nameWidth = font.method_1727(NAME_MEASURE) + NAME_PAD_X * 2;
        final boolean hasGameWon = tableEntity.stateShards.stream()
                .anyMatch(stateShard -> stateShard instanceof GameWonShard);

        final Map<UUID, List<BadgeGuiShard>> currentBadges = new LinkedHashMap<>();
        final List<MessageGuiShard> currentMessages = new ArrayList<>();
        for (ActionReportShard shard : tableEntity.stateShards) {
            ShardExtractor<ActionReportShard> extractor = ShardExtractors.getUnchecked(shard.shardType());
            if (extractor == null) continue;
            // After a win only GAME_WON shards add badges, but every state shard still contributes
            // its messages.
            if (!hasGameWon || shard.shardType() == ActionReportShards.GAME_WON) {
                mergeBadges(currentBadges, extractor.extractBadges(shard));
            }
            currentMessages.addAll(extractor.extractMessages(shard, nameResolver));
        }

        final Map<UUID, List<BadgeGuiShard>> topCardBadges = new LinkedHashMap<>();
        // With no PlayShard in the current state, the top card is shown as a play badge on
        // topCardPlayer, or on the current player when topCardPlayer is null.
        if (!hasGameWon && game != null) {
            boolean currentHasPlay = tableEntity.stateShards.stream()
                    .anyMatch(stateShard -> stateShard instanceof PlayShard);
            if (!currentHasPlay) {
                UUID badgeOwner = game.topCardPlayer != null ? game.topCardPlayer : game.players.get(game.currentPlayerIndex).uuid;
                topCardBadges.put(badgeOwner, List.of(new PlayBadgeGuiShard(game.topCard)));
            }
        }

        final long currentTime = System.currentTimeMillis();
        final Map<UUID, List<Pair<BadgeGuiShard, Integer>>> noteworthyBadges = new LinkedHashMap<>();
        final List<Pair<MessageGuiShard, Integer>> noteworthyMessages = new ArrayList<>();

        // Walk newest first; expired entries are dropped from the list in place
        final List<Pair<ActionReportShard, Long>> ephemeralShards = tableEntity.clientData.getEphemeralShards();
        final ListIterator<Pair<ActionReportShard, Long>> it = ephemeralShards.listIterator(ephemeralShards.size());
        while (it.hasPrevious()) {
            final Pair<ActionReportShard, Long> entry = it.previous();
            final long insertTime = entry.getSecond();
            // Removal goes through the iterator, so the shared list in clientData shrinks for
            // every later reader, not just for this frame.
            if (currentTime - insertTime > MAX_EPHEMERAL_DURATION_MS) {
                it.remove();
                continue;
            }
            final ShardExtractor<ActionReportShard> extractor = ShardExtractors.getUnchecked(entry.getFirst().shardType());
            if (extractor == null) continue;

            final Map<UUID, List<BadgeGuiShard>> badges = extractor.extractBadges(entry.getFirst());
            for (Map.Entry<UUID, List<BadgeGuiShard>> badgeEntry : badges.entrySet()) {
                // The key is created before filtering, so a player can end up with an empty list
                // when all of its badges have faded out.
                noteworthyBadges.computeIfAbsent(badgeEntry.getKey(), key -> new ArrayList<>());
                for (BadgeGuiShard badge : badgeEntry.getValue()) {
                    // Alpha holds full until half the duration is left, then falls linearly.
                    // Example: duration 4000 ms with 1000 ms left gives 1000 / 2000 = 0.5, alpha
                    // 127. Values under 0.1 (under 200 ms left here) are dropped. Newest entries
                    // are walked first, so they lead each list.
                    final long remaining = insertTime + badge.getEphemeralDurationMs() - currentTime;
                    if (remaining <= 0) continue;
                    final float alphaF = class_3532.method_15363((remaining / (badge.getEphemeralDurationMs() * 0.5f)), 0, 1);
                    if (alphaF < 0.1f) continue;
                    noteworthyBadges.get(badgeEntry.getKey()).add(new Pair<>(badge, (int) (alphaF * 0xFF)));
                }
            }

            for (MessageGuiShard msg : extractor.extractMessages(entry.getFirst(), nameResolver)) {
                final long remaining = insertTime + msg.getEphemeralDurationMs() - currentTime;
                if (remaining <= 0) continue;
                final float alphaF = class_3532.method_15363((remaining / (msg.getEphemeralDurationMs() * 0.5f)), 0, 1);
                if (alphaF < 0.1f) continue;
                noteworthyMessages.add(new Pair<>(msg, (int) (alphaF * 0xFF)));
            }
        }

        final int screenWidth = class_310.method_1551().method_22683().method_4486();
        final double zoomProg = tableEntity.clientData.getZoomProgress();
        // Same card width formula as renderCardList but with progress clamped to 0..1.5, so badges
        // stop 35 px short of the hand. Example: screen 480 and width 100 give rightMargin 370 and
        // badgeRightLimit 335.
        final int CARD_WIDTH = (int) (100 * class_3532.method_16436(class_3532.method_15350(zoomProg, 0.0, 1.5), 0.93, 1.00));
        final int rightMargin = screenWidth - 10 - CARD_WIDTH;
        final int badgeRightLimit = rightMargin - 35;

        final boolean isFirstDiscard = game != null && game.currentPlayerPhase == CardGame.PlayerActionPhase.DISCARD_HAND;
        final boolean isSecondDiscard = game != null && game.currentPlayerPhase == CardGame.PlayerActionPhase.DISCARD_DRAWN;

        // Player rows appear only when some badge exists or the current player is in the first
        // discard. With none, the rows are skipped entirely and messages start where the rows
        // would have been in the combined layout.
        final boolean hasBadges = !currentBadges.isEmpty() || !topCardBadges.isEmpty() || !noteworthyBadges.isEmpty() || (currentPlayer != null && isFirstDiscard);

        if (!players.isEmpty() && hasBadges) {
            // Yellow marks the local player's own turn; blue marks anyone else's.
            final int highlightColor = currentPlayer != null && currentPlayer.uuid.equals(selfUuid) ? 0xFFFFFF00 : 0xFF0094DA;
            for (CardPlayer p : players) {
                int rowX = x;

                final boolean isCurrent = p.equals(currentPlayer);

                // With a game, a 16 px column before the avatar holds the direction arrow for the
                // current row, at atlas u 208 or 218 and shifted 6 px by direction, plus "+N" when
                // more than one card must be drawn; without a game the column is left out.
                if (game != null) {
                    if (isCurrent) {
                        GuiShim.blit(guiGraphics, ATLAS_LOCATION, x + 3, y + (game.isAntiClockwise ? 0 : 6), game.isAntiClockwise ? 208.0F : 218.0F, 25.0F, 10, 10, 256, 128);
                        if (game.drawCount > 1) {
                            final String drawText = "+" + game.drawCount;
                            GuiShim.drawCenteredString(guiGraphics, font, drawText, x + 8, y + (game.isAntiClockwise ? 12 : 4) - font.field_2000 / 2, 0xFFFFAAAA);
                        }
                    }
                    rowX += AVATAR_SIZE;
                }
                if (isCurrent) {
                    // One pixel wider on every side than the avatar, so it shows as a border
                    // behind the head.
                    guiGraphics.method_25294(rowX - 1, y - 1, rowX + AVATAR_SIZE + 1, y + AVATAR_SIZE + 1, highlightColor);
                }
                final class_2960 skinTexture = resolveSkinTexture(p.uuid, tableEntity);
                class_7532.method_44445(guiGraphics, skinTexture, rowX, y, AVATAR_SIZE, true, false, 0xFFFFFFFF);
                rowX += AVATAR_SIZE;

                final class_2561 nameComp = truncateName(p.name, font, nameWidth - NAME_PAD_X * 2);
                // The dark name box starts 1 px right on the current row so it does not cover the
                // highlight border's right edge.
                guiGraphics.method_25294(rowX + (isCurrent ? 1 : 0), y, rowX + nameWidth, y + AVATAR_SIZE, 0x66000000);
                GuiShim.drawString(guiGraphics, font, nameComp, rowX + NAME_PAD_X, y + (AVATAR_SIZE - font.field_2000) / 2, isCurrent ? 0xFFFFFFFF : 0xFFAAAAAA, true);
                rowX += nameWidth;

                // Blinks the pending-action marker in place of the first badge while the drawn card awaits discard
                final boolean isSecondDiscardAndPulsing = isSecondDiscard && currentPlayer.uuid.equals(selfUuid) && (class_310.method_1551().field_1687 != null ? class_310.method_1551().field_1687.method_75260() : 0) % 40 >= 32;

                if (isCurrent && (isFirstDiscard || isSecondDiscardAndPulsing)) {
                    PendingActionGuiShard.INSTANCE.render(guiGraphics, font, rowX, y, highlightColor, 0xFF);
                    rowX += PendingActionGuiShard.INSTANCE.getAdvance(font);
                }

                // While the marker blinks in the second discard, the first current badge is
                // skipped so the marker takes its slot instead of pushing the row right.
                for (BadgeGuiShard badge : currentBadges.getOrDefault(p.uuid, List.of()).stream().skip(isCurrent && isSecondDiscardAndPulsing ? 1 : 0).toList()) {
                    // The first badge that would pass badgeRightLimit ends the loop, so later
                    // badges in the same group are not drawn even if narrower.
                    if (rowX + badge.getAdvance(font) > badgeRightLimit) break;
                    int tint = badge instanceof PlayBadgeGuiShard ? 0xFF1677B8 : BG_COLOR_SOLID;
                    badge.render(guiGraphics, font, rowX, y, tint, 0xFF);
                    rowX += badge.getAdvance(font);
                }
                for (BadgeGuiShard badge : topCardBadges.getOrDefault(p.uuid, List.of())) {
                    if (rowX + badge.getAdvance(font) > badgeRightLimit) break;
                    int tint = badge instanceof PlayBadgeGuiShard ? 0xFF1677B8 : BG_COLOR_SOLID;
                    badge.render(guiGraphics, font, rowX, y, tint, 0xFF);
                    rowX += badge.getAdvance(font);
                }
                for (Pair<BadgeGuiShard, Integer> entry : noteworthyBadges.getOrDefault(p.uuid, List.of())) {
                    if (rowX + entry.getFirst().getAdvance(font) > badgeRightLimit) break;
                    entry.getFirst().render(guiGraphics, font, rowX, y, BG_COLOR_BACKDROP, entry.getSecond());
                    rowX += entry.getFirst().getAdvance(font);
                }
                // Rows are 20 px apart, 16 px avatar plus 4 px gap; a blank line follows the last
                // row.
                y += ROW_HEIGHT;
            }
            y += font.field_2000;
        }

        if (separatePlayerPanel) y = messageY;

        for (MessageGuiShard msg : currentMessages) {
            // Only the separate layout bounds current messages; in the combined layout they always
            // draw in full.
            if (separatePlayerPanel && y + msg.getAdvance(font) > playerY - 4) break;
            msg.render(guiGraphics, font, x, y, msg.color, 0xFF);
            y += msg.getAdvance(font);
        }

        for (Pair<MessageGuiShard, Integer> entry : noteworthyMessages) {
            final MessageGuiShard msg = entry.getFirst();
            // The bottom limit is either 4 px above the player rows or one line plus 40 px above
            // the screen bottom; the first message that does not fit stops the loop.
            final int messageBottom = separatePlayerPanel
                    ? playerY - 4
                    : class_310.method_1551().method_22683().method_4502() - font.field_2000 - 40;
            if (y + msg.getAdvance(font) > messageBottom) break;
            // Messages without preserveColor are greyed to 0xAAAAAA so they read as older than
            // current messages.
            final int tintColor = msg.preserveColor ? msg.color : 0xAAAAAA;
            msg.render(guiGraphics, font, x, y, tintColor, entry.getSecond());
            y += msg.getAdvance(font);
        }

        return y;
    }

    /**
     * Anchored 8 px right of screen centre. An action hint appears only when the cursor hits a
     * table block on the local player's turn. The alarm box is placed below that hint when
     * present, else at the centre line.
     */
    private static void renderCursorHints(class_332 guiGraphics, class_327 font, BlockEntityMinoTable tableEntity, CardPlayer cardPlayer, CardPlayer currentPlayer) {
        final int width = class_310.method_1551().method_22683().method_4486();
        final int height = class_310.method_1551().method_22683().method_4502();
        int x = width / 2 + 8;
        int y = height / 2;

        final class_239 hitResult = class_310.method_1551().field_1765;
        // Only a hit of type field_1332 is cast to class_3965; other hit kinds skip the hint but
        // still reach the alarm.
        if (hitResult != null && hitResult.method_17783() == class_239.class_240.field_1332) {
            final class_2338 hitPos = ((class_3965) hitResult).method_17777();
            final class_2680 hitState = class_310.method_1551().field_1687.method_8320(hitPos);
            if (hitState.method_27852(Mino.BLOCK_MINO_TABLE.get())) {
                // Aiming at the pile means passing, and each phase below words that differently,
                // for example taking the cards while defending.
                final boolean isPass = BlockMinoTable.Client.isCursorHittingPile();

                if (currentPlayer.equals(cardPlayer)) {
                    final class_2561 cursorMessage = switch (tableEntity.game.phase) {
                        case OPEN_ATTACK -> isPass
                                ? class_2561.method_43471("gui.durakpp.play.cursor.must_attack")
                                : class_2561.method_43471("gui.durakpp.play.cursor.attack");
                        case DEFEND -> isPass
                                ? class_2561.method_43471("gui.durakpp.play.cursor.take")
                                : class_2561.method_43471("gui.durakpp.play.cursor.defend");
                        case THROW_IN -> isPass
                                ? class_2561.method_43471("gui.durakpp.play.cursor.beaten")
                                : class_2561.method_43471("gui.durakpp.play.cursor.throw_in");
                        case THROW_IN_AFTER_TAKE -> isPass
                                ? class_2561.method_43471("gui.durakpp.play.cursor.finish_throw_in")
                                : class_2561.method_43471("gui.durakpp.play.cursor.throw_in");
                    };

                    // Only the pass hint pulses; t runs 0 to 1 once a second, for example 250 ms
                    // into the second gives 0.25. Non-pass hints use t = 1 throughout.
                    final float pulseProgress = isPass ? (System.currentTimeMillis() % 1000) / 1000f : 1f;
                    final int bgColor = lerpColor(0x80AAAA66, 0x80000000, pulseProgress);
                    final int textColor = lerpColor(0xFF222222, 0xFFFFFFDD, pulseProgress);

                    final int msgWidth = font.method_27525(cursorMessage);
                    final int msgHeight = font.field_2000;
                    // Centres the box on the screen midline, then moves y 6 px past its bottom so
                    // the alarm does not overlap.
                    y -= msgHeight / 2;
                    guiGraphics.method_25294(x, y - 2, x + msgWidth + 8, y + msgHeight + 3, bgColor);

                    GuiShim.drawString(guiGraphics, font, cursorMessage, x + 4, y, textColor);
                    y += msgHeight + 6;
                }
            }
        }

        // A 47 px box with a 1 px black shadow offset down-right; its fill alternates via
        // cycleColor (first colour for ticks 0 to 15, second for 16 to 19 of each 20) behind the
        // atlas icon at u 208, v 50.
        if (TurnDeadMan.isAlarmActive()) {
            guiGraphics.method_25294(x + 1, y + 1, x + 48, y + 48, 0xFF000000);
            guiGraphics.method_25294(x, y, x + 47, y + 47, cycleColor(20, 16, 0xFFEDEDED, 0xFFF5F47C));

            GuiShim.blit(guiGraphics, ATLAS_LOCATION, x, y, 47, 47, 208.0F, 50.0F, 47, 47, 256, 128);
        }
    }

    /**
     * Order must match getRuleValues index for index; renderGameRules pairs them by position.
     */
    private static final String[] RULE_KEYS = {
            "gui.durakpp.table_rules.deck_size",
            "gui.durakpp.table_rules.hand_6",
            "gui.durakpp.table_rules.max_attack.value",
            "gui.durakpp.table_rules.throw_after_take",
            "gui.durakpp.table_rules.other_attackers",
            "gui.durakpp.table_rules.lowest_trump",
            "gui.durakpp.table_rules.transfer",
    };

    /**
     * The first three entries describe values rather than toggles, so their squares are always
     * lit.
     */
    private static boolean[] getRuleValues(TableRuleConfig rules) {
        return new boolean[]{
                true,
                true,
                true,
                rules.allowThrowAfterTake(),
                rules.allowOtherAttackers(),
                rules.lowestTrumpStarts(),
                rules.allowTransfer()
        };
    }

    /**
     * Two keys take arguments: the deck size chosen by use52CardDeck and the maximum attack cards;
     * all others are plain translations.
     */
    private static class_2561 getRuleText(String key, TableRuleConfig rules) {
        return switch (key) {
            case "gui.durakpp.table_rules.deck_size" ->
                    class_2561.method_43469(key, rules.use52CardDeck() ? Card.STANDARD_DECK_SIZE : Card.DURAK_DECK_SIZE);
            case "gui.durakpp.table_rules.max_attack.value" ->
                    class_2561.method_43469(key, rules.maxAttackCards());
            default -> class_2561.method_43471(key);
        };
    }

    /**
     * Widest of the title and one row (square, gap, longest rule text); texts are measured with
     * TableRuleConfig.DEFAULT values.
     */
    private static int getGameRulesWidth(class_327 font) {
        int maxTextWidth = 0;
        for (String key : RULE_KEYS) {
            maxTextWidth = Math.max(maxTextWidth, font.method_27525(getRuleText(key, TableRuleConfig.DEFAULT)));
        }
        final int titleWidth = font.method_27525(class_2561.method_43471("gui.durakpp.table_rules.title"));
        final int rowWidth = RULE_SQUARE_SIZE + RULE_SQUARE_TEXT_GAP + maxTextWidth;
        return Math.max(rowWidth, titleWidth);
    }

    /**
     * With leftSide, x is the left edge and squares precede text. Otherwise x is the right edge,
     * and squares and text are right-aligned to it with the text left of the square. Each square
     * has a 1 px black shadow offset down-right.
     */
    private static void renderGameRules(class_332 guiGraphics, class_327 font, TableRuleConfig rules, boolean leftSide, int x, int y) {
        final class_2561 title = class_2561.method_43471("gui.durakpp.table_rules.title");
        final boolean[] values = getRuleValues(rules);
        // Centres text on the square; a line height of 9 would give (12 - 9) / 2 = 1 px.
        final int textYOffset = (RULE_SQUARE_SIZE - font.field_2000) / 2;

        if (leftSide) {
            GuiShim.drawString(guiGraphics, font, title, x, y, 0xFF7090FF, true);
            y += RULE_ROW_HEIGHT;
            for (int i = 0; i < RULE_KEYS.length; i++) {
                final boolean enabled = values[i];
                final int squareColor = enabled ? 0xFF55AA55 : 0xFF444444;
                guiGraphics.method_25294(x + 1, y + 1, x + 1 + RULE_SQUARE_SIZE, y + 1 + RULE_SQUARE_SIZE, 0xFF000000);
                guiGraphics.method_25294(x, y, x + RULE_SQUARE_SIZE, y + RULE_SQUARE_SIZE, squareColor);

                final int textColor = enabled ? 0xFFFFFFFF : 0xFF888888;
                GuiShim.drawString(guiGraphics, font, getRuleText(RULE_KEYS[i], rules), x + RULE_SQUARE_SIZE + RULE_SQUARE_TEXT_GAP, y + textYOffset, textColor, true);
                y += RULE_ROW_HEIGHT;
            }
        } else {
            GuiShim.drawString(guiGraphics, font, title, x - font.method_27525(title), y, 0xFF7090FF, true);
            y += RULE_ROW_HEIGHT;
            for (int i = 0; i < RULE_KEYS.length; i++) {
                final boolean enabled = values[i];
                final int squareColor = enabled ? 0xFF55AA55 : 0xFF444444;
                final int squareX = x - RULE_SQUARE_SIZE;
                guiGraphics.method_25294(squareX + 1, y + 1, squareX + 1 + RULE_SQUARE_SIZE, y + 1 + RULE_SQUARE_SIZE, 0xFF000000);
                guiGraphics.method_25294(squareX, y, squareX + RULE_SQUARE_SIZE, y + RULE_SQUARE_SIZE, squareColor);

                final int textColor = enabled ? 0xFFFFFFFF : 0xFF888888;
                final class_2561 text = getRuleText(RULE_KEYS[i], rules);
                GuiShim.drawString(guiGraphics, font, text, squareX - RULE_SQUARE_TEXT_GAP - font.method_27525(text), y + textYOffset, textColor, true);
                y += RULE_ROW_HEIGHT;
            }
        }
    }

    private static int getTextPanelY() {
        final int screenHeight = class_310.method_1551().method_22683().method_4502();
        // Example: height 240 gives 72, while height 180 gives 54 and is raised to the minimum 60.
        return Math.max(60, Math.round(screenHeight * TEXT_PANEL_TOP));
    }

    /**
     * Example: height 240, 4 players, line height 9. Preferred is 96, the panel is 9 + 80 = 89
     * tall, and the bottom limit is min(180, 176) = 176, so the maximum start is 87 and the result
     * is 87 unless minimumY is larger. A result equal to minimumY selects the combined layout in
     * renderShardPanel.
     */
    private static int getPlayerPanelY(int minimumY, int playerCount, class_327 font) {
        final int screenHeight = class_310.method_1551().method_22683().method_4502();
        final int preferredY = Math.round(screenHeight * PLAYER_PANEL_TOP);
        final int panelHeight = font.field_2000 + playerCount * ROW_HEIGHT;
        final int maximumY = Math.min(Math.round(screenHeight * PLAYER_PANEL_BOTTOM), screenHeight - 64) - panelHeight;
        return Math.max(minimumY, Math.min(preferredY, maximumY));
    }

    /**
     * Each of the four ARGB channels is pulled out by shifting, interpolated on its own and packed
     * back, so alpha fades along with colour.
     */
    private static int lerpColor(int from, int to, float t) {
        final int a = (int) class_3532.method_16439(t, from >> 24 & 0xFF, to >> 24 & 0xFF);
        final int r = (int) class_3532.method_16439(t, from >> 16 & 0xFF, to >> 16 & 0xFF);
        final int g = (int) class_3532.method_16439(t, from >> 8 & 0xFF, to >> 8 & 0xFF);
        final int b = (int) class_3532.method_16439(t, from & 0xFF, to & 0xFF);
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Returns a for the first aTicks of each cycleTicks-long cycle and b for the rest; with no
     * level the tick count is 0, so a is returned.
     */
    private static int cycleColor(int cycleTicks, int aTicks, int a, int b) {
        final long ticks = class_310.method_1551().field_1687 != null
                ? class_310.method_1551().field_1687.method_75260()
                : 0L;
        return ticks % cycleTicks >= aTicks ? b : a;
    }

    /**
     * Looks up the name first among the running game's players (game may be null), then in the
     * table's player list, and finally falls back to the first 8 characters of the UUID string.
     */
    private static Function<UUID, String> buildNameResolver(CardGame game, BlockEntityMinoTable tableEntity) {
        return uuid -> {
            if (game != null) {
                for (CardPlayer p : game.players) {
                    if (p.uuid.equals(uuid)) return p.name;
                }
            }
            for (CardPlayer p : tableEntity.getPlayersList()) {
                if (p.uuid.equals(uuid)) return p.name;
            }
            return uuid.toString().substring(0, 8);
        };
    }

    /**
     * Names that fit, or have 6 characters or fewer, are kept even if too wide; longer ones keep
     * the first and last three, for example "Alexander" becomes "Ale…der".
     */
    private static class_2561 truncateName(String name, class_327 font, int maxWidth) {
        if (font.method_1727(name) <= maxWidth) return class_2561.method_43470(name);
        if (name.length() <= 6) return class_2561.method_43470(name);
        return class_2561.method_43470(name.substring(0, 3) + "…" + name.substring(name.length() - 3));
    }

    /**
     * Appends per player rather than replacing, so badges from several shards for one UUID
     * accumulate in shard order.
     */
    private static void mergeBadges(Map<UUID, List<BadgeGuiShard>> target, Map<UUID, List<BadgeGuiShard>> source) {
        for (Map.Entry<UUID, List<BadgeGuiShard>> e : source.entrySet()) {
            target.computeIfAbsent(e.getKey(), key -> new ArrayList<>()).addAll(e.getValue());
        }
    }

    /**
     * Tries the connection's entry for the UUID first, then an EntityAutoPlayer with that UUID
     * found in a box of extent 20 around the table via its renderer, and finally a texture derived
     * from the UUID alone.
     */
    private static class_2960 resolveSkinTexture(UUID uuid, BlockEntityMinoTable tableEntity) {
        final class_634 connection = class_310.method_1551().method_1562();
        if (connection != null) {
            final class_640 info = connection.method_2871(uuid);
            if (info != null) return info.method_52810().comp_1626().comp_3627();
        }
        final class_638 level = class_310.method_1551().field_1687;
        if (level != null) {
            final class_238 searchArea = class_238.method_30048(class_243.method_24953(tableEntity.method_11016()), 20, 20, 20);
            for (EntityAutoPlayer autoPlayer : level.method_18467(EntityAutoPlayer.class, searchArea)) {
                if (autoPlayer.method_5667().equals(uuid)) {
                    // The cast assumes the renderer registered for EntityAutoPlayer is
                    // EntityAutoPlayerRenderer.
                    final EntityAutoPlayerRenderer renderer =
                            (EntityAutoPlayerRenderer) class_310.method_1551().method_1561().method_3953(autoPlayer);
                    return renderer.resolveClientSkinTexture(autoPlayer);
                }
            }
        }
        return class_1068.method_4648(uuid).comp_1626().comp_3627();
    }

    private static void drawStringWithBackdrop(class_332 guiGraphics,
                                               class_327 font,
                                               class_2561 text,
                                               int x,
                                               int y,
                                               int color) {
        // The box spans 2 px past the text on each side and one line height tall.
        guiGraphics.method_25294(x - 2, y, x + font.method_27525(text) + 2, y + font.field_2000, BACKDROP_ALPHA << 24);
        guiGraphics.method_51439(font, text, x, y, color, true);
    }

    /**
     * GUI atlas of 256 by 128 used for the direction arrows and the alarm icon.
     */
    public static final class_2960 ATLAS_LOCATION = Mino.id("textures/gui/deck.png");

    /**
     * Returns true only when a hand was drawn, which render stores in
     * MinoClient.handCardOverlayActive. The hand comes from the game's copy of the player matched
     * by equality with the hand-card player; that copy is sorted in place every frame so the
     * stored hand index always refers to sorted order.
     */
    private boolean renderHandCards(class_332 guiGraphics, float partialTick) {
        if (class_310.method_1551().field_1690.field_1842) return false;
        final class_327 font = class_310.method_1551().field_1772;
        final class_746 player = class_310.method_1551().field_1724;
        final class_638 level = class_310.method_1551().field_1687;
        if (player == null || level == null) return false;

        final class_2338 gamePos = ItemHandCards.getHandCardGamePos(player);
        if (gamePos == null) return false;
        if (level.method_8321(gamePos) instanceof BlockEntityMinoTable tableEntity) {
            final CardPlayer playerWithoutHand = ItemHandCards.getCardPlayer(player);
            if (tableEntity.game == null) return false;

            final CardPlayer realPlayer = tableEntity.game.players.stream()
                    .filter(p -> p.equals(playerWithoutHand))
                    .findFirst()
                    .orElse(null);
            if (realPlayer == null) return false;
            // The server has not sent our hand yet; ask for it and skip this frame
            if (realPlayer.isHandRedacted()) {
                C2SPrivateTableStatePacket.Client.request(gamePos);
                return false;
            }
            realPlayer.hand.sort(Card::compareTo);

            // Clamped into the hand; for example index 7 in a 5-card hand becomes 4, and an empty
            // hand yields 0.
            int clientHandIndex = class_3532.method_15340(
                    ItemHandCards.getClientHandIndex(player),
                    0,
                    Math.max(realPlayer.hand.size() - 1, 0)
            );
            final MinoTableClientData clientData = tableEntity.clientData;
            // Tracking and animations are advanced before the render state is built, so the state
            // reflects this frame's zoom and offsets.
            clientData.updateLocalPlayerTracking(tableEntity.game, player.method_5667());
            clientData.tickAnimations(partialTick);

            final int width = class_310.method_1551().method_22683().method_4486();
            final int height = class_310.method_1551().method_22683().method_4502();
            MinoTableClientData.HandRenderState state = clientData.getHandRenderState(realPlayer, clientHandIndex, height);
            // Only the current player can act; for others the selection and highlights are
            // suppressed in renderCardList.
            final boolean canAct = tableEntity.game.players.get(tableEntity.game.currentPlayerIndex).equals(realPlayer);

            renderCardList(guiGraphics, font, state, clientData, width, height, partialTick, canAct);

            // Zoom progress, clamped to 0..1, feeds the global FOV modifier, narrowing the view as
            // the table zooms in.
            MinoClient.globalFovModifier = class_3532.method_16436(class_3532.method_15350(clientData.getZoomProgress(), 0.0, 1.0), 1.0, 0.97);
            return true;
        }
        return false;
    }

    /**
     * Cards stack from top to bottom in hand order, each 20 * spacing below the previous and drawn
     * over it. The last card sits half a card above the screen bottom, minus one spacing step, so
     * its lower part runs off screen.
     */
    private void renderCardList(class_332 guiGraphics, class_327 font, MinoTableClientData.HandRenderState state, MinoTableClientData clientData, int screenWidth, int screenHeight, float deltaPartialTick, boolean canAct) {
        final List<Card> cards = state.cards();
        final LongArrayList cardHashes = state.cardHashes();
        final double zoomProg = state.zoomProgress();
        final float yOffset = state.yOffset();
        final float spacingMul = state.spacingMultiplier();
        final int selectedIndex = canAct ? state.selectedIndex() : -1;
        final Set<Long> highlightHashes = canAct ? state.highlightHashes() : Set.of();

        final boolean useXOff = state.useXOffAnimation();

        final float CARD_SPACING = 20 * spacingMul;

        final int CARD_WIDTH = (int) (100 * class_3532.method_16436(zoomProg, 0.93, 1.00));
        // Fixed 5.6 by 8.9 aspect ratio; a width of 100 gives a height of 158.
        final int CARD_HEIGHT = (int) (CARD_WIDTH * (8.9 / 5.6));

        // Horizontal offsets persist per card hash in clientData; entries for cards no longer in
        // the hand are removed so the map does not grow.
        final Long2FloatArrayMap xOffMap = useXOff ? clientData.getHandCardXOff() : null;
        if (xOffMap != null) {
            xOffMap.keySet().removeIf(hash -> !cardHashes.contains(hash));
        }

        final int handSize = cards.size();
        if (handSize == 0) return;

        // Push the whole hand down if the selected card would start above the top margin
        int selectedCardYRaw = screenHeight - (int) (CARD_HEIGHT / 2f + CARD_SPACING * (handSize - Math.max(selectedIndex, 0)));
        int cardDrawOffset = 0;
        // Example: a raw selected-card top of 5 gives an offset of 15, so every card moves down 15
        // px.
        if (selectedCardYRaw < 20) cardDrawOffset = 20 - selectedCardYRaw;

        // Seeded by hand size, so the jitter of -3 to 3 px per card stays fixed between frames and
        // changes only when the card count changes.
        Random cardRandom = new Random(handSize);
        for (int i = 0; i < handSize; i++) {
            final int targetXOff = (i == selectedIndex ? -30 : 0) + cardRandom.nextInt(-3, 4);

            final float currentXOff;
            if (xOffMap != null) {
                // A card seen for the first time starts CARD_WIDTH + 10 px right, which places it
                // at the screen's right edge. The stored value then blends toward the target by
                // 0.4 * deltaPartialTick each frame, while the frame draws the value from before
                // the update.
                currentXOff = xOffMap.computeIfAbsent(cardHashes.getLong(i), ignored -> (float) CARD_WIDTH + 10);
                xOffMap.put(cardHashes.getLong(i), (float) class_3532.method_16436(0.4 * deltaPartialTick, currentXOff, targetXOff));
            } else {
                currentXOff = targetXOff;
            }

            final int x = screenWidth - 10 - CARD_WIDTH + (int) currentXOff;
            final int y = screenHeight - (int) (CARD_HEIGHT / 2f + CARD_SPACING * (cards.size() - i)) + cardDrawOffset + (int) yOffset;

            // Only the selected card, which is also pushed 30 px left, gets its name drawn 10 px
            // to the left of it.
            if (i == selectedIndex) {
                final Card card = cards.get(i);
                final class_2561 cardName = card.getDisplayName();
                GuiShim.drawString(guiGraphics, font, cardName, x - font.method_27525(cardName) - 10, y + 10, 0xFFFFFFDD);
            }

            final boolean isHighlighted = highlightHashes.contains(cardHashes.getLong(i));
            if (isHighlighted) {
                // The red channel swings between 0xFF and 0xCC with a period of about 1047 ms;
                // green and blue stay 0.
                final float pulse = (float) (Math.sin(System.currentTimeMillis() * 0.006) + 1) / 2f;
                final int r = (int) (0xFF * (1 - pulse) + 0xCC * pulse);
                final int borderColor = 0xFF000000 | (r << 16);
                guiGraphics.method_25294(x - 3, y - 3, x + CARD_WIDTH + 3, y + CARD_HEIGHT + 3, borderColor);
            }

            final Card card = cards.get(i);
            final String deckId = ClientCosmeticState.selectedDeck();
            final class_2960 atlas = ClientDeckTextures.atlas(deckId);
            // A deck atlas is used only for a deck other than "default" whose atlas differs from
            // DEFAULT_ATLAS; the cell is picked by rank ordinal as column and suit ordinal as row.
            // Otherwise each card has its own 330 by 495 texture drawn whole, inset 2 px like the
            // atlas case.
            if (!"default".equals(deckId) && !ClientDeckTextures.DEFAULT_ATLAS.equals(atlas)) {
                GuiShim.blit(guiGraphics, atlas, x + 2, y + 2,
                        CARD_WIDTH - 4, CARD_HEIGHT - 4,
                        card.rank.ordinal() * ClientDeckTextures.CELL_WIDTH, card.suit.ordinal() * ClientDeckTextures.CELL_HEIGHT,
                        ClientDeckTextures.CELL_WIDTH, ClientDeckTextures.CELL_HEIGHT, DeckCatalog.ATLAS_WIDTH, DeckCatalog.ATLAS_HEIGHT);
            } else {
                GuiShim.blit(guiGraphics, Mino.id("textures/card/" + card.textureFileName()), x + 2, y + 2,
                        CARD_WIDTH - 4, CARD_HEIGHT - 4, 0.0F, 0.0F,
                        330, 495, 330, 495);
            }
        }
    }
}
