/*
 * Turns steam into FE inside a formed shell whose core is the rotor. The core's size sets the
 * number of rotor sections, and sections set the steam taken per call of work. work reads the
 * steam's grade, takes up to that flow, moves speed one step toward a target on every tenth game
 * tick, uses up lubricant, and generates FE scaled by grade, lubricant bonus and speed. It then
 * pushes the stored energy out of ENERGY ports. onStructureChanged resizes the steam tank and,
 * when the shell breaks, resets speed and flow. Only speed and the three stores are saved, so flow
 * and the lubricant counter restart at zero after a load.
 */
package net.torrorel.arcforge.blockentity.multiblock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandlerUtil;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.PowerGeneration;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.multiblock.ShellStructure;
import net.torrorel.arcforge.nuclear.ReactorSteam;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModTriggers;
import net.torrorel.arcforge.steam.Lubricant;
import net.torrorel.arcforge.steam.SteamGrade;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.energy.GeneratorEnergyHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;

import org.jspecify.annotations.Nullable;

/**
 * The Steam Turbine Array: a hollow shell, 3 to 9 blocks across and up to 27 long, whose rotor fills
 * the core. Steam from its INPUT ports spins the rotor up to full speed; each rotor section (a
 * 3×3 slice of core per block of length) takes the configured flow, and the FE it gives rises with
 * the steam's grade, the speed and the lubricant. Power leaves through the ENERGY ports.
 */
public class SteamTurbineArrayBlockEntity extends ShellMultiblockBlockEntity {
    public static final ShellStructure STRUCTURE = new ShellStructure(ModBlocks.STEAM_TURBINE_ARRAY_CASING, 3, 9, 27);
    /**
     * The modes a face can be cycled through.
     */
    private static final List<SideMode> SIDE_MODES = List.of(SideMode.NONE, SideMode.INPUT, SideMode.ENERGY);
    /**
     * Speed runs from 0 to this value, and output scales by speed over it, so full FE is reached
     * only at 15.
     */
    private static final int MAX_SPEED = 15;
    /** Ticks per speed step, up or down. */
    private static final int SPIN_TICKS = 10;
    /** FE per mB of superheated steam; the lower grades give less. */
    private static final int FE_PER_MB = 56;
    /**
     * At one mB per 20 ticks of flow, a full tank lasts 80,000 ticks of running.
     */
    private static final int LUBRICANT_TANK = 4000;
    /** Ticks of running per mB of lubricant. */
    private static final int LUBRICANT_TICKS = 20;
    private static final int ENERGY_CAPACITY = 8_000_000;

    /**
     * Only turbine-grade steam is accepted; 16,000 mB is the starting size, which
     * onStructureChanged may raise.
     */
    private final FilteredFluidTank steam = new FilteredFluidTank(16_000, ReactorSteam::isTurbineSteam, this::setChanged);
    /**
     * Accepts only fluids whose bonus is above 1, so a fluid that would add nothing is refused.
     */
    private final FilteredFluidTank lubricant = new FilteredFluidTank(LUBRICANT_TANK,
            resource -> Lubricant.bonus(resource) > 1, this::setChanged);
    /**
     * One face for both tanks: inserts are routed by each tank's filter, and automation may insert
     * but never extract.
     */
    private final ResourceHandler<FluidResource> input =
            new AutomationResourceHandler<>(new CombinedResourceHandler<>(steam, lubricant), slot -> true, slot -> false);
    private final GeneratorEnergyHandler energy = new GeneratorEnergyHandler(ENERGY_CAPACITY, Integer.MAX_VALUE, this::setChanged);
    /**
     * Rotor speed from 0 to MAX_SPEED; saved, so a spinning rotor keeps its speed over a reload.
     */
    private int speed;
    /**
     * mB of steam taken on the last call of work; it is recomputed every call and not saved.
     */
    private int flow;
    /**
     * Calls with flow since the last mB of lubricant was used.
     */
    private int lubricantTicks;

    public SteamTurbineArrayBlockEntity(BlockPos pos, BlockState state) {
        // Default faces: one INPUT, one ENERGY, the rest NONE.
        super(ModBlockEntityTypes.STEAM_TURBINE_ARRAY.get(), pos, state,
                new SideConfig(SideMode.INPUT, SideMode.NONE, SideMode.ENERGY, SideMode.NONE, SideMode.NONE, SideMode.NONE),
                SIDE_MODES);
    }

    @Override
    protected ShellStructure structure() {
        return STRUCTURE;
    }

    /** Rotor sections: the core's cross-section in 3×3 slices times the length. */
    private double sections() {
        // An unformed or missing shell has no sections, which makes maxFlow 0 and stops all flow.
        ShellStructure.Shell shell = getShell();
        if (shell == null || !isFormed()) {
            return 0;
        }
        // The horizontal axis that is not the rotor's axis. Minus 2 on each cross axis strips the
        // casing walls.
        Direction.Axis across = shell.axis() == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        // Example: a 7×7 shell 10 long has a 5×5 core, so 10 × 5 × 5 / 9.0 ≈ 27.78 sections. The
        // product is an int before the division by 9.0.
        return shell.length() * (shell.size(across) - 2) * (shell.size(Direction.Axis.Y) - 2) / 9.0;
    }

    /** The most steam the rotor takes a tick, in mB. */
    private int maxFlow() {
        // Example: with a configured 50 mB per section and 27.78 sections, 50 × 27.78 rounds to
        // 1389 mB.
        return (int) Math.round(ArcforgeConfig.TURBINE_ARRAY_FLOW_PER_SECTION.getAsInt() * sections());
    }

    /**
     * Integer maths: superheated 56, high-pressure 112 / 3 = 37, plain steam 56 / 3 = 18 FE per
     * mB.
     */
    private static int fePerMb(SteamGrade grade) {
        return switch (grade) {
            case SUPERHEATED -> FE_PER_MB;
            case HIGH_PRESSURE -> FE_PER_MB * 2 / 3;
            case STEAM -> FE_PER_MB / 3;
        };
    }

    @Override
    protected void onStructureChanged() {
        // Holds at least 20 calls of full flow, never less than 16,000 mB; for example, a max flow
        // of 1389 gives 27,780.
        steam.setCapacity(Math.max(16_000, maxFlow() * 20));
        // A broken shell stops the rotor at once rather than letting it coast down.
        if (!isFormed()) {
            speed = 0;
            flow = 0;
            }
    }

    @Override
    protected void work(ServerLevel level, ShellStructure.Shell shell) {
        FluidResource resource = steam.getResource(0);
        // grade is null for a fluid that is not turbine steam, which blocks running below.
        SteamGrade grade = ReactorSteam.turbineGrade(resource);
        int max = maxFlow();
        boolean run = canRun(level) && grade != null && steam.getAmount() > 0;
        // Flow is the lesser of the tank and the rotor's limit, and 0 whenever the turbine may not
        // run.
        flow = run ? Math.min(max, steam.getAmount()) : 0;
        // One step per SPIN_TICKS ticks, so spinning from 0 to 15 takes 150 ticks, and so does
        // coasting back down.
        if (level.getGameTime() % SPIN_TICKS == 0) {
            // Target speed is the flow's share of max, rounded up: a flow of 100 out of 1389 gives
            // ceil(1.08) = 2, any flow above 0 gives at least 1, and full flow gives 15.
            int target = max > 0 ? (int) Math.ceil((double) flow * MAX_SPEED / max) : 0;
            int before = speed;
            // Integer.compare gives -1, 0 or 1, so speed moves by one step toward the target and
            // stops there.
            speed += Integer.compare(target, speed);
            // Fires only on the step that first reaches full speed, not on every call while at
            // full speed.
            if (speed == MAX_SPEED && before < MAX_SPEED) {
                Identifier id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(getType());
                for (ServerPlayer player : ArcforgeAdvancements.nearby(level, worldPosition)) {
                    ModTriggers.TURBINE_FULL_SPEED.get().trigger(player, id, shell.length(), speed);
                }
            }
        }
        if (flow > 0) {
            try (Transaction tx = Transaction.openRoot()) {
                // flow never exceeds the amount held, so the whole flow is taken.
                steam.extract(0, resource, flow, tx);
                tx.commit();
            }
            // The bonus is read before lubricant is used, so the last mB still counts on the call
            // that uses it up.
            double bonus = lubricant.getAmount() > 0 ? Lubricant.bonus(lubricant.getResource(0)) : 1.0;
            // The counter advances only while steam flows and lubricant is present; every 20th
            // such call uses 1 mB.
            if (lubricant.getAmount() > 0 && ++lubricantTicks >= LUBRICANT_TICKS) {
                lubricantTicks = 0;
                try (Transaction tx = Transaction.openRoot()) {
                    lubricant.extract(0, lubricant.getResource(0), 1, tx);
                    tx.commit();
                }
            }
            // Example: 1000 mB of superheated steam, no lubricant, speed 15 gives 1000 × 56 × 1.0
            // × 15 / 15 = 56,000; at speed 5 it gives about 18,667.
            energy.generate(PowerGeneration.fe((double) flow * fePerMb(grade) * bonus * speed / MAX_SPEED));
        }
        // Order matters: a stop reason wins, then no flow (coasting while the rotor still turns),
        // then spinning up below full speed.
        status = !canRun(level) ? stoppedStatus()
                : flow == 0 ? (speed > 0 ? MachineStatus.COASTING : MachineStatus.NO_STEAM)
                : speed < MAX_SPEED ? MachineStatus.SPINNING_UP : MachineStatus.GENERATING;
        // Runs even with no flow, so stored energy keeps draining to neighbours.
        pushEnergy(level);
    }

    /**
     * For each ENERGY port, finds the energy handler of the block in front of the port face, asked
     * from the side facing back, and offers it all stored energy. The amount check skips ports
     * once the buffer is empty.
     */
    private void pushEnergy(ServerLevel level) {
        for (MultiblockPorts.Port port : MultiblockPorts.list(level, this)) {
            if (port.mode() == SideMode.ENERGY && energy.getAmountAsInt() > 0) {
                EnergyHandler target = level.getCapability(Capabilities.Energy.BLOCK,
                        port.pos().relative(port.face()), port.face().getOpposite());
                EnergyHandlerUtil.move(energy, target, energy.getAmountAsInt(), null);
            }
        }
    }

    @Override
    public @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable SideMode mode) {
        // A null mode and INPUT faces both get the combined insert-only handler; every other face,
        // or an unformed shell, gets none.
        return isFormed() && (mode == null || mode == SideMode.INPUT) ? input : null;
    }

    @Override
    public @Nullable EnergyHandler energyHandlerAt(BlockPos pos, @Nullable Direction side) {
        // Energy is reachable only through ENERGY faces or with no side, and only while formed.
        return isFormed() && (side == null || faceMode(pos, side) == SideMode.ENERGY) ? energy : null;
    }

    @Override
    public ConnectionMode getConduitConnection(SideMode mode, ConduitType type) {
        // Fluid and gas conduits may feed INPUT faces; energy conduits draw from ENERGY faces.
        return switch (type) {
            case FLUID, GAS -> mode == SideMode.INPUT ? ConnectionMode.INPUT : ConnectionMode.NONE;
            case ENERGY -> mode == SideMode.ENERGY ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            default -> ConnectionMode.NONE;
        };
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        steam.deserialize(input.childOrEmpty("steam"));
        lubricant.deserialize(input.childOrEmpty("lubricant"));
        energy.deserialize(input.childOrEmpty("energy"));
        // A missing speed loads as 0.
        speed = input.getIntOr("speed", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        steam.serialize(output.child("steam"));
        lubricant.serialize(output.child("lubricant"));
        energy.serialize(output.child("energy"));
        output.putInt("speed", speed);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.arcforge.steam_turbine_array");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // No menu; the turbine opens no screen.
        return null;
    }
}
