// Stand-in for Minecraft's BlockItem (class_1747): the item that stands for a block. Its name comes from its
// settings, as any item's ("block." ones when they ask for it, method_63685).
package net.minecraft;

public class class_1747 extends class_1792 {
    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
    }
}
