package dev.prilalio.durakpp.game.client.gui;

import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * 出牌结果的 GUI 呈现抽象，描述一个组件占用的宽度以及如何在屏幕上绘制。
 */
public abstract class ActionReportGuiShard {

    /**
     * 根据组件的偏移量绘制自身内容。
     *
     * @param guiGraphics 绘制 GUI 的上下文。
     * @param font 使用的字体，布局和文本宽度取决于它。
     * @param x 当前组件的 X 起点。
     * @param y 当前组件的 Y 起点。
     * @param tintColor 背景着色（RGB）。
     * @param alpha 渲染透明度。
     */
    public abstract void render(class_332 guiGraphics, class_327 font, int x, int y, int tintColor, int alpha);

    /**
     * 返回该组件在布局中占据的像素宽度。
     *
     * @param font 参与计算的字体。
     * @return 该组件所占的宽度（像素）。
     */
    public abstract int getAdvance(class_327 font);
}
