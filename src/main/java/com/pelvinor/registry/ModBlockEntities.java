/*
 * Registers the block entity type for the cloning vat, pairing the CloningVatBlockEntity
 * constructor with the cloning_vat block so that block is the only valid host for it.
 */
package com.pelvinor.registry;

import com.pelvinor.block.CloningVatBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "pelvinor");

    /**
     * ModBlocks.CLONING_VAT.get() runs only when this supplier is called, after blocks have been
     * registered. build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CloningVatBlockEntity>> CLONING_VAT =
            BLOCK_ENTITIES.register("cloning_vat", () ->
                    BlockEntityType.Builder.of(CloningVatBlockEntity::new,
                            ModBlocks.CLONING_VAT.get()).build(null));

    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
