package fr.talveno.deltatech.item;

import net.minecraft.world.item.Item;

/** The hammer, a crafting tool with durability. */
public class HammerItem extends ModItem {
    public HammerItem(Item.Properties props) {
        super(props);
    }
}
