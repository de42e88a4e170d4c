// Stand-in for the Minecraft/NeoForge host: SignBlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Returns true even when the same text is set again, unlike Minecraft, which returns false then.
 */
public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText(), backText = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.SIGN, pos, state); }

    public SignText getText(boolean front) { return front ? frontText : backText; }
    public boolean setText(SignText text, boolean front) {
        if (front) frontText = text; else backText = text;
        setChanged();
        return true;
    }
}
