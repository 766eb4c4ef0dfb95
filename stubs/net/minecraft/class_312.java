// Stand-in for Minecraft's Mouse (class_312): the wheel moves the player's hotbar selection through the Scroller.
package net.minecraft;

public class class_312 {
    private final class_310 client;

    public class_312(class_310 client) {
        this.client = client;
    }

    public void method_1598(long window, double horizontal, double vertical) {
        if (vertical == 0 || client.field_1724 == null) return;
        class_1661 inventory = client.field_1724.method_31548();
        inventory.field_7545 = class_9928.method_61972(vertical, inventory.field_7545, 9);
    }
}
