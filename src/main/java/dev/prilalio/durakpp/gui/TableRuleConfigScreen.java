/*
 * Lets a player edit a table's six rules on a client screen and send the result. The constructor
 * copies the table's current rules into local fields. Setup computes the layout, then builds a
 * value button and a reset button for each rule, plus reset-all, cancel and done buttons along the
 * bottom. Every edit path (cycle, reset, resetAll) rewrites those fields and then calls
 * refreshLabels to bring button text and reset-button enablement back in line. Only the done
 * button sends the rules to the server, and cancel, done and the close override all switch back to
 * the parent screen.
 */
package dev.prilalio.durakpp.gui;

import dev.prilalio.durakpp.block.BlockEntityMinoTable;
import dev.prilalio.durakpp.game.TableRuleConfig;
import dev.prilalio.durakpp.network.C2STableRuleConfigPacket;

import java.time.Duration;
import java.util.List;

import net.minecraft.class_11907;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4264;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_6382;
import net.minecraft.class_7919;

public final class TableRuleConfigScreen extends class_437 {
    /**
     * Rule index order 0..5 is shared by LABEL_KEYS, DESCRIPTION_KEYS and the switches in cycle,
     * reset, value and isDefault. Adding or reordering a rule means changing all of them together.
     */
    private static final int OPTION_COUNT = 6;
    private static final int TOP_BAR_HEIGHT = 38;
    private static final int BOTTOM_BAR_HEIGHT = 44;
    private static final int RESET_WIDTH = 72;
    private static final int CONTROL_GAP = 5;
    private static final int COLOR_SCREEN = -1072688876;
    private static final int COLOR_BAR = -350808036;
    private static final int COLOR_PANEL = -618848733;
    private static final int COLOR_PANEL_ALT = -618387924;
    private static final int COLOR_SELECTED = -2008908620;
    private static final int COLOR_ACCENT = -10311704;
    private static final int COLOR_BORDER = -12894907;
    private static final int COLOR_TEXT = -1644826;
    private static final int COLOR_MUTED = -5723213;
    private static final String[] LABEL_KEYS = {
            "gui.durakpp.table_rules.deck_52",
            "gui.durakpp.table_rules.max_attack",
            "gui.durakpp.table_rules.throw_after_take",
            "gui.durakpp.table_rules.other_attackers",
            "gui.durakpp.table_rules.lowest_trump",
            "gui.durakpp.table_rules.transfer"
    };
    private static final String[] DESCRIPTION_KEYS = {
            "gui.durakpp.table_rules.deck_52.desc",
            "gui.durakpp.table_rules.max_attack.desc",
            "gui.durakpp.table_rules.throw_after_take.desc",
            "gui.durakpp.table_rules.other_attackers.desc",
            "gui.durakpp.table_rules.lowest_trump.desc",
            "gui.durakpp.table_rules.transfer.desc"
    };

    private final BlockEntityMinoTable table;
    private final class_437 parent;

    /**
     * Working copy of the rules being edited. Nothing here writes back to table.rules; edits only
     * leave the screen through the packet in saveAndClose.
     */
    private boolean use52CardDeck, allowThrowAfterTake, allowOtherAttackers,
            lowestTrumpStarts, allowTransfer;
    private int maxAttackCards;
    private final OptionButton[] optionButtons = new OptionButton[OPTION_COUNT];
    private final class_4185[] optionResetButtons = new class_4185[OPTION_COUNT];
    private class_4185 resetAllButton;
    /**
     * Index of the rule shown in the description area. It starts at 0 and follows the last
     * hovered, cycled or reset row.
     */
    private int describedOption;
    private boolean wideLayout;
    private int outerMargin, contentTop, contentBottom;
    private int contentLeft, contentRight, categoryLeft, categoryRight;
    private int optionsLeft, optionsRight, descriptionLeft, descriptionRight;
    private int rowsTop, rowHeight, rowGap;
    /**
     * A value of -1 means the narrow layout has no room for a description box, so
     * renderDescription draws nothing.
     */
    private int compactDescriptionTop = -1;

    private TableRuleConfigScreen(BlockEntityMinoTable table, class_437 parent) {
        super(class_2561.method_43471("gui.durakpp.table_rules.title"));
        this.table = table;
        this.parent = parent;
        load(table.rules);
    }

    public static class_437 create(BlockEntityMinoTable table, class_437 parent) {
        return new TableRuleConfigScreen(table, parent);
    }

    private void load(TableRuleConfig config) {
        use52CardDeck = config.use52CardDeck();
        maxAttackCards = config.maxAttackCards();
        allowThrowAfterTake = config.allowThrowAfterTake();
        allowOtherAttackers = config.allowOtherAttackers();
        lowestTrumpStarts = config.lowestTrumpStarts();
        allowTransfer = config.allowTransfer();
    }

    @Override
    protected void method_25426() {
        // Layout must be computed first, because every widget position below reads rowsTop,
        // rowHeight, optionsLeft and the other layout fields.
        calculateLayout();
        for (int index = 0; index < OPTION_COUNT; index++) {
            // Per-iteration copy so each lambda captures its own row index rather than the loop
            // variable.
            int option = index;
            int y = rowsTop + index * (rowHeight + rowGap);
            // The value button takes the row width minus the reset button and gap, with a floor of
            // 80. Example, 400-wide screen: margin 12, so options span 12..388, and 376 - 72 - 5 =
            // 299.
            int optionWidth = Math.max(80, optionsRight - optionsLeft - RESET_WIDTH - CONTROL_GAP);
            OptionButton valueButton = new OptionButton(optionsLeft, y, optionWidth, rowHeight,
                    class_2561.method_43471(LABEL_KEYS[index]), () -> cycle(option));
            valueButton.method_47400(class_7919.method_47407(
                    class_2561.method_43471(DESCRIPTION_KEYS[index])));
            valueButton.method_47402(Duration.ofMillis(300));
            optionButtons[index] = method_37063(valueButton);

            class_4185 resetButton = class_4185.method_46430(class_2561.method_43471("controls.reset"),
                            ignored -> reset(option))
                    .method_46433(optionsLeft + optionWidth + CONTROL_GAP, y)
                    .method_46437(RESET_WIDTH, rowHeight)
                    .method_46431();
            resetButton.method_47400(class_7919.method_47407(
                    class_2561.method_43471("controls.reset")
                            .method_27693(": ")
                            .method_10852(class_2561.method_43471(LABEL_KEYS[index]))));
            optionResetButtons[index] = method_37063(resetButton);
        }

        // Bottom controls share a width clamped to 240..420 and split into three equal buttons.
        // Example, width 300: margin 9, so controlsWidth is 282, gap 4, each button (282 - 8) / 3
        // = 91, left edge (300 - 282) / 2 = 9.
        int controlsWidth = Math.min(420, Math.max(240, field_22789 - outerMargin * 2));
        int controlsGap = field_22789 < 420 ? 4 : 8;
        int buttonWidth = (controlsWidth - controlsGap * 2) / 3;
        int controlsLeft = (field_22789 - controlsWidth) / 2;
        // Puts the 20-high buttons 11 px below the top of the 44-high bottom bar.
        int controlsY = field_22790 - BOTTOM_BAR_HEIGHT + 11;
        resetAllButton = method_37063(class_4185.method_46430(class_2561.method_43471("controls.reset"),
                        ignored -> resetAll())
                .method_46433(controlsLeft, controlsY)
                .method_46437(buttonWidth, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"),
                        ignored -> cancelAndClose())
                .method_46433(controlsLeft + buttonWidth + controlsGap, controlsY)
                .method_46437(buttonWidth, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"),
                        ignored -> saveAndClose())
                .method_46433(controlsLeft + (buttonWidth + controlsGap) * 2, controlsY)
                .method_46437(buttonWidth, 20)
                .method_46431());
        // Runs only after every button exists, so the initial labels and reset enablement match
        // the loaded values.
        refreshLabels();
        method_48265(optionButtons[0]);
    }

    private void calculateLayout() {
        // Example, 800 wide: margin is min(24, 25) = 24, so the wide layout applies. Category is
        // 158 wide (24..182), description is 200 wide (576..776), and options fill 194..564 with
        // 12 px gutters.
        outerMargin = Math.max(8, Math.min(24, field_22789 / 32));
        contentTop = TOP_BAR_HEIGHT + Math.max(6, outerMargin / 2);
        // The content area is kept at least 100 px tall even on short screens, so it can run into
        // the bottom bar rather than collapse.
        contentBottom = Math.max(contentTop + 100,
                field_22790 - BOTTOM_BAR_HEIGHT - Math.max(5, outerMargin / 2));
        contentLeft = outerMargin;
        contentRight = field_22789 - outerMargin;
        wideLayout = field_22789 >= 660;
        if (wideLayout) {
            int categoryWidth = Math.max(126, Math.min(158, field_22789 / 5));
            int descriptionWidth = Math.max(184, Math.min(252, field_22789 / 4));
            categoryLeft = contentLeft;
            categoryRight = categoryLeft + categoryWidth;
            optionsLeft = categoryRight + 12;
            descriptionRight = contentRight;
            descriptionLeft = descriptionRight - descriptionWidth;
            optionsRight = descriptionLeft - 12;
            rowsTop = contentTop + 32;
        } else {
            categoryLeft = contentLeft;
            categoryRight = contentRight;
            optionsLeft = contentLeft;
            optionsRight = contentRight;
            descriptionLeft = -1;
            descriptionRight = -1;
            rowsTop = contentTop + 32;
        }
        rowGap = field_22790 < 260 ? 2 : 5;
        int availableRowsHeight = Math.max(90, contentBottom - rowsTop - (wideLayout ? 8 : 4));
        // Rows share the height left below rowsTop, clamped to 16..28. Example, 800x480:
        // contentTop 50, contentBottom 424, rowsTop 82, available 334, (334 - 5*5) / 6 = 51,
        // clamped to 28.
        rowHeight = Math.max(16, Math.min(28, (availableRowsHeight - rowGap * (OPTION_COUNT - 1))
                / OPTION_COUNT));

        compactDescriptionTop = -1;
        if (!wideLayout) {
            // A compact description box is placed 8 px under the last row, and only if at least 42
            // px remain above contentBottom.
            int rowsBottom = rowsTop + OPTION_COUNT * rowHeight + (OPTION_COUNT - 1) * rowGap;
            int proposedDescriptionTop = rowsBottom + 8;
            if (contentBottom - proposedDescriptionTop >= 42) {
                compactDescriptionTop = proposedDescriptionTop;
            }
        }
    }

    private void cycle(int index) {
        switch (index) {
            case 0 -> use52CardDeck = !use52CardDeck;
            // Steps 1..6 and wraps, so 6 becomes 1. Any loaded value above 6 also wraps to 1 on
            // the next click.
            case 1 -> maxAttackCards = maxAttackCards >= 6 ? 1 : maxAttackCards + 1;
            case 2 -> allowThrowAfterTake = !allowThrowAfterTake;
            case 3 -> allowOtherAttackers = !allowOtherAttackers;
            case 4 -> lowestTrumpStarts = !lowestTrumpStarts;
            case 5 -> allowTransfer = !allowTransfer;
            default -> throw new IllegalArgumentException("Unknown rule index: " + index);
        }
        // Pointing the description at the changed rule keeps it on screen even when the pointer
        // has moved off the row.
        describedOption = index;
        refreshLabels();
    }

    private void reset(int index) {
        TableRuleConfig defaults = TableRuleConfig.DEFAULT;
        switch (index) {
            case 0 -> use52CardDeck = defaults.use52CardDeck();
            case 1 -> maxAttackCards = defaults.maxAttackCards();
            case 2 -> allowThrowAfterTake = defaults.allowThrowAfterTake();
            case 3 -> allowOtherAttackers = defaults.allowOtherAttackers();
            case 4 -> lowestTrumpStarts = defaults.lowestTrumpStarts();
            case 5 -> allowTransfer = defaults.allowTransfer();
            default -> throw new IllegalArgumentException("Unknown rule index: " + index);
        }
        describedOption = index;
        refreshLabels();
    }

    /**
     * Unlike the per-row reset, this leaves describedOption unchanged.
     */
    private void resetAll() {
        load(TableRuleConfig.DEFAULT);
        refreshLabels();
    }

    private void refreshLabels() {
        // Returns early if called before setup has created the buttons, since the arrays below
        // would still hold nulls.
        if (optionButtons[0] == null) return;
        for (int index = 0; index < OPTION_COUNT; index++) {
            optionButtons[index].setTexts(class_2561.method_43471(LABEL_KEYS[index]), value(index));
            // A row's reset button is enabled only while that rule differs from
            // TableRuleConfig.DEFAULT, and reset-all only while any rule does.
            optionResetButtons[index].field_22763 = !isDefault(index);
        }
        resetAllButton.field_22763 = !isDefaultConfig();
    }

    private class_2561 value(int index) {
        return switch (index) {
            case 0 -> onOff(use52CardDeck);
            case 1 -> class_2561.method_43470(Integer.toString(maxAttackCards));
            case 2 -> onOff(allowThrowAfterTake);
            case 3 -> onOff(allowOtherAttackers);
            case 4 -> onOff(lowestTrumpStarts);
            case 5 -> onOff(allowTransfer);
            // Out-of-range indexes show empty text instead of throwing, unlike cycle and reset.
            default -> class_2561.method_43473();
        };
    }

    private static class_2561 onOff(boolean enabled) {
        return class_2561.method_43471(enabled ? "options.on" : "options.off");
    }

    private boolean isDefault(int index) {
        TableRuleConfig defaults = TableRuleConfig.DEFAULT;
        return switch (index) {
            case 0 -> use52CardDeck == defaults.use52CardDeck();
            case 1 -> maxAttackCards == defaults.maxAttackCards();
            case 2 -> allowThrowAfterTake == defaults.allowThrowAfterTake();
            case 3 -> allowOtherAttackers == defaults.allowOtherAttackers();
            case 4 -> lowestTrumpStarts == defaults.lowestTrumpStarts();
            case 5 -> allowTransfer == defaults.allowTransfer();
            // Unknown indexes count as default, so they never enable a reset button or block
            // isDefaultConfig.
            default -> true;
        };
    }

    private boolean isDefaultConfig() {
        for (int index = 0; index < OPTION_COUNT; index++) {
            if (!isDefault(index)) return false;
        }
        return true;
    }

    private void saveAndClose() {
        // Builds a new config from the working fields in constructor order and sends it keyed by
        // table.method_11016(). Local table.rules is not touched here.
        C2STableRuleConfigPacket.Client.sendC2S(table.method_11016(), new TableRuleConfig(
                use52CardDeck, maxAttackCards, allowThrowAfterTake, allowOtherAttackers,
                lowestTrumpStarts, allowTransfer));
        cancelAndClose();
    }

    private void cancelAndClose() {
        // Closing is skipped when field_22787 is null. Otherwise the parent screen passed to
        // create is shown again.
        if (field_22787 != null) field_22787.method_1507(parent);
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Backdrop layers in order: full-screen tint, top and bottom bars, then 1 px border lines
        // on each bar's inner edge.
        super.method_25420(graphics, mouseX, mouseY, partialTick);
        graphics.method_25294(0, 0, field_22789, field_22790, COLOR_SCREEN);
        graphics.method_25294(0, 0, field_22789, TOP_BAR_HEIGHT, COLOR_BAR);
        graphics.method_25294(0, TOP_BAR_HEIGHT - 1, field_22789, TOP_BAR_HEIGHT, COLOR_BORDER);
        graphics.method_25294(0, field_22790 - BOTTOM_BAR_HEIGHT, field_22789, field_22790, COLOR_BAR);
        graphics.method_25294(0, field_22790 - BOTTOM_BAR_HEIGHT, field_22789,
                field_22790 - BOTTOM_BAR_HEIGHT + 1, COLOR_BORDER);
        // Title is centered horizontally at y = 14 inside the 38-high top bar.
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, 14, COLOR_TEXT);

        if (wideLayout) {
            // Wide layout draws three bordered panels (category, options, description) and a
            // highlighted single category entry with an accent strip.
            panel(graphics, categoryLeft, contentTop, categoryRight, contentBottom, COLOR_PANEL);
            int categoryY = contentTop + 10;
            graphics.method_25294(categoryLeft + 5, categoryY, categoryRight - 5, categoryY + 22,
                    COLOR_SELECTED);
            graphics.method_25294(categoryLeft + 5, categoryY, categoryLeft + 8, categoryY + 22,
                    COLOR_ACCENT);
            graphics.method_51439(field_22793, class_2561.method_43471(
                            "gui.durakpp.table_rules.category.rules"),
                    categoryLeft + 14, categoryY + 7, COLOR_TEXT, false);
            // The options panel extends 7 px beyond the button columns on each side.
            panel(graphics, optionsLeft - 7, contentTop, optionsRight + 7, contentBottom, COLOR_PANEL);
            panel(graphics, descriptionLeft, contentTop, descriptionRight, contentBottom,
                    COLOR_PANEL_ALT);
            graphics.method_51439(field_22793, class_2561.method_43471(
                            "gui.durakpp.table_rules.category.rules"),
                    optionsLeft, contentTop + 10, COLOR_MUTED, false);
        } else {
            // Narrow layout uses one panel for everything and draws the description box only when
            // calculateLayout found room.
            panel(graphics, contentLeft, contentTop, contentRight, contentBottom, COLOR_PANEL);
            graphics.method_25294(categoryLeft + 5, contentTop + 5, categoryRight - 5,
                    contentTop + 27, COLOR_SELECTED);
            graphics.method_25294(categoryLeft + 5, contentTop + 5, categoryLeft + 8, contentTop + 27,
                    COLOR_ACCENT);
            graphics.method_51439(field_22793, class_2561.method_43471(
                            "gui.durakpp.table_rules.category.rules"),
                    categoryLeft + 14, contentTop + 12, COLOR_TEXT, false);
            if (compactDescriptionTop >= 0) {
                graphics.method_25294(contentLeft + 5, compactDescriptionTop, contentRight - 5,
                        contentBottom - 5, COLOR_PANEL_ALT);
            }
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // Runs after the widgets have drawn, so the description tracks the current hover. When
        // nothing is hovered, the last described rule stays.
        updateDescribedOption();
        renderDescription(graphics);
    }

    private void updateDescribedOption() {
        for (int index = 0; index < OPTION_COUNT; index++) {
            // The first hovered row wins, whether the pointer is on its value button or its reset
            // button.
            if (optionButtons[index].method_25367() || optionResetButtons[index].method_25367()) {
                describedOption = index;
                return;
            }
        }
    }

    private void renderDescription(class_332 graphics) {
        int left, right, top, bottom;
        // Picks the description bounds from the layout; a narrow screen without a compact box
        // returns without drawing.
        if (wideLayout) {
            left = descriptionLeft + 10;
            right = descriptionRight - 10;
            top = contentTop + 11;
            bottom = contentBottom - 8;
        } else if (compactDescriptionTop >= 0) {
            left = contentLeft + 13;
            right = contentRight - 13;
            top = compactDescriptionTop + 7;
            bottom = contentBottom - 8;
        } else {
            return;
        }

        class_2561 label = class_2561.method_43471(LABEL_KEYS[describedOption]);
        class_2561 description = class_2561.method_43471(DESCRIPTION_KEYS[describedOption]);
        graphics.method_51439(field_22793, label, left, top, COLOR_ACCENT, false);
        int y = top + 16;
        // Wraps the description to the box width, with at least 20 px so a tiny box still yields
        // lines.
        List<class_5481> lines = field_22793.method_1728(description, Math.max(20, right - left));
        for (class_5481 line : lines) {
            // Stops before a line would cross the bottom edge, so text that does not fit is cut
            // off rather than overflowing. Lines advance by font height plus 2.
            if (y + field_22793.field_2000 > bottom) break;
            graphics.method_51430(field_22793, line, left, y, COLOR_MUTED, false);
            y += field_22793.field_2000 + 2;
        }
    }

    /**
     * Fills the whole rect with the border color, then fills a rect inset by 1 px with the panel
     * color, leaving a 1 px outline.
     */
    private static void panel(class_332 graphics, int left, int top, int right, int bottom, int color) {
        graphics.method_25294(left, top, right, bottom, COLOR_BORDER);
        graphics.method_25294(left + 1, top + 1, right - 1, bottom - 1, color);
    }

    @Override
    public void method_25419() {
        cancelAndClose();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Button that draws its label left-aligned and its value right-aligned, and runs the given
     * action when pressed.
     */
    private static final class OptionButton extends class_4264 {
        private final Runnable action;
        private class_2561 label;
        private class_2561 value = class_2561.method_43473();

        private OptionButton(int x, int y, int width, int height, class_2561 label, Runnable action) {
            super(x, y, width, height, label);
            this.label = label;
            this.action = action;
        }

        private void setTexts(class_2561 label, class_2561 value) {
            this.label = label;
            this.value = value;
            // The combined "label: value" message is set alongside the two parts, so narration and
            // any use of the message see both.
            method_25355(class_2561.method_43473().method_10852(label).method_27693(": ").method_10852(value));
        }

        @Override
        public void method_25306(class_11907 input) {
            action.run();
        }

        @Override
        protected void method_47399(class_6382 output) {
            // Narration goes through method_37021 with the combined message set in setTexts.
            method_37021(output);
        }

        @Override
        protected void method_75752(class_332 graphics, int mouseX, int mouseY, float partialTick) {
            class_327 font = class_310.method_1551().field_1772;
            // Vertically centers one line of text within the button height.
            int textY = method_46427() + (method_25364() - font.field_2000) / 2;
            // Both colors switch when the button is inactive, and the value color also changes
            // while hovered.
            int valueColor = !field_22763 ? -7697782 :
                    method_25367() ? -96 : -2039584;
            int labelColor = !field_22763 ? -7697782 : -1;

            String valueText = value.getString();
            int valueWidth = font.method_1727(valueText);
            // The value is right-aligned 7 px from the right edge. The label starts 7 px from the
            // left and is trimmed to the space left before the value minus a 14 px gap, never
            // below 8.
            int valueX = method_46426() + method_25368() - 7 - valueWidth;
            int labelWidth = Math.max(8, valueX - method_46426() - 14);
            String labelText = font.method_27523(label.getString(), labelWidth);
            graphics.method_51433(font, labelText, method_46426() + 7, textY, labelColor, false);
            graphics.method_51433(font, valueText, valueX, textY, valueColor, false);
        }
    }
}
