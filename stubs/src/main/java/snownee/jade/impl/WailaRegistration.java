// Stand-in for Jade's plugin loading and registries: finds @WailaPlugin classes, keeps what they register and builds
// the tooltip of a looked-at block (each component's server data goes through its stream codec).
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/** The registrations of every {@link WailaPlugin}; server and client share the process. */
public final class WailaRegistration implements IWailaCommonRegistration, IWailaClientRegistration {
    private static final WailaRegistration INSTANCE = new WailaRegistration();
    private static final List<IWailaPlugin> PLUGINS = new ArrayList<>();
    private static final List<Registered> DATA = new ArrayList<>();
    private static final List<Registered> COMPONENTS = new ArrayList<>();

    private record Registered(Object provider, Class<?> target) {
    }

    private WailaRegistration() {
    }

    /** Instantiates the {@code @WailaPlugin} classes among {@code classes} and calls their common registration. */
    public static void register(List<Class<?>> classes) {
        for (Class<?> type : classes) {
            if (!type.isAnnotationPresent(WailaPlugin.class) || !IWailaPlugin.class.isAssignableFrom(type)) continue;
            try {
                IWailaPlugin plugin = (IWailaPlugin) type.getDeclaredConstructor().newInstance();
                PLUGINS.add(plugin);
                plugin.register(INSTANCE);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Jade plugin " + type.getName() + " failed", e);
            }
        }
    }

    /** Calls the plugins' client registration. */
    public static void registerClient() {
        for (IWailaPlugin plugin : PLUGINS) plugin.registerClient(INSTANCE);
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> blockEntityClass) {
        DATA.add(new Registered(provider, blockEntityClass));
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        COMPONENTS.add(new Registered(provider, blockClass));
    }

    /** Whether the server sends the provider's data: registered for the block entity's class, or for any block without one. */
    public static boolean serves(IServerDataProvider<?> provider, BlockAccessor accessor) {
        BlockEntity blockEntity = accessor.getBlockEntity();
        return DATA.stream().anyMatch(r -> r.provider() == provider && (blockEntity == null || r.target().isInstance(blockEntity)));
    }

    /** The tooltip Jade shows for the accessor: the components registered for its block, in registration order. */
    public static ITooltip tooltip(BlockAccessor accessor) {
        ITooltip tooltip = ITooltip.create();
        for (Registered r : COMPONENTS) {
            if (r.target().isInstance(accessor.getBlock())) {
                ((IBlockComponentProvider) r.provider()).appendTooltip(tooltip, accessor, key -> true);
            }
        }
        return tooltip;
    }
}
