package net.torrorel.arcforge.blockentity.multiblock;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.multiblock.MultiblockEffects;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.multiblock.PlantKind;
import net.torrorel.arcforge.multiblock.ShapedPlant;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/// Base for oilfield plant controllers: extends the shared {@link MachineBlockEntity} machinery
/// with the oil-plant structure logic -- a {@link PlantKind} shape, formation/teardown of the
/// plant box, redstone detection on the structure's parts, running state, automation wiring, and
/// the cached model {@link #plantShapes()}. Concrete plants differ via the abstract hooks.
public abstract class PlantControllerBlockEntity extends MachineBlockEntity implements ShapedPlant {
	private static final int REDSTONE_CHECK_INTERVAL = 10;

	private final PlantKind kind;
	protected OilfieldStructures.@Nullable PlantBox box;
	private boolean checkRequested = true;

	protected boolean powered;
	protected boolean running;
	protected final MultiblockPorts.Defaults portDefaults = new MultiblockPorts.Defaults(this);

	protected PlantControllerBlockEntity(BlockEntityType<?> type, PlantKind kind, BlockPos pos, BlockState state,
			int machineSlots, LevelSlotFilter filter, Set<UpgradeType> upgrades, List<SideMode> sideModes) {
		// All six sides start with no side mode.
		super(type, pos, state, machineSlots, filter, upgrades,
				new SideConfig(SideMode.NONE, SideMode.NONE, SideMode.NONE,
						SideMode.NONE, SideMode.NONE, SideMode.NONE),
				sideModes);
		this.kind = kind;
	}

	/// Per-part solid shapes for the given length, used to build {@link #plantShapes()}.
	protected abstract List<float[]> solids(int length);

	/// Hook called whenever the formed-structure changes (formed or unformed) -- plants use it to
	/// drop working state that no longer applies.
	protected void onStructureChanged() {
	}

	@Override
	public boolean isFormed() {
		return box != null;
	}

	@Override
	public int length() {
		return box != null ? box.length() : 0;
	}

	@Override
	public void requestCheck() {
		checkRequested = true;
	}

	@Override
	public void checkNow() {
		if (level instanceof ServerLevel serverLevel) {
			// The flag is cleared first, so a new request made during the update stays pending for
			// the next tick.
			checkRequested = false;
			updateFormed(serverLevel);
		}
	}

	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		super.preRemoveSideEffects(pos, state);
		if (level instanceof ServerLevel serverLevel && box != null) {
			// The box is cleared after unforming, so a later call cannot unform the same parts
			// twice.
			OilfieldStructures.unform(serverLevel, box.parts(), pos, box.min(), box.max());
			box = null;
		}
	}

	private void updateFormed(ServerLevel level) {
		// Passing the current box lets the search compare against it. An equal result means the
		// structure is unchanged, so nothing is unformed, re-formed or synced.
		OilfieldStructures.PlantBox found = OilfieldStructures.findPlant(level, worldPosition, kind, box);
		if (Objects.equals(found, box)) {
			return;
		}
		if (box != null) {
			// Unlike removal, no position is being broken here, so null is passed.
			OilfieldStructures.unform(level, box.parts(), null, box.min(), box.max());
		}
		box = found;
		if (found != null) {
			OilfieldStructures.form(level, found.parts(), worldPosition, found.facing(), found.min(), found.max());
			MultiblockEffects.formed(level, found.min(), found.max());
			ArcforgeAdvancements.formed(level, this, null);
		}
		// Any change to the structure, forming included, stops the plant. Subclasses then drop
		// stale work in onStructureChanged.
		setRunning(false);
		onStructureChanged();
		setChanged();
		sync();
	}

	/// Per-tick upkeep shared by all plants: re-check a requested structure and refresh
	/// redstone power from the parts every {@value #REDSTONE_CHECK_INTERVAL} ticks.
	/// Returns whether the structure is formed; callers then run their own processing.
	protected boolean tickStructure(ServerLevel level) {
		if (checkRequested) {
			checkNow();
		}
		if (box == null) {
			this.status = MachineStatus.NOT_FORMED;
			setRunning(false);
			return false;
		}
		portDefaults.tick(level, this);
		// Redstone is only sampled on game times divisible by 10, such as 20 and 30. In between,
		// powered keeps its last value.
		if (level.getGameTime() % REDSTONE_CHECK_INTERVAL == 0) {
			powered = false;
			for (BlockPos part : box.parts()) {
				if (level.hasNeighborSignal(part)) {
					powered = true;
					break;
				}
			}
		}
		return true;
	}

	public OilfieldStructures.@Nullable PlantBox getBox() {
		return box;
	}

	@Override
	public Direction getStructureFacing() {
		return getFacing();
	}

	@Override
	public BlockPos getMinCorner() {
		return box != null ? box.min() : worldPosition;
	}

	@Override
	public BlockPos getMaxCorner() {
		return box != null ? box.max() : worldPosition;
	}

	@Override
	public boolean isPart(BlockPos pos) {
		return box != null && box.contains(pos);
	}

	/// Pushes a block update to clients (server side only).
	protected void sync() {
		if (level != null && !level.isClientSide()) {
			// Flag 2 sends the update to clients.
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	protected void setRunning(boolean running) {
		// This only acts on a real change. tickStructure calls setRunning(false) on every unformed
		// tick, and that must not sync each time.
		if (this.running != running) {
			this.running = running;
			setLit(running);
			sync();
		}
	}

	/// Only lit while formed; turning off is always allowed.
	@Override
	protected void setLit(boolean lit) {
		// Lighting only takes effect while formed.
		if (box != null || !lit) {
			super.setLit(lit);
		}
	}

	public boolean isRunning() {
		return running;
	}

	/// Model frame for a formed box, oriented toward the box's back side.
	public static ModelFrame frame(OilfieldStructures.PlantBox box) {
		return ModelFrame.toward(box.back(), box.width(), box.height(), box.length());
	}

	@Override
	public @Nullable ModelFrame plantFrame() {
		return box != null ? frame(box) : null;
	}

	private static final Map<PlantKind, Map<Integer, Map<Direction, VoxelShape[]>>> SHAPES =
			new EnumMap<>(PlantKind.class);

	@Override
	public VoxelShape[] plantShapes() {
		// The box is read once into a local so the lambdas all work from the same box, even if the
		// field changes meanwhile.
		OilfieldStructures.PlantBox shown = box;
		if (shown == null) {
			// An unformed plant gets a fresh empty array that is never cached.
			return new VoxelShape[0];
		}
		// The cache is static and shared by every plant. Its HashMap and EnumMap levels are not
		// thread-safe, so all access holds this lock.
		synchronized (SHAPES) {
			// Shapes are cached per kind, length and back direction, so solids() runs once for
			// each combination.
			return SHAPES.computeIfAbsent(kind, k -> new HashMap<>())
					.computeIfAbsent(shown.length(), l -> new EnumMap<>(Direction.class))
					.computeIfAbsent(shown.back(), back -> frame(shown).shapes(solids(shown.length())));
		}
	}

	/// The renderer's bounding box: the whole plant footprint, slightly inflated.
	public AABB getRenderBox() {
		// Inflating by 0.5 widens the box by half a block on every side. An unformed plant renders
		// as its own single block.
		return box != null
				? AABB.encapsulatingFullBlocks(box.min(), box.max()).inflate(0.5)
				: new AABB(worldPosition);
	}

	@Override
	protected void onSideConfigChanged() {
		setChanged();
		if (level != null && box != null) {
			MultiblockAutomation.refresh(level, box.min(), box.max());
		}
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// A box is only saved while formed, so a missing "front" loads as unformed. When "front"
		// is present, missing fields fall back to back value 0 and length 5.
		box = input.getLong("front")
				.map(front -> OilfieldStructures.PlantBox.of(kind, BlockPos.of(front),
						Direction.from2DDataValue(input.getIntOr("back", 0)),
						input.getIntOr("length", 5)))
				.orElse(null);
		running = input.getBooleanOr("running", false);
		portDefaults.load(input);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		if (box != null) {
			output.putLong("front", box.front().asLong());
			output.putInt("back", box.back().get2DDataValue());
			output.putInt("length", box.length());
		}
		output.putBoolean("running", running);
		portDefaults.save(output);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Clients get the same custom data as saved, so they see the box, running state and port
		// defaults.
		return saveCustomOnly(registries);
	}

	@Override
	public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	/// A client-side item handler that accepts any resource in any slot.
	protected static MachineItemHandler clientItems(int slots, Set<UpgradeType> upgrades) {
		return new MachineItemHandler(slots, (slot, resource) -> true, upgrades, () -> {
		});
	}
}
