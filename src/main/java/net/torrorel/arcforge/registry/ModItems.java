package net.torrorel.arcforge.registry;

import java.util.function.Supplier;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registry for the mod's items. */
public final class ModItems {
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("arcforge");

    public static final DeferredItem<Item> SPEED_UPGRADE = ITEMS.registerItem("speed_upgrade", Item::new, new Item.Properties());
    public static final DeferredItem<Item> ENERGY_UPGRADE = ITEMS.registerItem("energy_upgrade", Item::new, new Item.Properties());
    public static final DeferredItem<Item> HEAT_UPGRADE = ITEMS.registerItem("heat_upgrade", Item::new, new Item.Properties());
    public static final DeferredItem<BucketItem> CRUDE_OIL_BUCKET = bucket("crude_oil_bucket", ModFluids.CRUDE_OIL);
    public static final DeferredItem<BucketItem> SOUR_CRUDE_OIL_BUCKET = bucket("sour_crude_oil_bucket", ModFluids.SOUR_CRUDE_OIL);
    public static final DeferredItem<BucketItem> BITUMEN_BUCKET = bucket("bitumen_bucket", ModFluids.BITUMEN);

    private ModItems() {
    }

    private static DeferredItem<BucketItem> bucket(String name, Supplier<? extends Fluid> fluid) {
        return ITEMS.registerItem(name, properties -> new BucketItem(fluid.get(), properties),
                new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1));
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
