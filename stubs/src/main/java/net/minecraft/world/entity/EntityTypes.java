// Stand-in for Minecraft's EntityTypes: the vanilla entity types the mod names.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

/** Vanilla entity types, registered into {@link BuiltInRegistries#ENTITY_TYPE} on class load. */
public final class EntityTypes {
    public static final EntityType<ArmorStand> ARMOR_STAND =
            register("armor_stand", new EntityType<>(ArmorStand::new, 0.5f, 1.975f));
    public static final EntityType<ItemEntity> ITEM =
            register("item", new EntityType<>(ItemEntity::new, 0.25f, 0.25f));
    public static final EntityType<Player> PLAYER =
            register("player", new EntityType<>((type, level) -> {
                throw new UnsupportedOperationException("Players are not made by their type");
            }, 0.6f, 1.8f));

    private EntityTypes() {
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType<T> type) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name), type);
    }

    /** Loads the class, which registers the types. */
    public static void bootstrap() {
    }
}
