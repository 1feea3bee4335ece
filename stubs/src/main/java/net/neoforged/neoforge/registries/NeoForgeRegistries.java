// Stand-in for NeoForge's NeoForgeRegistries: the registries NeoForge adds, and their keys.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.fluids.FluidType;

/** NeoForge's own registries; they are listed in {@code BuiltInRegistries.REGISTRY} too. */
public final class NeoForgeRegistries {
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = new MappedRegistry<>(Keys.ATTACHMENT_TYPES);
    public static final Registry<FluidType> FLUID_TYPES = new MappedRegistry<>(Keys.FLUID_TYPES);

    private NeoForgeRegistries() {
    }

    /** Keys of NeoForge's registries. */
    public static final class Keys {
        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES = key("attachment_types");
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = key("fluid_type");

        private Keys() {
        }

        private static <T> ResourceKey<Registry<T>> key(String name) {
            return ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("neoforge", name));
        }
    }
}
