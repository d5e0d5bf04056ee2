// Stand-in for Minecraft's Player: a living entity with an inventory, abilities, item cooldowns, an open menu and a message log.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    /** The menu the player has open (null when none). */
    public AbstractContainerMenu f_36096_;
    /** Every chat and action-bar message sent to this player, oldest first. */
    public final List<Component> messages = new ArrayList<>();

    protected Player(Level level, UUID uuid) {
        super(EntityType.f_20532_, level);
        m_20084_(uuid);
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    /** isCreative: creative players build instantly. */
    public boolean m_7500_() {
        return abilities.f_35937_;
    }

    @Override
    public float m_20192_() {
        return m_6144_() ? 1.27F : 1.62F;
    }

    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    /** playSound: sounds are not simulated. */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
    }

    /** displayClientMessage: chat (false) or action bar (true); recorded in messages. */
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message);
    }

    /** sendSystemMessage: recorded in messages. */
    public void m_213846_(Component message) {
        messages.add(message);
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.f_35976_.get(0);
    }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else inventory.f_35976_.set(0, stack);
    }

    /** drop: throws the stack from eye height along the view (or scattered when dying); null if empty. */
    public ItemEntity m_36176_(ItemStack stack, boolean scatter) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        if (!scatter) item.m_20256_(m_20154_().m_82490_(0.3).m_82520_(0.0, 0.1, 0.0));
        m_9236_().m_7967_(item);
        return item;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (abilities.f_35934_) return false;
        return super.m_6469_(source, amount);
    }

    /** tick: the living tick, then the carried items and the cooldowns. Players never despawn. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        inventory.m_36068_();
        cooldowns.tick();
    }

    /** A dead player stays in the level until it respawns. */
    @Override
    protected void tickDeath() {
    }

    /** Players are moved by their own input (or teleports), not by the server's physics. */
    @Override
    protected void travel() {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.save());
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        CompoundTag a = new CompoundTag();
        a.m_128379_("invulnerable", abilities.f_35934_);
        a.m_128379_("flying", abilities.f_35935_);
        a.m_128379_("mayfly", abilities.f_35936_);
        a.m_128379_("instabuild", abilities.f_35937_);
        tag.m_128365_("abilities", a);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.load(tag.m_128469_("Inventory"));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        CompoundTag a = tag.m_128469_("abilities");
        abilities.f_35934_ = a.m_128471_("invulnerable");
        abilities.f_35935_ = a.m_128471_("flying");
        abilities.f_35936_ = a.m_128471_("mayfly");
        abilities.f_35937_ = a.m_128471_("instabuild");
    }
}
