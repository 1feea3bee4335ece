package net.torrorel.arcforge.menu.logistics;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.torrorel.arcforge.block.logistics.WiredMachineLinkBlock;
import net.torrorel.arcforge.blockentity.logistics.WiredMachineLinkBlockEntity;
import net.torrorel.arcforge.machine.config.RelativeSide;
import net.torrorel.arcforge.menu.common.MachineMenuButtons;
import net.torrorel.arcforge.menu.common.MenuReach;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.security.SecuredMenu;

import org.jspecify.annotations.Nullable;

/**
 * Minimal face-configuration menu for a wired machine link. It carries no slots.
 *
 * <p>{@link #faceButtonId} encodes a face and an action into a button id. The id
 * is a plain integer on the wire, so it is checked back against the defined range
 * rather than trusted.
 */
public class WiredMachineLinkMenu extends AbstractContainerMenu implements SecuredMenu {
    /**
     * First id of the face-cycle buttons; each face takes three consecutive ids.
     */
    private static final int FACE_FIRST = 100;

    private final BlockPos pos;
    private final ContainerLevelAccess access;
    private final Block block;
    private final Level level;

    public WiredMachineLinkMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, inventory, extraData.readBlockPos());
    }

    public WiredMachineLinkMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(ModMenuTypes.WIRED_MACHINE_LINK.get(), containerId);
        this.pos = pos;
        this.level = inventory.player.level();
        this.access = ContainerLevelAccess.create(level, pos);

        Block here = level.getBlockState(pos).getBlock();
        // A block at pos that is not a wired machine link is recorded as air. That stored block is
        // what stillValid checks against.
        this.block = here instanceof WiredMachineLinkBlock ? here : Blocks.AIR;
    }

    /**
     * Button id for one face's action. A receiver can decode {@code id - FACE_FIRST} back.
     */
    public static int faceButtonId(RelativeSide side, int action) {
        // action must be 0..2, or it spills into the next face's ids. For example, ordinal 2 with
        // action 1 gives 100 + 6 + 1 = 107.
        return FACE_FIRST + side.ordinal() * 3 + action;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** This block's entity, or null if it is gone. */
    public @Nullable WiredMachineLinkBlockEntity link() {
        return level.getBlockEntity(pos) instanceof WiredMachineLinkBlockEntity link ? link : null;
    }

    /**
     * Validates the button id against the defined face-cycle range, then cycles
     * that one face. Any other id is passed on to {@link MachineMenuButtons}.
     */
    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        int face = buttonId - FACE_FIRST;
        // Only ids in 100..(100 + sides*3 - 1) are face buttons. Negative or larger ids fall
        // through unchanged.
        if (face >= 0 && face < RelativeSide.values().length * 3) {
            // For example, id 107 gives face 7, which is side 2 with action 1.
            RelativeSide side = RelativeSide.byId(face / 3);
            int action = face % 3;
            access.execute((level, p) -> {
                // The block entity is looked up again at click time, so a link removed since
                // opening is skipped silently.
                if (level.getBlockEntity(p) instanceof WiredMachineLinkBlockEntity link) link.cycleFace(side, action);
            });
            // The id counts as handled even when no link entity was found.
            return true;
        }
        return MachineMenuButtons.handle(access, player, buttonId);
    }

    @Override
    public ContainerLevelAccess securityAccess() {
        return access;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // This menu has no slots, so there is never anything to shift-click.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return MenuReach.stillValid(access, player, block);
    }
}
