/*
 * Builds a settings panel for an auto-player entity, editing local copies of its config until the
 * user saves. The constructor snapshots the entity's config into fields and a copied AI config.
 * Init creates the widgets. Every toggle or cycle button changes one field and then calls
 * refreshLabels, which rebuilds all button texts from those fields. Done applies a new Config to
 * the entity, sends it to the server and returns to the parent screen. Remove sends a delete
 * request instead, and Cancel returns without sending anything.
 */
package dev.prilalio.durakpp.gui;

import dev.prilalio.durakpp.entity.EntityAutoPlayer;
import dev.prilalio.durakpp.game.AutoPlayer;
import dev.prilalio.durakpp.network.C2SAutoPlayerConfigPacket;

import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

public final class AutoPlayerScreen extends class_437 {

    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_HEIGHT = 274;
    private static final int MARGIN = 12;
    /**
     * The panel is 300 wide, so the inner width is 300 - 2*12 = 276 and each bottom column is (276
     * - 8) / 2 = 134.
     */
    private static final int INNER_WIDTH = PANEL_WIDTH - MARGIN * 2;
    private static final int BUTTON_HEIGHT = 20;
    private static final int COLUMN_GAP = 8;
    private static final int COLUMN_WIDTH = (INNER_WIDTH - COLUMN_GAP) / 2;
    private final EntityAutoPlayer target;
    private final class_437 parent;
    private final AutoPlayer aiConfig;
    private final boolean administrator;
    private boolean active;
    private boolean noPush;
    private boolean startGame;
    private boolean configEditRestricted;
    private int noDelay;
    private class_342 nameBox;
    private class_342 skinBox;
    private class_4185 activeButton;
    private class_4185 noPushButton;
    private class_4185 delayButton;
    private class_4185 startGameButton;
    private class_4185 restrictedButton;

    /**
     * Reads every editable value from the entity once, so the user's changes stay in this screen
     * until saveAndClose writes them back.
     */
    private AutoPlayerScreen(EntityAutoPlayer target, class_437 parent, boolean administrator) {
        super(class_2561.method_43471("gui.durakpp.bot_config.title"));
        this.target = target;
        this.parent = parent;
        this.administrator = administrator;
        EntityAutoPlayer.Config current = target.getConfig();
        this.active = current.active();
        this.noPush = current.noPush();
        this.configEditRestricted = current.configEditRestricted();
        // Edits go into the object returned by copy(), and it is written into the entity only by
        // saveAndClose, so Cancel leaves the entity's own AI config object as it was.
        this.aiConfig = current.aiConfig().copy();
        // The stored value is limited to the three states the delay button cycles through, for
        // example 5 becomes 2 and -1 becomes 0. This keeps the "no_delay.N" label key valid.
        this.noDelay = Math.clamp((int) this.aiConfig.noDelay, 0, 2);
        this.startGame = this.aiConfig.startGame;
    }

    public static class_437 create(EntityAutoPlayer target, class_437 parent, boolean administrator) {
        return new AutoPlayerScreen(target, parent, administrator);
    }

    @Override
    protected void method_25426() {
        // Centres the panel: on a 854-wide screen, panelX = (854 - 300) / 2 = 277. The same
        // formula in the background renderer keeps the widgets and the drawn panel aligned.
        int panelX = (this.field_22789 - PANEL_WIDTH) / 2;
        int panelY = (this.field_22790 - PANEL_HEIGHT) / 2;
        int x = panelX + MARGIN;

        // The field starts 76 pixels in, leaving room for the label that the background renderer
        // draws at the left margin. The label sits 6 pixels lower so its text lines up with the
        // field's text.
        this.nameBox = new class_342(this.field_22793, x + 76, panelY + 31, 200, BUTTON_HEIGHT, class_2561.method_43471("gui.durakpp.bot_config.custom_name"));
        this.nameBox.method_1880(64);
        // Starts empty when the entity has no custom name. Saving an empty or blank box clears the
        // name.
        this.nameBox.method_1852(this.target.method_16914() ? this.target.method_5797().getString() : "");
        this.method_37063(this.nameBox);

        this.skinBox = new class_342(this.field_22793, x + 76, panelY + 56, 200, BUTTON_HEIGHT, class_2561.method_43471("gui.durakpp.bot_config.skin"));
        this.skinBox.method_1880(64);
        this.skinBox.method_1852(this.target.getSkin());
        this.skinBox.method_47400(class_7919.method_47407(class_2561.method_43471("gui.durakpp.bot_config.skin.summary")));
        this.method_37063(this.skinBox);

        // Buttons are created with empty text. The refreshLabels call at the end of init fills it
        // in once every button exists.
        this.activeButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> {
            this.active = !this.active;
            this.refreshLabels();
        }).method_46433(x, panelY + 84).method_46437(INNER_WIDTH, BUTTON_HEIGHT).method_46431());

        this.noPushButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> {
            this.noPush = !this.noPush;
            this.refreshLabels();
        }).method_46433(x, panelY + 109).method_46437(INNER_WIDTH, BUTTON_HEIGHT).method_46431());
        this.noPushButton.method_47400(class_7919.method_47407(class_2561.method_43471("gui.durakpp.bot_config.no_push.summary")));

        this.delayButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> {
            // Cycles 0 → 1 → 2 → 0, matching the clamp in the constructor.
            this.noDelay = (this.noDelay + 1) % 3;
            this.refreshLabels();
        }).method_46433(x, panelY + 134).method_46437(INNER_WIDTH, BUTTON_HEIGHT).method_46431());

        this.startGameButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> {
            this.startGame = !this.startGame;
            this.refreshLabels();
        }).method_46433(x, panelY + 159).method_46437(INNER_WIDTH, BUTTON_HEIGHT).method_46431());
        this.startGameButton.method_47400(class_7919.method_47407(class_2561.method_43471("gui.durakpp.bot_config.start_game.summary")));

        // For non-administrators restrictedButton stays null, so refreshLabels skips it. The flag
        // is still saved with the value read in the constructor.
        if (this.administrator) {
            this.restrictedButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> {
                this.configEditRestricted = !this.configEditRestricted;
                this.refreshLabels();
            }).method_46433(x, panelY + 184).method_46437(INNER_WIDTH, BUTTON_HEIGHT).method_46431());
        }

        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.durakpp.bot_config.remove").method_27692(class_124.field_1061), button -> this.removeAndClose())
                .method_46433(x, panelY + 209).method_46437(INNER_WIDTH, BUTTON_HEIGHT).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> this.saveAndClose())
                .method_46433(x, panelY + 246).method_46437(COLUMN_WIDTH, BUTTON_HEIGHT).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> this.method_25419())
                .method_46433(x + COLUMN_WIDTH + COLUMN_GAP, panelY + 246).method_46437(COLUMN_WIDTH, BUTTON_HEIGHT).method_46431());

        // Sets the initial labels for the states read in the constructor.
        this.refreshLabels();
        this.method_48265(this.nameBox);
    }

    private void refreshLabels() {
        this.activeButton.method_25355(option("gui.durakpp.bot_config.active", this.active));
        this.noPushButton.method_25355(option("gui.durakpp.bot_config.no_push", this.noPush));
        // Shows the delay as the translated label followed by the translation for the current
        // state, e.g. key "no_delay.1" when noDelay is 1.
        this.delayButton.method_25355(class_2561.method_43471("gui.durakpp.bot_config.no_delay").method_27693(": ").method_10852(class_2561.method_43471("gui.durakpp.bot_config.no_delay." + this.noDelay)));
        this.startGameButton.method_25355(option("gui.durakpp.bot_config.start_game", this.startGame));
        if (this.restrictedButton != null) {
            this.restrictedButton.method_25355(option("gui.durakpp.bot_config.config_edit_restricted", this.configEditRestricted));
        }
    }

    /**
     * Builds labels of the form "<translated key>: On/Off" from the game's shared on/off
     * translations.
     */
    private static class_2561 option(String key, boolean enabled) {
        return class_2561.method_43471(key)
                .method_27693(": ")
                .method_10852(class_2561.method_43471(enabled ? "options.on" : "options.off"));
    }

    private void saveAndClose() {
        // The delay and start-game choices are written into the copied AI config just before it is
        // packed into the new Config.
        this.aiConfig.noDelay = (byte) this.noDelay;
        this.aiConfig.startGame = this.startGame;
        // A blank box gives an empty Optional. The custom name is then set to null, which removes
        // it; otherwise the trimmed text becomes a literal name.
        Optional<class_2561> customName = this.nameBox.method_1882().isBlank()
                ? Optional.empty()
                : Optional.of(class_2561.method_43470(this.nameBox.method_1882().trim()));
        EntityAutoPlayer.Config updated = new EntityAutoPlayer.Config(this.active, this.noPush, this.skinBox.method_1882().trim(), this.aiConfig, customName, this.configEditRestricted);
        // Updates the entity on this side first. The send call then receives the entity itself
        // rather than the Config object.
        this.target.applyConfig(updated);
        this.target.method_5665(customName.orElse(null));
        C2SAutoPlayerConfigPacket.Client.sendC2S(this.target);
        this.method_25419();
    }

    private void removeAndClose() {
        // Only asks the server to delete the entity and does not change it here.
        C2SAutoPlayerConfigPacket.Client.sendDeleteC2S(this.target);
        this.method_25419();
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25420(graphics, mouseX, mouseY, partialTick);
        int x = (this.field_22789 - PANEL_WIDTH) / 2;
        int y = (this.field_22790 - PANEL_HEIGHT) / 2;
        // Draws a semi-transparent shadow offset by 6 pixels, then the opaque panel body, then a
        // 27-pixel header strip holding the centred title.
        graphics.method_25294(x + 6, y + 6, x + PANEL_WIDTH + 6, y + PANEL_HEIGHT + 6, 0x99000000);
        graphics.method_25294(x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, 0xFF313031);
        graphics.method_25294(x, y, x + PANEL_WIDTH, y + 27, 0xFF26343A);
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, y + 9, 0xFFFFFFFF);
        graphics.method_27535(this.field_22793, class_2561.method_43471("gui.durakpp.bot_config.custom_name"), x + MARGIN, y + 37, 0xFFD6D6D6);
        graphics.method_27535(this.field_22793, class_2561.method_43471("gui.durakpp.bot_config.skin"), x + MARGIN, y + 62, 0xFFD6D6D6);
    }

    @Override
    public void method_25419() {
        // Closing goes back to the screen that opened this one rather than to no screen.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
