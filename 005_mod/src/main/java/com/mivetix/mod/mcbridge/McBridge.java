/*
 * Puts version-sensitive Minecraft calls behind static methods that mostly take Object. A value of
 * the wrong type is skipped: the call does nothing, or returns false or 0. Callers can therefore
 * pass possibly-null or loosely typed values without casting.
 */
package com.mivetix.mod.mcbridge;

import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 易变 Minecraft API 的统一桥接入口。
 *
 * 把会随 MC 版本变化的 API 调用收敛到一处，
 * 业务代码只调本类的方法。
 */
public final class McBridge {

    private McBridge() {}

    /**
     * 打开一个屏幕；screen 不是 {@link Screen} 时传入 null。
     */
    public static void openScreen(Object minecraft, Object screen) {
        if (minecraft instanceof Minecraft mc) {
            // Both the client and the screen are type-checked; a wrong client type skips the call
            // entirely.
            mc.gui.setScreen(screen instanceof Screen s ? s : null);
        }
    }

    /** 当前是否有打开的屏幕。 */
    public static boolean screenOpen(Object minecraft) {
        // Reports whether the client's gui holds a non-null screen; returns false when given
        // anything other than a Minecraft client.
        if (minecraft instanceof Minecraft mc) return mc.gui.screen() != null;
        return false;
    }

    /**
     * 主世界时钟时间；level 不是 {@link Level} 时返回 0。
     */
    public static long dayTime(Object level) {
        // Returns 0 for null as well, since instanceof fails on null.
        if (level instanceof Level l) return l.getOverworldClockTime();
        return 0L;
    }

    /**
     * 向玩家发送系统消息（overlay 参数当前未使用）。
     */
    public static void chatMessage(Object player, Component message, boolean overlay) {
        if (player instanceof Player p) {
            p.sendSystemMessage(message);
        }
    }

    /**
     * 获取物品的注册表条目 Holder。
     */
    public static Holder<Item> itemHolder(ItemStack stack) {
        // Unlike the other methods, this one takes a typed argument and performs no type check.
        return stack.typeHolder();
    }

    /**
     * 通过 Fabric Screens 向标题屏添加一个按钮。
     */
    public static void addTitleScreenButton(Object titleScreen, Object button) {
        // The button is added only when both arguments have the expected types; otherwise nothing
        // changes.
        if (titleScreen instanceof TitleScreen ts
                && button instanceof AbstractWidget w) {
            Screens.getWidgets(ts).add(w);
        }
    }
}
