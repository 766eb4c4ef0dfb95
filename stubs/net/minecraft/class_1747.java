// Stand-in for Minecraft's BlockItem (class_1747): the item that stands for a block; named after the block.
package net.minecraft;

public class class_1747 extends class_1792 {
    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
    }

    // "block.<namespace>.<path>" of its registry id.
    @Override
    public String method_7876() {
        return "block" + super.method_7876().substring("item".length());
    }
}
