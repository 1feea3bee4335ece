/*
 * Ties a fission reactor controller to its screen: it lays out nine fuel input and nine output
 * slots, exposes 251 synced ints as scaled reads, and turns screen button ids into reactor
 * actions. A button press reaches clickMenuButton, which hands ids 200 to 252 to the static apply,
 * and apply decodes each id range into a call on the reactor block entity. The bankButton,
 * allBanksButton and fineButton helpers encode the same layouts apply decodes, so the two must
 * change together. Most reads divide a fixed-point int back into a double, and the enum reads
 * clamp their index.
 */
package net.torrorel.arcforge.menu.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.torrorel.arcforge.blockentity.multiblock.FissionReactorBlockEntity;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.machine.MachineMenu;
import net.torrorel.arcforge.nuclear.reactor.CoreLattice;
import net.torrorel.arcforge.nuclear.reactor.ReactorSim;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

/**
 * Menu for the {@link FissionReactorBlockEntity}: 18 item slots (nine fuel input, nine fuel
 * output) and the synced reactor meters and histories.
 *
 * <p>Client buttons are `clickMenuButton` ids, applied to the reactor at the menu's
 * location:
 * <ul>
 * <li>200..215: Bank b (b = (id - 200) / 4) button 0 (-1%), 1 (+1%), 2 (-10%), 3 (+10%);</li>
 * <li>216..219: All Banks, same order;</li>
 * <li>220: scram; 221: reset trip;</li>
 * <li>222..226: toggle trip 0-4;</li>
 * <li>227..236: step trip t: id = 227 + 2t - down, id + 1 - up;</li>
 * <li>237/238: pump down, up;</li>
 * <li>239: redstone rods; 240: auto unload; 241: unload all;</li>
 * <li>242..251: Bank b (b = (id - 242) / 2, 4 = all banks) fine: 0.1% down, up;</li>
 * <li>252: silence the alarms.</li>
 * </ul>
 */
public class FissionReactorMenu extends MachineMenu {
    // --- Scalar data slots.
    public static final int DATA_STATUS = 0;
    public static final int DATA_FORMED = 1;
    public static final int DATA_REDSTONE_MODE = 2;
    public static final int DATA_SIDE_CONFIG = 3;
    public static final int DATA_THERMAL = 4;
    /** Log10 of the power, in thousandths. */
    public static final int DATA_POWER_LOG = 5;
    public static final int DATA_K = 6;
    public static final int DATA_RHO = 7;
    public static final int DATA_PERIOD = 8;
    /** DATA_INSERTION + bank = the insertion in thousandths (four banks). */
    public static final int DATA_INSERTION = 9;
    /** DATA_TARGET + bank = the target in thousandths (four banks). */
    public static final int DATA_TARGET = 13;
    /** Temperatures in tenths. */
    public static final int DATA_FUEL_TEMP = 17;
    public static final int DATA_CLAD_TEMP = 18;
    public static final int DATA_COOLANT_TEMP = 19;
    public static final int DATA_PRESSURE = 20;
    /** In thousandths. */
    public static final int DATA_XENON = 21;
    public static final int DATA_DECAY = 22;
    public static final int DATA_COOLANT = 23;
    public static final int DATA_COOLANT_CAPACITY = 24;
    public static final int DATA_COOLANT_TYPE = 25;
    public static final int DATA_MODE = 26;
    public static final int DATA_TRIP = 27;
    public static final int DATA_SCRAMMED = 28;
    /** Bit flags: the low bits enable the trips, the rest are the FLAG_ bits. */
    public static final int DATA_FLAGS = 29;
    public static final int DATA_TRIP_POWER = 30;
    public static final int DATA_TRIP_PERIOD = 31;
    public static final int DATA_TRIP_FUEL = 32;
    public static final int DATA_TRIP_PRESSURE = 33;
    public static final int DATA_TRIP_FLOW = 34;
    public static final int DATA_RODS = 35;
    public static final int DATA_CHANNELS = 36;
    public static final int DATA_CONTROL_RODS = 37;
    /** Burnup in thousandths. */
    public static final int DATA_BURNUP = 38;
    /** The doppler coefficient in hundredths. */
    public static final int DATA_DOPPLER = 39;
    /** The void coefficient in hundredths. */
    public static final int DATA_VOID = 40;
    public static final int DATA_FLOW = 41;
    public static final int DATA_PUMP = 42;
    public static final int DATA_HOT_LEG = 43;
    public static final int DATA_STEAM = 44;
    public static final int DATA_INTAKE = 45;
    public static final int DATA_RATED = 46;
    /** The flux peaking ratio in hundredths. */
    public static final int DATA_PEAKING = 47;
    /**
     * Position of the newest sample in each 60-entry history ring; history(int, int) counts back
     * from it.
     */
    public static final int DATA_HISTORY_HEAD = 48;
    /** The void fraction in thousandths. */
    public static final int DATA_VOID_FRACTION = 49;
    public static final int DATA_ALARMS = 50;
    public static final int DATA_SILENCED = 51;
    /** The containment meters. */
    public static final int DATA_CONTAINMENT = 52;
    public static final int DATA_HYDROGEN = 53;
    public static final int DATA_AIR_ACTIVITY = 54;
    public static final int DATA_POOL = 55;
    public static final int DATA_POOL_TEMP = 56;
    public static final int DATA_VALVES = 57;
    public static final int DATA_ECCS_UNITS = 58;
    public static final int DATA_ECCS_WATER = 59;
    public static final int DATA_RECOMBINERS = 60;
    public static final int DATA_OXIDISED = 61;
    public static final int DATA_COOLANT_ACTIVITY = 62;
    public static final int DATA_SALT_FISSION = 63;
    public static final int DATA_FREEZE_PLUG = 64;
    public static final int DATA_AIR_VOLUME = 65;
    public static final int DATA_SALT_FISSILE = 66;
    public static final int DATA_BURST_PRESSURE = 67;

    /** Bits of DATA_FLAGS. */
    public static final int FLAG_REDSTONE_RODS = 32;
    public static final int FLAG_AUTO_UNLOAD = 64;
    public static final int FLAG_UNLOADING = 128;
    public static final int FLAG_CAN_REFUEL = 256;
    /** The containment has been damaged. */
    public static final int FLAG_DAMAGED = 512;
    /** Start of the history rings, 60 samples per series. */
    public static final int DATA_HISTORY = 70;
    /**
     * 70 plus three rings of 60 samples ends at 249, so this slot sits just past history series 0
     * to 2.
     */
    public static final int DATA_CONTROL_CHANNELS = 250;
    /**
     * One past the highest index, DATA_CONTROL_CHANNELS at 250, and the count given to
     * WideIntContainerData and the base class.
     */
    public static final int DATA_VALUES = 251;

    /** The panel geometry the screen mirrors. */
    public static final int WIDTH = 300;
    public static final int HEIGHT = 288;
    public static final int INVENTORY_X = 70;
    public static final int INVENTORY_Y = 206;
    /** The fuel columns (inputs left, used fuel right). */
    public static final int INPUT_X = 70;
    public static final int OUTPUT_X = 178;
    public static final int SLOTS_Y = 134;

    /** The button id ranges. */
    public static final int BANK_FIRST = 200;
    /**
     * Four banks of four buttons starting at 200 end at 215, so the all-banks group starts at 216.
     */
    public static final int ALL_BANKS = 216;
    public static final int SCRAM = 220;
    public static final int RESET = 221;
    public static final int TRIP_TOGGLE = 222;
    public static final int TRIP_STEP = 227;
    public static final int PUMP_DOWN = 237;
    public static final int PUMP_UP = 238;
    /** The AUTO toggles. */
    public static final int REDSTONE_RODS = 239;
    public static final int AUTO_UNLOAD = 240;
    public static final int UNLOAD_ALL = 241;
    public static final int FINE = 242;
    public static final int SILENCE = 252;
    /**
     * Upper bound of the ids clickMenuButton handles itself; anything above it or below BANK_FIRST
     * goes to the base class.
     */
    public static final int LAST = 252;

    public FissionReactorMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        // Reads only the block position; the items and the 251 values start as client
        // placeholders.
        this(containerId, inventory, extraData.readBlockPos(),
                FissionReactorBlockEntity.clientItems(), WideIntContainerData.client(DATA_VALUES));
    }

    public FissionReactorMenu(int containerId, Inventory inventory, BlockPos pos,
            MachineItemHandler items, ContainerData data) {
        super(ModMenuTypes.FISSION_REACTOR.get(), containerId, inventory, pos, items, data,
                DATA_VALUES, ModBlocks.REACTOR_CONTROLLER.get());
        for (int i = 0; i < 9; i++) {
            // Fills a 3 by 3 grid with 18-pixel spacing, row by row: slot 5 lands at x 70 + 2*18 =
            // 106, y 134 + 18 = 152.
            addMachineSlot(i, INPUT_X + i % 3 * 18, SLOTS_Y + i / 3 * 18);
        }
        for (int i = 0; i < 9; i++) {
            // Machine slots 9 to 17 take the same grid, shifted right to OUTPUT_X.
            addMachineSlot(9 + i, OUTPUT_X + i % 3 * 18, SLOTS_Y + i / 3 * 18);
        }
        // The player inventory is placed at the panel's own INVENTORY_X and INVENTORY_Y rather
        // than by the plain finish(inventory) the other menus call.
        finish(inventory, INVENTORY_X, INVENTORY_Y);
    }

    @Override
    protected int statusIndex() {
        return DATA_STATUS;
    }

    @Override
    protected int redstoneIndex() {
        return DATA_REDSTONE_MODE;
    }

    @Override
    protected int sidesIndex() {
        return DATA_SIDE_CONFIG;
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // Ids outside 200..252 keep the base class's handling, so the shared status, redstone and
        // side buttons still work.
        if (buttonId < BANK_FIRST || buttonId > LAST) {
            return super.clickMenuButton(player, buttonId);
        }
        // The action runs only if the block at the menu's position is still a
        // FissionReactorBlockEntity; otherwise the press is dropped.
        access.execute((level, at) -> {
            if (level.getBlockEntity(at) instanceof FissionReactorBlockEntity reactor) {
                apply(reactor, buttonId);
            }
        });
        // Returns true for every id in range, even when no reactor was found.
        return true;
    }

    /** Applies a button id to the reactor. */
    public static void apply(FissionReactorBlockEntity reactor, int id) {
        // Checked first because 252 is also at least FINE; in the fine branch it would decode to
        // bank 5, which matches no bank, and nothing would happen.
        if (id == SILENCE) {
            reactor.silence();
            return;
        }
        if (id >= FINE) {
            // Pairs of ids per bank, down then up: id 249 gives bank (249 - 242) / 2 = 3 and an
            // odd remainder, so bank 3 moves by +0.001.
            int bank = (id - FINE) / 2;
            double by = (id - FINE) % 2 == 1 ? 0.001 : -0.001;
            // bank 4 moves all four banks
            for (int b = 0; b < 4; b++) {
                if (bank == b || bank == 4) {
                    reactor.moveBank(b, by);
                }
            }
            return;
        }
        if (id < ALL_BANKS) {
            // Four ids per bank in stepSize order: id 209 gives bank (209 - 200) / 4 = 2 and step
            // 1, so bank 2 moves by +0.01.
            int bank = (id - BANK_FIRST) / 4;
            int step = (id - BANK_FIRST) % 4;
            reactor.moveBank(bank, stepSize(step));
        } else if (id < SCRAM) {
            // The offset from 216 (0 to 3) picks the same step for all four banks.
            for (int bank = 0; bank < 4; bank++) {
                reactor.moveBank(bank, stepSize(id - ALL_BANKS));
            }
        } else if (id == SCRAM) {
            reactor.scram();
        } else if (id == RESET) {
            reactor.resetTrip();
        } else if (id < TRIP_STEP) {
            // Ids 222 to 226 toggle trips 0 to 4.
            reactor.toggleTrip(id - TRIP_TOGGLE);
        } else if (id < PUMP_DOWN) {
            // Two ids per trip, down then up: id 230 gives trip (230 - 227) / 2 = 1 and an odd
            // remainder, so trip 1 steps up.
            int trip = (id - TRIP_STEP) / 2;
            boolean up = (id - TRIP_STEP) % 2 == 1;
            reactor.stepTrip(trip, up);
        } else if (id == PUMP_DOWN || id == PUMP_UP) {
            // Passes true only for PUMP_UP, so 237 steps the pump down and 238 steps it up.
            reactor.stepPump(id == PUMP_UP);
        } else if (id == REDSTONE_RODS) {
            reactor.toggleRedstoneRods();
        } else if (id == AUTO_UNLOAD) {
            reactor.toggleAutoUnload();
        } else if (id == UNLOAD_ALL) {
            reactor.unloadAll();
        }
    }

    private static double stepSize(int step) {
        // Step 0 and 2 lower, 1 and 3 raise; any step above 2 falls to the default +0.1.
        return switch (step) {
            case 0 -> -0.01;
            case 1 -> 0.01;
            case 2 -> -0.1;
            default -> 0.1;
        };
    }

    /** Button ids for the screen. */
    public static int bankButton(int bank, boolean in, boolean big) {
        // Matches apply's decoding: bank 1, in and big gives 200 + 4 + 2 + 1 = 207, which is step
        // 3, +0.1 on bank 1; "in" always selects the positive step.
        return BANK_FIRST + bank * 4 + (big ? 2 : 0) + (in ? 1 : 0);
    }

    public static int allBanksButton(boolean in, boolean big) {
        // Gives 216 to 219, the all-banks group in the same step order.
        return ALL_BANKS + (big ? 2 : 0) + (in ? 1 : 0);
    }

    public static int fineButton(int bank, boolean in) {
        // Bank 4 gives 250 or 251, which apply reads as all four banks.
        return FINE + bank * 2 + (in ? 1 : 0);
    }

    // --- Reads for the screen.

    public int get(int index) {
        // Raw, unscaled read of any index, for the values without a named getter.
        return value(index);
    }

    /** The alarm bits and the silenced ones. */
    public int alarms() {
        return value(DATA_ALARMS);
    }

    public int silenced() {
        return value(DATA_SILENCED);
    }

    public boolean isFormed() {
        return value(DATA_FORMED) != 0;
    }

    public int thermal() {
        return value(DATA_THERMAL);
    }

    public double power() {
        // The slot holds log10 of the power in thousandths, so 3000 gives 10^3 = 1000.
        return Math.pow(10, value(DATA_POWER_LOG) / 1000.0);
    }

    public double k() {
        // Stored in hundred-thousandths: 100000 reads as 1.0.
        return value(DATA_K) / 100000.0;
    }

    public double rho() {
        // Stored in millionths: 2500 reads as 0.0025.
        return value(DATA_RHO) / 1_000_000.0;
    }

    public double period() {
        int period = value(DATA_PERIOD);
        // Zero stands for no period and is shown as positive infinity; any other value is in
        // tenths, so 125 reads as 12.5.
        return period == 0 ? Double.POSITIVE_INFINITY : period / 10.0;
    }

    public double insertion(int bank) {
        // bank is added to the base index with no bound check, so only 0 to 3 land on the four
        // insertion slots.
        return value(DATA_INSERTION + bank) / 1000.0;
    }

    public double target(int bank) {
        return value(DATA_TARGET + bank) / 1000.0;
    }

    public double fuelTemp() {
        return value(DATA_FUEL_TEMP) / 10.0;
    }

    public double cladTemp() {
        return value(DATA_CLAD_TEMP) / 10.0;
    }

    public double coolantTemp() {
        return value(DATA_COOLANT_TEMP) / 10.0;
    }

    public double pressure() {
        return value(DATA_PRESSURE) / 10.0;
    }

    public double xenon() {
        return value(DATA_XENON) / 1000.0;
    }

    public int decay() {
        return value(DATA_DECAY);
    }

    public int coolant() {
        return value(DATA_COOLANT);
    }

    public int coolantCapacity() {
        return value(DATA_COOLANT_CAPACITY);
    }

    public boolean heavyWater() {
        // True only when the coolant type slot holds exactly 1; coolantType gives the full enum.
        return value(DATA_COOLANT_TYPE) == 1;
    }

    public CoreLattice.Coolant coolantType() {
        CoreLattice.Coolant[] values = CoreLattice.Coolant.values();
        // The raw value is clamped to the enum's range, so an out-of-range int picks the first or
        // last constant instead of throwing; mode and trip do the same.
        return values[Math.max(0, Math.min(values.length - 1, value(DATA_COOLANT_TYPE)))];
    }

    public ReactorSim.Mode mode() {
        return ReactorSim.Mode.values()[Math.max(0, Math.min(
                ReactorSim.Mode.values().length - 1, value(DATA_MODE)))];
    }

    public ReactorSim.Trip trip() {
        return ReactorSim.Trip.values()[Math.max(0, Math.min(
                ReactorSim.Trip.values().length - 1, value(DATA_TRIP)))];
    }

    public boolean scrammed() {
        return value(DATA_SCRAMMED) != 0;
    }

    public boolean flag(int bit) {
        return (value(DATA_FLAGS) & bit) != 0;
    }

    public boolean tripOn(int which) {
        // Trips 0 to 4 use bits 1 to 16 of DATA_FLAGS, below FLAG_REDSTONE_RODS at 32.
        return flag(1 << which);
    }

    public int tripValue(int which) {
        // Trips 0 to 4 map onto the consecutive limit slots 30 to 34, DATA_TRIP_POWER through
        // DATA_TRIP_FLOW.
        return value(DATA_TRIP_POWER + which);
    }

    public int rods() {
        return value(DATA_RODS);
    }

    public int channels() {
        return value(DATA_CHANNELS);
    }

    public int controlRods() {
        return value(DATA_CONTROL_RODS);
    }

    public int controlChannels() {
        return value(DATA_CONTROL_CHANNELS);
    }

    public double burnup() {
        return value(DATA_BURNUP) / 1000.0;
    }

    public double doppler() {
        return value(DATA_DOPPLER) / 100.0;
    }

    public double voidCoefficient() {
        return value(DATA_VOID) / 100.0;
    }

    public double flow() {
        return value(DATA_FLOW) / 1000.0;
    }

    public int pump() {
        return value(DATA_PUMP);
    }

    public int hotLeg() {
        return value(DATA_HOT_LEG);
    }

    public int steam() {
        return value(DATA_STEAM);
    }

    public int intake() {
        return value(DATA_INTAKE);
    }

    public int rated() {
        return value(DATA_RATED);
    }

    public double peaking() {
        return value(DATA_PEAKING) / 100.0;
    }

    public double voidFraction() {
        return value(DATA_VOID_FRACTION) / 1000.0;
    }

    /**
     * One history sample of a series, `ago` samples back from the newest, out of a ring
     * of 60.
     */
    public int history(int series, int ago) {
        int head = value(DATA_HISTORY_HEAD);
        // floorMod keeps the index in 0..59 when ago passes the head: head 2, ago 5 gives 57, and
        // series 1 then reads slot 70 + 60 + 57 = 187.
        int index = Math.floorMod(head - ago, 60);
        int slot = DATA_HISTORY + series * 60 + index;
        return value(slot);
    }
}
