/*
 * Washes contamination off players: automation and interaction fill a water tank, and the server
 * tick, once every 20 ticks, finds players in the two blocks beneath the block. For each player it
 * removes a configured amount of water and calls Contamination.wash, as long as a clean HEPA
 * filter is fitted. Each wash counts toward the filter's use limit, after which the filter becomes
 * a used one and washing stops until it is swapped. The filter, use count and running flag are
 * saved and synced to clients.
 */
package net.torrorel.arcforge.blockentity.nuclear;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.block.nuclear.NuclearEntityBlock;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.machine.interaction.FluidInteractable;
import net.torrorel.arcforge.nuclear.safety.Contamination;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;

/**
 * The decontamination shower: holds water in an internal tank and, once a second, washes the players standing below it,
 * spending water and wearing the HEPA filter.
 */
public class DecontaminationShowerBlockEntity extends NuclearBlockEntity implements FluidInteractable, NuclearEntityBlock.ServerTicking {
    private final FilteredFluidTank tank;
    private final ResourceHandler<FluidResource> input;
    private ItemStack filter = ItemStack.EMPTY;
    /** Washes on the filter since it was last swapped. */
    private int uses;
    /**
     * True when at least one player was washed on the last 20-tick pass.
     */
    private boolean running;

    public DecontaminationShowerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.DECONTAMINATION_SHOWER.get(), pos, state);
        // Holds 8000 mB and accepts water only; e.g. at 100 mB per wash that is 80 washes.
        this.tank = new FilteredFluidTank(8000, resource -> resource.is(Fluids.WATER), this::setChanged);
        // Predicates true then false, the reverse of the drain tank's output wrapper; the same
        // wrapper serves getFluidHandler and block interactions.
        this.input = new AutomationResourceHandler<>(tank, slot -> true, slot -> false);
    }

    public FilteredFluidTank getTank() {
        return tank;
    }

    public ResourceHandler<FluidResource> getFluidHandler() {
        return input;
    }

    public ItemStack getFilter() {
        return filter;
    }

    public int getUses() {
        return uses;
    }

    public boolean isRunning() {
        return running;
    }

    /** Whether a clean HEPA filter is fitted. A used one does nothing. */
    public boolean hasGoodFilter() {
        // A used filter is a different item, so the item check alone tells the two apart.
        return filter.is(ModItems.HEPA_FILTER.get());
    }

    /** Swaps the filter in, handing back whatever was here. Resets its use count. */
    public ItemStack swapFilter(ItemStack in) {
        ItemStack out = filter;
        // A one-item copy is stored; the passed stack is not shrunk here.
        this.filter = in.copyWithCount(1);
        this.uses = 0;
        sync();
        return out;
    }

    /** Removes the filter outright. */
    public ItemStack takeFilter() {
        ItemStack out = filter;
        this.filter = ItemStack.EMPTY;
        this.uses = 0;
        sync();
        return out;
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        // Runs only on game ticks divisible by 20, once a second.
        if (level.getGameTime() % 20 != 0) {
            return;
        }
        // The previous flag decides below whether a stop must be synced.
        boolean was = running;
        this.running = false;

        // players in the two blocks below the shower head
        AABB under = new AABB(pos.below(2)).expandTowards(0, 1, 0);
        int perWash = ArcforgeConfig.SHOWER_WATER.getAsInt();
        for (Player player : level.getEntitiesOfClass(Player.class, under)) {
            // Checked before every player because the filter can wear out or the tank run dry
            // partway through the list; all remaining players are then skipped.
            if (!hasGoodFilter() || tank.getAmount() < perWash) {
                break;
            }
            int remaining = tank.getAmount() - perWash;
            // The fluid type is cleared when the tank reaches exactly zero. Example: 150 mB with
            // 100 per wash leaves 50, and the next player is skipped.
            tank.set(0, remaining > 0 ? tank.getResource(0) : FluidResource.EMPTY, remaining);
            Contamination.wash(player, ArcforgeConfig.SHOWER_RATE.getAsDouble());
            this.running = true;
            // Example: with FILTER_USES 10 the tenth wash swaps in a used filter and resets uses,
            // so hasGoodFilter fails for the next player.
            if (++uses >= ArcforgeConfig.FILTER_USES.getAsInt()) {
                filter = new ItemStack(ModItems.USED_HEPA_FILTER.get());
                uses = 0;
            }
        }
        if (running) {
            level.sendParticles(ParticleTypes.FALLING_WATER, pos.getX() + 0.5d, pos.getY() - 0.1d, pos.getZ() + 0.5d, 12, 0.25d,
                    0.05d, 0.25d, 0d);
            level.playSound(null, pos, SoundEvents.WEATHER_RAIN, SoundSource.BLOCKS, 0.3f, 1.4f);
        }
        // Syncs on a start or a stop, and on every running pass, since water and uses changed.
        if (running != was || running) {
            sync();
        }
    }

    @Override
    public ResourceHandler<FluidResource> getInteractionFluidHandler() {
        return input;
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        tank.deserialize(in.childOrEmpty("tank"));
        // Missing filter data reads as an empty stack.
        this.filter = in.read("filter", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        this.uses = in.getIntOr("uses", 0);
        this.running = in.getBooleanOr("running", false);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        tank.serialize(out.child("tank"));
        out.store("filter", ItemStack.OPTIONAL_CODEC, filter);
        out.putInt("uses", uses);
        out.putBoolean("running", running);
    }
}
