/*
 * Declares the item data component types through a deferred register that register attaches to the
 * mod event bus. Each component names a persistent codec, used when stacks are saved, and all but
 * FACADE_TARGET also name an explicit stream codec for network sync. Values are immutable
 * component payloads on stacks, so code reading them goes through the holders declared here.
 */
package net.torrorel.arcforge.registry;

import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.torrorel.arcforge.nuclear.Enrichment;
import net.torrorel.arcforge.nuclear.FuelRod;
import net.torrorel.arcforge.nuclear.WasteLog;
import net.torrorel.arcforge.oil.SurveyRecord;

/** Registry for the mod's item data components. */
public final class ModDataComponents {
    /**
     * Entries live under the arcforge namespace; a holder below can only be resolved after the
     * register has been attached and registration has run.
     */
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS = DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "arcforge");

    /** The block state a conduit facade item shows. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockState>> FACADE_TARGET =
            COMPONENTS.register("facade_target", () -> DataComponentType.<BlockState>builder().persistent(BlockState.CODEC).build());
    /** The findings a Survey Record holds. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SurveyRecord>> SURVEY_RECORD =
            COMPONENTS.register("survey_record", () -> DataComponentType.<SurveyRecord>builder()
                    .persistent(SurveyRecord.CODEC).networkSynchronized(SurveyRecord.STREAM_CODEC).build());
    /** The surveys pinned on a filled map. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<SurveyRecord>>> OIL_MARKERS =
            COMPONENTS.register("oil_markers", () -> DataComponentType.<List<SurveyRecord>>builder()
                    .persistent(SurveyRecord.CODEC.listOf())
                    .networkSynchronized(SurveyRecord.STREAM_CODEC.apply(ByteBufCodecs.list())).build());

    /** The state of a fuel rod. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<FuelRod>> FUEL_ROD =
            COMPONENTS.register("fuel_rod", () -> DataComponentType.<FuelRod>builder().persistent(FuelRod.CODEC)
                    .networkSynchronized(FuelRod.STREAM_CODEC).build());
    /** The U-235 assay of an item or fluid, pcm. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> U235_ASSAY =
            COMPONENTS.register("u235_assay", () -> DataComponentType.<Integer>builder().persistent(Codec.intRange(1, Enrichment.MAX_PCM))
                    .networkSynchronized(ByteBufCodecs.VAR_INT).build());
    /** The activity of a waste log and when it was made. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<WasteLog>> WASTE_LOG =
            COMPONENTS.register("waste_log", () -> DataComponentType.<WasteLog>builder().persistent(WasteLog.CODEC)
                    .networkSynchronized(WasteLog.STREAM_CODEC).build());
    /** Fallout contamination on an item, mSv/h. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> CONTAMINATED =
            COMPONENTS.register("contaminated", () -> DataComponentType.<Float>builder().persistent(Codec.FLOAT)
                    .networkSynchronized(ByteBufCodecs.FLOAT).build());
    /** The fluid an item holds. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SimpleFluidContent>> FLUID_CONTENTS =
            COMPONENTS.register("fluid_contents", () -> DataComponentType.<SimpleFluidContent>builder()
                    .persistent(SimpleFluidContent.CODEC).networkSynchronized(SimpleFluidContent.STREAM_CODEC).build());
    /** The FE an energy cell item holds. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ENERGY =
            COMPONENTS.register("energy", () -> DataComponentType.<Integer>builder().persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT).build());

    private ModDataComponents() {
    }

    /**
     * Calling this initialises the class, so every field above has added its entry before the
     * register is attached.
     */
    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
    }
}
