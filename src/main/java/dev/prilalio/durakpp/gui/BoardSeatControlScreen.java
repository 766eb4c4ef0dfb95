/*
 * Shows a control panel for a two-seat board table at one block position, for Gomoku, Go,
 * checkers, chess or Battleship tables. Buttons are built once at fixed offsets from the centred
 * panel, and several share a footer slot. On every frame, the render pass looks up the block
 * entity again, condenses it into a Snapshot, and decides which buttons are shown, enabled and
 * labelled. That decision rests on whether the local player is seated and whether the game is
 * running. Each control button sends one action code for the table position and then closes the
 * screen; the wager slots instead refund a deposit or open a selection screen.
 */
package dev.prilalio.durakpp.gui;

import dev.prilalio.durakpp.block.BlockEntityBattleshipTable;
import dev.prilalio.durakpp.block.BlockEntityCheckersTable;
import dev.prilalio.durakpp.block.BlockEntityChessTable;
import dev.prilalio.durakpp.block.BlockEntityGoTable;
import dev.prilalio.durakpp.block.BlockEntityGomokuTable;
import dev.prilalio.durakpp.block.WagerTable;
import dev.prilalio.durakpp.network.C2SBoardControlPacket;
import dev.prilalio.durakpp.network.C2SWagerPacket;
import dev.prilalio.durakpp.platform.multiver.AdminAccess;
import dev.prilalio.durakpp.wager.ClientWagerPolicy;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public final class BoardSeatControlScreen extends class_437 {
    /**
     * The panel is 280 by 216 pixels and centred. MARGIN and BUTTON_HEIGHT fix the footer row,
     * whose buttons end exactly MARGIN above the panel's bottom edge.
     */
    private static final int PANEL_WIDTH = 280;
    private static final int PANEL_HEIGHT = 216;
    private static final int MARGIN = 8;
    private static final int BUTTON_HEIGHT = 20;

    /**
     * Fixed for the screen's lifetime. Every lookup and every packet uses it, and the block entity
     * there is fetched afresh each time rather than being kept.
     */
    private final class_2338 tablePos;
    /**
     * Assigned when the widgets are built. The render pass and configureOptions only toggle their
     * shown and enabled flags and labels, so they must exist before the first frame.
     */
    private class_4185 startButton;
    private class_4185 stopButton;
    private class_4185 resetButton;
    private class_4185 optionButton;
    private class_4185 secondOptionButton;
    private class_4185 leaveButton;
    private class_4185 demoStopButton;
    private class_4185 adminResetButton;
    private WagerSlotButton firstWagerSlot;
    private WagerSlotButton secondWagerSlot;

    public BoardSeatControlScreen(class_2338 tablePos) {
        super(class_2561.method_43471("gui.durakpp.board.title"));
        this.tablePos = tablePos;
    }

    @Override
    protected void method_25426() {
        int x = (this.field_22789 - PANEL_WIDTH) / 2;
        int y = (this.field_22790 - PANEL_HEIGHT) / 2;
        // footerY = y + 216 - 8 - 20 = y + 188.
        int footerY = y + PANEL_HEIGHT - MARGIN - BUTTON_HEIGHT;
        // stopButton and startButton share the left footer slot at x + 8. The render pass shows
        // start before the game runs and stop (labelled surrender) during it.
        this.stopButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.durakpp.board.surrender"),
                        b -> this.send(C2SBoardControlPacket.SURRENDER))
                .method_46433(x + MARGIN, footerY).method_46437(130, BUTTON_HEIGHT).method_46431());
        this.startButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.durakpp.seats.start"),
                        b -> this.send(C2SBoardControlPacket.START))
                .method_46433(x + MARGIN, footerY).method_46437(130, BUTTON_HEIGHT).method_46431());
        // Same label as leaveButton but a different action code (RESET_SEATS instead of LEAVE). Which of the two
        // is shown depends on whether the game is running.
        this.resetButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.durakpp.board.leave_table"),
                        b -> this.send(C2SBoardControlPacket.RESET_SEATS))
                .method_46433(x + PANEL_WIDTH - MARGIN - 130, footerY).method_46437(130, BUTTON_HEIGHT).method_46431());
        // Shares the right footer slot with resetButton, at x + 280 - 8 - 130 = x + 142.
        this.leaveButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.durakpp.board.leave_table"),
                        b -> this.send(C2SBoardControlPacket.LEAVE))
                .method_46433(x + PANEL_WIDTH - MARGIN - 130, footerY).method_46437(130, BUTTON_HEIGHT).method_46431());
        // Centred at x + (280 - 130) / 2 = x + 75, over the two footer slots, whose buttons are
        // hidden while it shows.
        this.demoStopButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.durakpp.seats.stop"),
                        b -> this.send(C2SBoardControlPacket.STOP))
                .method_46433(x + (PANEL_WIDTH - 130) / 2, footerY).method_46437(130, BUTTON_HEIGHT).method_46431());
        // The option buttons start with empty labels that configureOptions fills in each frame.
        // Their action is chosen at click time, so it follows the table's type and state at that
        // moment.
        this.optionButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(),
                        b -> this.send(this.primaryOptionAction()))
                .method_46433(x + MARGIN, y + 106).method_46437(130, BUTTON_HEIGHT).method_46431());
        this.secondOptionButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(),
                        b -> this.send(this.secondaryOptionAction()))
                .method_46433(x + PANEL_WIDTH - MARGIN - 130, y + 106).method_46437(130, BUTTON_HEIGHT).method_46431());
        // The slots sit inside the right end of the two player cards (cards span x + 8 to x + 272,
        // at y + 48 and y + 76). Both slots share one handler that acts on the local player's own
        // deposit.
        this.firstWagerSlot = this.method_37063(new WagerSlotButton(x + 246, y + 51, this::handleWagerClick));
        this.secondWagerSlot = this.method_37063(new WagerSlotButton(x + 246, y + 79, this::handleWagerClick));
        // Centred like demoStopButton, but lower, at y + 160, below the option row and the wager
        // status text.
        this.adminResetButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.durakpp.admin.reset"),
                        b -> this.send(C2SBoardControlPacket.ADMIN_RESET))
                .method_46433(x + (PANEL_WIDTH - 130) / 2, y + 160).method_46437(130, BUTTON_HEIGHT).method_46431());
    }

    /**
     * Action code for optionButton, chosen by table type. The fallback CYCLE_SIZE is what a Go
     * table sends, since Go is not matched here.
     */
    private int primaryOptionAction() {
        // A null client or world fails every test here and falls through to CYCLE_SIZE.
        if (this.field_22787 != null && this.field_22787.field_1687 != null
                && this.field_22787.field_1687.method_8321(this.tablePos) instanceof BlockEntityGomokuTable)
            return C2SBoardControlPacket.CYCLE_GOMOKU_RULE;
        if (this.field_22787 != null && this.field_22787.field_1687 != null
                && this.field_22787.field_1687.method_8321(this.tablePos) instanceof BlockEntityChessTable) {
            return C2SBoardControlPacket.CYCLE_PROMOTION;
        }
        if (this.field_22787 != null && this.field_22787.field_1687 != null
                && this.field_22787.field_1687.method_8321(this.tablePos) instanceof BlockEntityBattleshipTable) {
            return C2SBoardControlPacket.BATTLESHIP_ROTATE;
        }
        return C2SBoardControlPacket.CYCLE_SIZE;
    }

    /**
     * For a Go table, PASS while the game is active (the pass button) and CYCLE_GO_KOMI before it
     * starts (the komi button). Battleship maps to BATTLESHIP_RESET_FLEET; anything else gets PASS.
     */
    private int secondaryOptionAction() {
        // The table's active flag is read at click time, so the code matches the button's current
        // role: pass while running, komi before the game starts.
        if (this.field_22787 != null && this.field_22787.field_1687 != null
                && this.field_22787.field_1687.method_8321(this.tablePos) instanceof BlockEntityGoTable table) {
            return table.active ? C2SBoardControlPacket.PASS : C2SBoardControlPacket.CYCLE_GO_KOMI;
        }
        if (this.field_22787 != null && this.field_22787.field_1687 != null
                && this.field_22787.field_1687.method_8321(this.tablePos) instanceof BlockEntityBattleshipTable) {
            return C2SBoardControlPacket.BATTLESHIP_RESET_FLEET;
        }
        return C2SBoardControlPacket.PASS;
    }

    /**
     * Every control button goes through here: one packet with the table position and action code,
     * then the screen closes.
     */
    private void send(int action) {
        C2SBoardControlPacket.Client.send(this.tablePos, action);
        this.method_25419();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        int x = (this.field_22789 - PANEL_WIDTH) / 2, y = (this.field_22790 - PANEL_HEIGHT) / 2;
        // The shadow is offset 8 pixels down and right. The opaque panel is drawn over it, then a
        // tinted footer band starting 4 pixels above the footer buttons, at y + 216 - 20 - 8 - 4 =
        // y + 184.
        context.method_25294(x + 8, y + 8, x + PANEL_WIDTH + 8, y + PANEL_HEIGHT + 8, 0x99000000);
        context.method_25294(x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, 0xFF313031);
        context.method_25294(x, y + PANEL_HEIGHT - BUTTON_HEIGHT - MARGIN - 4, x + PANEL_WIDTH, y + PANEL_HEIGHT, 0x66546E7A);
        Snapshot snapshot = this.snapshot();
        // No recognised table at the position, or no world: the panel shows only the screen's
        // default title.
        if (snapshot == null) {
            // setButtons only changes the enabled state of start, stop and reset. The other
            // widgets are hidden one by one below.
            this.setButtons(false, false, false);
            this.leaveButton.field_22764 = false;
            this.demoStopButton.field_22764 = false;
            this.optionButton.field_22764 = false;
            this.secondOptionButton.field_22764 = false;
            this.adminResetButton.field_22764 = false;
            this.firstWagerSlot.field_22764 = false;
            this.secondWagerSlot.field_22764 = false;
            context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, y + 8, 0xFFFFFFFF);
            return;
        }
        context.method_27534(this.field_22793, snapshot.title(), this.field_22789 / 2, y + 8, 0xFFFFFFFF);
        // Checked in this order: running, finished, Battleship placement, waiting. A table flagged
        // both active and finished shows running.
        class_2561 status = snapshot.active() ? class_2561.method_43471("gui.durakpp.board.running")
                : snapshot.finished() ? class_2561.method_43471("gui.durakpp.board.finished")
                : snapshot.kind() == Kind.BATTLESHIP ? class_2561.method_43471("gui.durakpp.battleship.placement")
                : class_2561.method_43471("gui.durakpp.board.waiting");
        // Wrapped to 280 - 16 = 264 pixels and drawn at y + 24 and y + 34; any third line or later
        // is dropped.
        List<class_5481> statusLines = this.field_22793.method_1728(status, PANEL_WIDTH - 2 * MARGIN);
        for (int i = 0; i < Math.min(2, statusLines.size()); i++) {
            context.method_35719(this.field_22793, statusLines.get(i), this.field_22789 / 2, y + 24 + i * 10,
                    snapshot.active() ? 0xFF55FF55 : 0xFFAAAAAA);
        }
        // The client is non-null here because snapshot() returned a record. An empty seat has a
        // null UUID, so its card is never highlighted.
        this.drawPlayerCard(context, x + MARGIN, y + 48, 1, snapshot.firstName(),
                this.field_22787.field_1724 != null && snapshot.firstPlayer() != null && this.field_22787.field_1724.method_5667().equals(snapshot.firstPlayer()));
        this.drawPlayerCard(context, x + MARGIN, y + 76, 2, snapshot.secondName(),
                this.field_22787.field_1724 != null && snapshot.secondPlayer() != null && this.field_22787.field_1724.method_5667().equals(snapshot.secondPlayer()));
        UUID localId = this.field_22787.field_1724 == null ? null : this.field_22787.field_1724.method_5667();
        // A spectator gets participant = false, which disables every seat-bound control below.
        boolean participant = localId != null && snapshot.hasPlayer(localId);
        this.startButton.method_25355(class_2561.method_43471(snapshot.kind() == Kind.BATTLESHIP
                ? "gui.durakpp.battleship.ready" : "gui.durakpp.seats.start"));
        // Shown and enabled are set separately: a spectator sees start and reset before the game
        // but cannot press them. During a game, a seated player sees stop and leave. The centred
        // demo stop appears only when every seat is a bot and the viewer is not seated.
        this.startButton.field_22764 = !snapshot.active();
        this.resetButton.field_22764 = !snapshot.active();
        this.stopButton.field_22764 = snapshot.active() && participant;
        this.leaveButton.field_22764 = snapshot.active() && participant;
        this.demoStopButton.field_22764 = snapshot.active() && snapshot.allBots() && !participant;
        // Start also needs the table's canStart, for example both seats filled or the Battleship
        // fleet ready, as the table decides.
        this.startButton.field_22763 = participant && snapshot.canStart();
        this.stopButton.field_22763 = participant && snapshot.active();
        this.resetButton.field_22763 = participant && !snapshot.active();
        this.leaveButton.field_22763 = participant && snapshot.active();
        this.demoStopButton.field_22763 = snapshot.active() && snapshot.allBots() && !participant;
        // The admin button is both shown and enabled exactly when AdminAccess allows it for the
        // local player, whether or not that player is seated.
        this.adminResetButton.field_22764 = this.field_22787.field_1724 != null
                && AdminAccess.mayShowAdminControls(this.field_22787.field_1724);
        this.adminResetButton.field_22763 = this.adminResetButton.field_22764;
        // Snapshot carries no wager data, so the block entity is fetched again and tested for the
        // WagerTable interface.
        Object boardEntity = this.field_22787.field_1687.method_8321(this.tablePos);
        // Without a local player the slots are hidden, because updateWagerSlot compares each
        // seat's owner against localId.
        if (boardEntity instanceof WagerTable wager && localId != null) {
            ClientWagerPolicy.Availability wagerAvailability = WagerUi.availability(wager);
            Map<UUID, class_1799> deposits = wager.wagerPot().snapshotMap();
            // pregame is passed as !active, so deposits can be placed or withdrawn only before the
            // game runs.
            this.updateWagerSlot(this.firstWagerSlot, 1, snapshot.firstPlayer(), snapshot.firstName(), localId,
                    deposits, !snapshot.active(), wagerAvailability);
            this.updateWagerSlot(this.secondWagerSlot, 2, snapshot.secondPlayer(), snapshot.secondName(), localId,
                    deposits, !snapshot.active(), wagerAvailability);
            // Wager status goes between the option row (y + 106) and the admin button (y + 160),
            // again at most two lines.
            List<class_5481> wagerLines = this.field_22793.method_1728(WagerUi.status(wagerAvailability), PANEL_WIDTH - 2 * MARGIN);
            for (int i = 0; i < Math.min(2, wagerLines.size()); i++) {
                context.method_35719(this.field_22793, wagerLines.get(i), this.field_22789 / 2,
                        y + 133 + i * 10, 0xFFAAAAAA);
            }
        } else {
            this.firstWagerSlot.field_22764 = false;
            this.secondWagerSlot.field_22764 = false;
        }
        // Runs last, so its per-kind settings override the generic start-button flags set above,
        // as the Battleship branch does.
        this.configureOptions(snapshot, participant);
    }

    private void configureOptions(Snapshot snapshot, boolean participant) {
        // Before the game, the primary option is shown for Gomoku, Go, chess and Battleship, and
        // hidden for checkers. The second button starts hidden and only the Go branch shows it.
        this.optionButton.field_22764 = (snapshot.kind() == Kind.GOMOKU || snapshot.kind() == Kind.GO || snapshot.kind() == Kind.CHESS
                || snapshot.kind() == Kind.BATTLESHIP) && !snapshot.active();
        this.secondOptionButton.field_22764 = false;
        if (snapshot.kind() == Kind.GOMOKU && this.field_22787 != null
                && this.field_22787.field_1687 != null
                && this.field_22787.field_1687.method_8321(this.tablePos) instanceof BlockEntityGomokuTable table) {
            // The label key is built from the win rule's serialized name, so each rule needs a
            // matching translation entry.
            this.optionButton.method_25355(class_2561.method_43471("gui.durakpp.gomoku.rule." + table.game.winRule().serializedName()));
            this.optionButton.field_22763 = participant && !snapshot.active();
        } else if (snapshot.kind() == Kind.GO) {
            // If the block entity is no longer a Go table, the option flags set at the top of
            // configureOptions stay unchanged for this frame.
            if (this.field_22787.field_1687.method_8321(this.tablePos) instanceof BlockEntityGoTable goTable) {
                // While Go runs, the size option is hidden and the second button becomes pass. It
                // is shown to seated players but enabled only on the local player's turn.
                if (snapshot.active()) {
                    this.optionButton.field_22764 = false;
                    this.secondOptionButton.field_22764 = participant;
                    this.secondOptionButton.method_25355(class_2561.method_43471("gui.durakpp.board.pass"));
                    UUID localId = this.field_22787.field_1724 == null ? null : this.field_22787.field_1724.method_5667();
                    this.secondOptionButton.field_22763 = localId != null && goTable.isTurn(localId);
                } else {
                    // The board size is passed twice as translation arguments, for example 19 and
                    // 19 for a 19 by 19 board.
                    this.optionButton.method_25355(class_2561.method_43469("gui.durakpp.board.size_value", snapshot.size(), snapshot.size()));
                    this.optionButton.field_22763 = participant;
                    this.secondOptionButton.field_22764 = true;
                    // The komi value comes straight from the game. Before the game, both the komi
                    // and size buttons are enabled for any seated player.
                    this.secondOptionButton.method_25355(class_2561.method_43469("gui.durakpp.go.komi", goTable.game.komi()));
                    this.secondOptionButton.field_22763 = participant;
                }
            }
        } else if (snapshot.kind() == Kind.CHESS) {
            // The promotion piece name is already translated in snapshot().
            this.optionButton.method_25355(class_2561.method_43469("gui.durakpp.board.promotion", snapshot.option()));
            this.optionButton.field_22763 = participant && !snapshot.active();
            // The second button was already hidden at the top of configureOptions; it is also
            // disabled here.
            this.secondOptionButton.field_22763 = false;
        } else if (snapshot.kind() == Kind.BATTLESHIP && this.field_22787 != null && this.field_22787.field_1687 != null
                && this.field_22787.field_1724 != null
                && this.field_22787.field_1687.method_8321(this.tablePos) instanceof BlockEntityBattleshipTable) {
            // For Battleship, both option buttons are hidden here. Start becomes a restart button
            // shown and enabled only after a finished game, so it is hidden during placement.
            this.optionButton.field_22764 = false;
            this.secondOptionButton.field_22764 = false;
            this.startButton.field_22764 = snapshot.finished() && participant;
            this.startButton.method_25355(class_2561.method_43471(snapshot.finished() ? "gui.durakpp.board.restart" : "gui.durakpp.battleship.ready"));
            this.startButton.field_22763 = snapshot.finished() && participant;
        } else {
            // Reached for checkers, and for a Gomoku or Battleship snapshot whose follow-up lookup
            // fails. Both option buttons are disabled.
            this.optionButton.field_22763 = false;
            this.secondOptionButton.field_22763 = false;
        }
    }

    /**
     * Maps each table class to one record so the render code can stay type-agnostic. Seat 1 is
     * black for Gomoku and Go, white for checkers and chess, and the first player for Battleship.
     * size is filled only for Go and option only for chess; other types get 0 and empty text.
     */
    private Snapshot snapshot() {
        if (this.field_22787 == null || this.field_22787.field_1687 == null) return null;
        Object entity = this.field_22787.field_1687.method_8321(this.tablePos);
        if (entity instanceof BlockEntityGomokuTable table) {
            return new Snapshot(Kind.GOMOKU, class_2561.method_43471("block.durakpp.gomoku_table"), table.blackPlayer, table.whitePlayer,
                    table.blackName, table.whiteName, table.active, table.isFinished(), table.canStart(),
                    table.allPlayersAreBots(), 0, class_2561.method_43473());
        }
        if (entity instanceof BlockEntityGoTable table) {
            return new Snapshot(Kind.GO, class_2561.method_43471("block.durakpp.go_table"), table.blackPlayer, table.whitePlayer,
                    table.blackName, table.whiteName, table.active, table.isFinished(), table.canStart(),
                    table.allPlayersAreBots(), table.game.size(), class_2561.method_43473());
        }
        if (entity instanceof BlockEntityCheckersTable table) {
            return new Snapshot(Kind.CHECKERS, class_2561.method_43471("block.durakpp.checkers_table"), table.whitePlayer, table.blackPlayer,
                    table.whiteName, table.blackName, table.active, table.isFinished(), table.canStart(),
                    table.allPlayersAreBots(), 0, class_2561.method_43473());
        }
        if (entity instanceof BlockEntityChessTable table) {
            return new Snapshot(Kind.CHESS, class_2561.method_43471("block.durakpp.chess_table"), table.whitePlayer, table.blackPlayer,
                    table.whiteName, table.blackName, table.active, table.isFinished(), table.canStart(),
                    table.allPlayersAreBots(), 0,
                    class_2561.method_43471("game.durakpp.chess.promotion." + table.promotion.name().toLowerCase()));
        }
        if (entity instanceof BlockEntityBattleshipTable table) {
            return new Snapshot(Kind.BATTLESHIP, class_2561.method_43471("block.durakpp.battleship_table"), table.firstPlayer,
                    table.secondPlayer, table.firstName, table.secondName, table.active, table.isFinished(), table.canStart(),
                    table.allPlayersAreBots(), 0, class_2561.method_43473());
        }
        return null;
    }

    /**
     * Sets the enabled state only, never the shown state.
     */
    private void setButtons(boolean start, boolean stop, boolean reset) {
        this.startButton.field_22763 = start;
        this.stopButton.field_22763 = stop;
        this.resetButton.field_22763 = reset;
    }

    private void drawPlayerCard(class_332 context, int x, int y, int seat, String name, boolean local) {
        // The card is 264 by 26 pixels (PANEL_WIDTH - 2 * MARGIN), with a green fill and border
        // for the local player's seat.
        context.method_25294(x, y, x + 264, y + 26, local ? 0xFF284638 : 0xFF252525);
        context.method_73198(x, y, 264, 26, local ? 0xFF55AA77 : 0xFF555555);
        context.method_25303(this.field_22793, Integer.toString(seat), x + 7, y + 9, 0xFF888888);
        // The name starts 23 pixels in and is trimmed to 205 pixels; a null or blank name shows
        // "-" in a darker grey.
        context.method_25303(this.field_22793, fit(displayName(name), 205), x + 23, y + 9,
                name == null || name.isBlank() ? 0xFF666666 : 0xFFD6D6D6);
    }

    private void updateWagerSlot(WagerSlotButton slot, int seat, UUID owner,
                                 String ownerName, UUID localId, Map<UUID, class_1799> deposits,
                                 boolean pregame, ClientWagerPolicy.Availability availability) {
        // Precondition: localId is non-null, which the render pass checks before calling. An empty
        // seat gets an empty stack and the free-seat label.
        boolean present = owner != null;
        boolean local = present && localId.equals(owner);
        class_1799 stack = present
                ? deposits.getOrDefault(owner, class_1799.field_8037)
                : class_1799.field_8037;
        String name = present ? displayName(ownerName) : class_2561.method_43471("gui.durakpp.wager.free_seat").getString();
        class_2561 tooltip;
        // Tooltip choice: free seat, then a filled pot (the own-deposit wording only for the local
        // player before the game), then a deposit hint if wagering is enabled, then the policy's
        // status text for the local player, and otherwise an empty-slot message naming the owner.
        if (!present) {
            tooltip = class_2561.method_43469("gui.durakpp.wager.slot_free", seat);
        } else if (!stack.method_7960()) {
            tooltip = class_2561.method_43469(local && pregame
                    ? "gui.durakpp.wager.slot_filled_own" : "gui.durakpp.wager.slot_filled",
                    name, stack.method_7964(), stack.method_7947());
        } else if (local && pregame && availability == ClientWagerPolicy.Availability.ENABLED) {
            tooltip = class_2561.method_43471("gui.durakpp.wager.slot_deposit_hint");
        } else if (local && pregame) {
            tooltip = WagerUi.status(availability);
        } else {
            tooltip = class_2561.method_43469("gui.durakpp.wager.slot_empty", name);
        }
        // Clickable only for the local player's own seat before the game, and only when there is a
        // deposit to refund or wagering is enabled for a new one.
        boolean clickable = local && pregame && (!stack.method_7960() || availability == ClientWagerPolicy.Availability.ENABLED);
        slot.update(stack, present, local, clickable,
                class_2561.method_43469("gui.durakpp.wager.slot_narration", seat, tooltip), tooltip);
    }

    private void handleWagerClick() {
        // Any missing client, player or world makes the click do nothing, as does a block entity
        // that does not hold wagers.
        if (this.field_22787 == null || this.field_22787.field_1724 == null || this.field_22787.field_1687 == null) return;
        Object be = this.field_22787.field_1687.method_8321(this.tablePos);
        if (!(be instanceof WagerTable wager)) return;
        UUID localId = this.field_22787.field_1724.method_5667();
        // Works on the local player's deposit whichever slot was clicked. With a deposit, a refund
        // is requested; without one, the selection screen opens with this screen passed along.
        if (wager.wagerPot().hasDeposit(localId)) C2SWagerPacket.Client.refund(this.tablePos);
        else this.field_22787.method_1507(new WagerSelectionScreen(this.tablePos, this));
    }

    private static String displayName(String name) {
        return name == null || name.isBlank() ? "-" : name;
    }

    private String fit(String text, int maxWidth) {
        // Text already within maxWidth is returned unchanged. Otherwise it is trimmed to maxWidth
        // minus the ellipsis width (never below 0), and the ellipsis is appended so the total
        // stays within maxWidth.
        if (this.field_22793.method_1727(text) <= maxWidth) return text;
        return this.field_22793.method_27523(text, Math.max(0, maxWidth - this.field_22793.method_1727("…"))) + "…";
    }

    private enum Kind { GOMOKU, GO, CHECKERS, CHESS, BATTLESHIP }

    private record Snapshot(Kind kind, class_2561 title, UUID firstPlayer, UUID secondPlayer, String firstName,
                            String secondName, boolean active, boolean finished, boolean canStart,
                            boolean allBots, int size, class_2561 option) {
        /**
         * id must be non-null; an empty seat's null UUID never matches, because equals(null) is
         * false.
         */
        boolean hasPlayer(UUID id) { return id.equals(this.firstPlayer) || id.equals(this.secondPlayer); }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
