// Stand-in for Minecraft's Player: a living entity with an inventory, abilities, a game mode and an open menu.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.jspecify.annotations.Nullable;

/**
 * A player: inventory (whose selected slot is the main hand), abilities set from the game mode, item
 * cooldowns, the open menu, and the chat and action-bar messages it was sent (recorded in order).
 */
public abstract class Player extends LivingEntity {
    public static final double DEFAULT_BLOCK_INTERACTION_RANGE = 4.5;

    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    protected GameType gameMode = GameType.SURVIVAL;
    private final List<Component> systemMessages = new ArrayList<>();
    private final List<Component> overlayMessages = new ArrayList<>();

    protected Player(Level level) {
        this(level, "Player");
    }

    protected Player(Level level, String name) {
        super(EntityTypes.PLAYER, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.inventoryMenu = new InventoryMenu(inventory, this);
        this.containerMenu = inventoryMenu;
    }

    /** Posts PlayerTickEvent.Pre, ticks as an entity, the inventory and cooldowns, then posts PlayerTickEvent.Post. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        inventory.tick();
        cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** A dead player stays in the level (it respawns) rather than being removed. */
    @Override
    protected void tickDeath() {
        deathTime++;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    /** Sets the game mode and the abilities that go with it. */
    protected void applyGameMode(GameType mode) {
        this.gameMode = mode;
        abilities.instabuild = mode == GameType.CREATIVE;
        abilities.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.mayBuild = mode != GameType.ADVENTURE && mode != GameType.SPECTATOR;
        if (!abilities.mayfly) {
            abilities.flying = false;
        }
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    /** Creative players break blocks without drops. */
    public boolean preventsBlockDrops() {
        return abilities.instabuild;
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return abilities.invulnerable;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getEquipment(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setEquipment(slot, stack);
    }

    @Override
    public float getEyeHeight() {
        return 1.62f;
    }

    public double blockInteractionRange() {
        return DEFAULT_BLOCK_INTERACTION_RANGE;
    }

    /** Whether the block lies within reach of the eyes, plus the extra distance. */
    public boolean isWithinBlockInteractionRange(BlockPos pos, double buffer) {
        Vec3 eye = getEyePosition();
        double dx = Math.max(Math.max(pos.getX() - eye.x, 0.0), eye.x - (pos.getX() + 1.0));
        double dy = Math.max(Math.max(pos.getY() - eye.y, 0.0), eye.y - (pos.getY() + 1.0));
        double dz = Math.max(Math.max(pos.getZ() - eye.z, 0.0), eye.z - (pos.getZ() + 1.0));
        double reach = blockInteractionRange() + buffer;
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    /** Drops the stack in front of the player as an item entity added to the level. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack.copy());
        entity.setPickUpDelay(40);
        stack.setCount(0);
        level().addFreshEntity(entity);
        return entity;
    }

    /** Drops on the server only (the client does not predict it); the same as the two-argument form here. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean throwRandomly, Prediction prediction) {
        return drop(stack, throwRandomly);
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    /** A chat line to this player; recorded. */
    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
    }

    /** An action-bar line to this player; recorded. */
    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) {
            sendOverlayMessage(message);
        } else {
            sendSystemMessage(message);
        }
    }

    /** The chat lines sent to this player so far, oldest first. */
    public List<Component> getSystemMessages() {
        return Collections.unmodifiableList(systemMessages);
    }

    /** The action-bar lines sent to this player so far, oldest first. */
    public List<Component> getOverlayMessages() {
        return Collections.unmodifiableList(overlayMessages);
    }

    /** Opens a menu; only a server player does. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return OptionalInt.empty();
    }

    /** Opens a menu whose client side reads the block position from the extra data. */
    public OptionalInt openMenu(@Nullable MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    /** Closes the open menu and falls back to the inventory menu. */
    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
