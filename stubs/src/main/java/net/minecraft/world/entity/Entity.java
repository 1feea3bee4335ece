// Stand-in for Minecraft's Entity: a thing in a level with a position, a tick counter and attachments.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.jspecify.annotations.Nullable;

/**
 * An entity: type, level, position, motion, a tick counter and data attachments.
 * The level keeps the entity list and calls {@link #tick()} once per game tick.
 */
public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public int tickCount;
    public boolean horizontalCollision;
    protected boolean onGround;
    public double fallDistance;
    private int remainingFireTicks;
    private boolean shiftKeyDown;
    private @Nullable RemovalReason removalReason;
    private final RandomSource random = RandomSource.create();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public RandomSource getRandom() {
        return random;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.translatable(type.getDescriptionId());
    }

    /** Advances one game tick: posts EntityTickEvent.Pre, runs {@link #baseTick()}, posts EntityTickEvent.Post. */
    public void tick() {
        if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(this)).isCanceled()) {
            return;
        }
        baseTick();
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(this));
    }

    /** Counts the tick, notes whether the entity stands on a block, burns down fire, runs blocks' entityInside. */
    public void baseTick() {
        tickCount++;
        BlockPos below = BlockPos.containing(position.x, position.y - 1.0e-3, position.z);
        // Minecraft sets onGround from collisions while moving an entity. This stub never moves
        // the entity by its delta movement. Instead it checks, on each tick, the collision shape
        // of the block just under the feet.
        onGround = !level.getBlockState(below).getCollisionShape(level, below).isEmpty();
        // Fire only counts down here, so a burning entity takes no damage. Minecraft's Entity also
        // deals on-fire damage every 20 ticks while it burns.
        if (remainingFireTicks > 0) {
            remainingFireTicks = isInWater() ? 0 : remainingFireTicks - 1;
        }
        AABB box = getBoundingBox();
        BlockPos from = BlockPos.containing(box.minX + 1.0e-5, box.minY + 1.0e-5, box.minZ + 1.0e-5);
        BlockPos to = BlockPos.containing(box.maxX - 1.0e-5, box.maxY - 1.0e-5, box.maxZ - 1.0e-5);
        // Minecraft checks the blocks an entity passes through during its movement and applies
        // their collected effects afterwards. This stub calls entityInside for every block the box
        // overlaps on each tick and applies each effect at once.
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            level.getBlockState(pos).entityInside(level, pos.immutable(), this, effect -> effect.accept(this), true);
        }
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    /** Moves the entity to the position at once, without motion. */
    public void snapTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85f;
    }

    public Vec3 getEyePosition() {
        return new Vec3(position.x, position.y + getEyeHeight(), position.z);
    }

    /** The box of the entity's size centred on its feet position. */
    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(position.x - half, position.y, position.z - half,
                position.x + half, position.y + getBbHeight(), position.z + half);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = position.x - x;
        double dy = position.y - y;
        double dz = position.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public boolean onGround() {
        return onGround;
    }

    /** True when the block the entity stands in holds water. */
    public boolean isInWater() {
        // Only the fluid at the feet block position counts. Minecraft's Entity answers from a flag
        // that it updates by checking water across the whole bounding box.
        return level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    /** Damage on the server side; plain entities take none. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks(Math.round(seconds * 20.0f));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) {
            remainingFireTicks = ticks;
        }
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        level.playSound(null, blockPosition(), sound, getSoundSource(), volume, pitch);
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        this.removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** Why an entity left its level. */
    public enum RemovalReason {
        KILLED,
        DISCARDED
    }
}
