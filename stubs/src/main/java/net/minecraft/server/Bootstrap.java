// Stand-in for Minecraft's Bootstrap: loads the vanilla content classes so their entries are registered.
package net.minecraft.server;

/** Forces the vanilla holder classes to register their entries, before the mods' registration events. */
public final class Bootstrap {
    /** Vanilla holder classes, in load order; classes that are absent are skipped. */
    private static final String[] CONTENT = {
        "net.minecraft.sounds.SoundEvents",
        "net.minecraft.world.level.material.Fluids",
        "net.minecraft.world.effect.MobEffects",
        "net.minecraft.world.level.block.Blocks",
        "net.minecraft.core.component.DataComponents",
        "net.minecraft.world.entity.EntityTypes",
        "net.minecraft.world.entity.EntityType",
        "net.minecraft.world.item.Items",
        "net.minecraft.world.level.block.entity.BlockEntityType",
        "net.minecraft.core.particles.ParticleTypes",
        "net.minecraft.world.inventory.MenuType",
        "net.minecraft.world.item.crafting.RecipeType",
        "net.minecraft.world.item.crafting.RecipeSerializer",
        "net.minecraft.world.item.crafting.RecipeBookCategories",
        "net.minecraft.advancements.CriteriaTriggers",
        "net.minecraft.world.level.levelgen.feature.Feature",
        "net.minecraft.world.item.CreativeModeTabs",
        "net.minecraft.world.level.saveddata.maps.MapDecorationTypes",
    };

    private static boolean isBootstrapped;

    private Bootstrap() {
    }

    /** Idempotent. */
    public static synchronized void bootStrap() {
        if (isBootstrapped) {
            return;
        }
        isBootstrapped = true;
        ClassLoader loader = Bootstrap.class.getClassLoader();
        for (String name : CONTENT) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException absent) {
                // not part of this host
            }
        }
    }
}
