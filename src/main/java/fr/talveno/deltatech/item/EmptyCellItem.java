package fr.talveno.deltatech.item;

import net.minecraft.world.item.Item;

/** The empty cell that filled cells come from and return to. */
public class EmptyCellItem extends ModItem {
    public EmptyCellItem(Item.Properties props) {
        super(props);
    }
}
