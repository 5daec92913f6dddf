/*
 * Declares the mod's blocks in one deferred register and, for each, a matching block item placed
 * into ModItems' item register, recording those items for the creative tab; ModCreativeTabs reads
 * that list back through creativeTabItems().
 */
package cyrator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, CyraTor.MOD_ID);

    /**
     * Must stay declared above INVOCATION and MANA_BLOCK: static fields initialize top to bottom,
     * so a later declaration would still be null when registerBlock appends to it.
     */
    private static final List<RegistryObject<? extends Item>> CREATIVE_TAB_ITEMS = new ArrayList<>();

    private ModBlocks() {
    }

    public static final RegistryObject<Block> INVOCATION = registerBlock("invocation",
            () -> new HorizontalFacingBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(3.0F, 6.0F)
                    .m_60918_(SoundType.f_154654_)));

    public static final RegistryObject<Block> MANA_BLOCK = registerBlock("mana_block",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283772_)
                    .m_60913_(3.0F, 6.0F)
                    .m_60918_(SoundType.f_154654_)));

    private static RegistryObject<Block> registerBlock(String name, Supplier<Block> supplier) {
        RegistryObject<Block> block = BLOCKS.register(name, supplier);
        // The item takes the block's name, so "mana_block" yields both a block and an item under
        // cyrator:mana_block. block.get() sits inside the supplier because the block is not
        // built yet at this point.
        RegistryObject<Item> blockItem = ModItems.ITEMS.register(
                name,
                () -> new BlockItem(block.get(), new Item.Properties())
        );
        // Appended in call order, so INVOCATION's item precedes MANA_BLOCK's, and both come ahead
        // of every plain item in the tab.
        CREATIVE_TAB_ITEMS.add(blockItem);
        return block;
    }

    public static List<RegistryObject<? extends Item>> creativeTabItems() {
        return Collections.unmodifiableList(CREATIVE_TAB_ITEMS);
    }

    /**
     * Only blocks are attached here; the block items go live through ModItems.register, since they
     * sit in ModItems.ITEMS.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}
