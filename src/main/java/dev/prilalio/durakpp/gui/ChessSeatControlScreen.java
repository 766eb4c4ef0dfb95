/*
 * Shows a chess-only seat control panel whose four buttons each send one control action for the
 * table position and then close the screen. On every frame, the render pass reads the chess block
 * entity again. It enables buttons only for a seated player, according to whether the game is
 * running, and refreshes the promotion label. It also draws a small two-tone board icon between
 * the black and white player names. If the world, the local player or the chess table is missing,
 * all four buttons are disabled but left shown.
 */
package dev.prilalio.durakpp.gui;

import dev.prilalio.durakpp.block.BlockEntityChessTable;
import dev.prilalio.durakpp.network.C2SBoardControlPacket;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class ChessSeatControlScreen extends class_437 {
    private static final int PANEL_WIDTH = 260;
    private static final int PANEL_HEIGHT = 150;
    private static final int MARGIN = 8;
    private static final int BUTTON_HEIGHT = 20;

    private final class_2338 tablePos;
    private class_4185 startButton;
    private class_4185 stopButton;
    private class_4185 resetButton;
    private class_4185 promotionButton;

    public ChessSeatControlScreen(class_2338 tablePos) {
        super(class_2561.method_43471("gui.durakpp.chess_seats.title"));
        this.tablePos = tablePos;
    }

    @Override
    protected void method_25426() {
        int x = (this.field_22789 - PANEL_WIDTH) / 2;
        int y = (this.field_22790 - PANEL_HEIGHT) / 2;
        // Bottom row: stop at x + 8, start at x + 76, and promotion at x + 144 with width 108,
        // ending at x + 252 = PANEL_WIDTH - MARGIN. Reset sits higher, at the right edge, at y +
        // 92.
        this.stopButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.durakpp.seats.stop"),
                        button -> this.send(C2SBoardControlPacket.STOP))
                .method_46433(x + MARGIN, y + PANEL_HEIGHT - MARGIN - BUTTON_HEIGHT).method_46437(60, BUTTON_HEIGHT).method_46431());
        this.startButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.durakpp.seats.start"),
                        button -> this.send(C2SBoardControlPacket.START))
                .method_46433(x + MARGIN + 68, y + PANEL_HEIGHT - MARGIN - BUTTON_HEIGHT).method_46437(60, BUTTON_HEIGHT).method_46431());
        this.promotionButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(),
                        button -> this.send(C2SBoardControlPacket.CYCLE_PROMOTION))
                .method_46433(x + MARGIN + 136, y + PANEL_HEIGHT - MARGIN - BUTTON_HEIGHT).method_46437(108, BUTTON_HEIGHT).method_46431());
        this.resetButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.durakpp.seats.reset"),
                        button -> this.send(C2SBoardControlPacket.RESET_SEATS))
                .method_46433(x + PANEL_WIDTH - MARGIN - 92, y + 92).method_46437(92, BUTTON_HEIGHT).method_46431());
    }

    /**
     * The screen closes after each action, so any change is seen only after reopening it.
     */
    private void send(int action) {
        C2SBoardControlPacket.Client.send(this.tablePos, action);
        this.method_25419();
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
        super.method_25420(graphics, mouseX, mouseY, delta);
        int x = (this.field_22789 - PANEL_WIDTH) / 2;
        int y = (this.field_22790 - PANEL_HEIGHT) / 2;
        graphics.method_25294(x + 8, y + 8, x + PANEL_WIDTH + 8, y + PANEL_HEIGHT + 8, 0x99000000);
        graphics.method_25294(x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, 0xFF313031);
        // The tinted band covers the bottom 20 pixels, behind the button row.
        graphics.method_25294(x, y + PANEL_HEIGHT - BUTTON_HEIGHT, x + PANEL_WIDTH, y + PANEL_HEIGHT, 0x66546E7A);
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, y + 8, 0xFFFFFFFF);
        // When any of these checks fails, only the title and panel are drawn: no names, board icon
        // or status.
        if (this.field_22787.field_1687 == null || this.field_22787.field_1724 == null
                || !(this.field_22787.field_1687.method_8321(this.tablePos) instanceof BlockEntityChessTable table)) {
            this.setButtons(false, false, false, false);
            return;
        }
        // Spectators can see every button, but none of them is enabled.
        boolean participant = table.hasPlayer(this.field_22787.field_1724.method_5667());
        this.startButton.field_22763 = participant && table.canStart();
        this.stopButton.field_22763 = participant && table.active;
        this.resetButton.field_22763 = participant && !table.active;
        // Promotion can be cycled by a seated player whether or not the game is running.
        this.promotionButton.field_22763 = participant;
        this.promotionButton.method_25355(class_2561.method_43469("gui.durakpp.board.promotion",
                class_2561.method_43471("game.durakpp.chess.promotion."
                        + table.promotion.name().toLowerCase())));
        // A 30-pixel square icon: a brown base with the top-left and bottom-right 15-pixel
        // quadrants in a light colour. The black player's name is drawn 14 pixels above it and the
        // white player's 5 pixels below.
        int boardSize = 30;
        int boardX = this.field_22789 / 2 - boardSize / 2;
        int boardY = y + 54;
        graphics.method_25294(boardX, boardY, boardX + boardSize, boardY + boardSize, 0xFF6C4630);
        graphics.method_25294(boardX, boardY, boardX + boardSize / 2, boardY + boardSize / 2, 0xFFF0D9B5);
        graphics.method_25294(boardX + boardSize / 2, boardY + boardSize / 2, boardX + boardSize, boardY + boardSize, 0xFFF0D9B5);
        graphics.method_25300(this.field_22793, table.blackName.isBlank() ? "-" : table.blackName,
                this.field_22789 / 2, boardY - 14, 0xFFAAAAAA);
        graphics.method_25300(this.field_22793, table.whiteName.isBlank() ? "-" : table.whiteName,
                this.field_22789 / 2, boardY + boardSize + 5, 0xFFAAAAAA);
        // Running is checked first, then whether the game finished, and otherwise waiting; green
        // text is used only while running.
        class_2561 status = table.active ? class_2561.method_43471("gui.durakpp.chess_seats.running")
                : table.game.finished() ? class_2561.method_43471("gui.durakpp.chess_seats.finished")
                : class_2561.method_43471("gui.durakpp.chess_seats.waiting");
        graphics.method_27534(this.field_22793, status, this.field_22789 / 2, y + 25,
                table.active ? 0xFF55FF55 : 0xFFAAAAAA);
    }

    private void setButtons(boolean start, boolean stop, boolean reset, boolean promotion) {
        this.startButton.field_22763 = start;
        this.stopButton.field_22763 = stop;
        this.resetButton.field_22763 = reset;
        this.promotionButton.field_22763 = promotion;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
