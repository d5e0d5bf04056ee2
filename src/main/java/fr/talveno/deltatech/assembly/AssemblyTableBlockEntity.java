/*
 * Runs a multi-step assembly session on a table block. tryStart checks the storage and output,
 * moves the recipe's ingredients into the taken and display lists and records the recipe and step.
 * completeStep advances one step at a time with per-technique effects and, after the last step,
 * places the result in the output slot or drops it. cancel refunds taken items to storage. The
 * session fields are shared state that every ending path resets together before calling sync.
 * Saved data holds storage, output, session and taken items, while the client tag carries only
 * output and session fields.
 */
package fr.talveno.deltatech.assembly;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.wrapper.CombinedInvWrapper;
import net.minecraftforge.items.wrapper.RangedWrapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Block entity of the Assembly Table. Holds the working inventory, the output, and the running
 * assembly session. The session survives save/reload because it is serialized to NBT.
 */
public class AssemblyTableBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Slot count of the storage handler; it is also passed to recipe checks and extraction, and
     * bounds the drop loop in dropAll.
     */
    public static final int STORAGE = 18;

    /**
     * Storage changes only call m_6596_ and skip the block update that sync sends, since storage
     * is not part of the client tag.
     */
    private final ItemStackHandler storage = new ItemStackHandler(STORAGE) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };

    private final ItemStackHandler output = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            // Output changes go through sync because the output stack is part of the client tag.
            sync();
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Refusing every stack keeps handler-based insertion out of the output; completeStep
            // fills the slot through setStackInSlot instead.
            return false;
        }
    };

    /**
     * Created lazily and handed to every side; slots 0 to 17 map to storage and slot 18 to the
     * output, which OutputOnly lets automation extract from but never fill.
     */
    private final LazyOptional<IItemHandler> automation = LazyOptional.of(() ->
            new CombinedInvWrapper(storage, new OutputOnly(output)));

    /** Recipe currently being assembled, or null when idle. */
    @Nullable
    private ResourceLocation recipeId;
    /** Index of the step currently waiting for the player to perform it. */
    private int step;
    /** Ingredients extracted for the running session, shown on the table. */
    private final List<ItemStack> display = new ArrayList<>();
    /** Items consumed by the running session so it can be aborted and refunded. */
    private final List<ItemStack> taken = new ArrayList<>();
    /** Game time the session started. */
    private long startTime;
    /** Last recipe that was started; kept after the session ends. */
    @Nullable
    private ResourceLocation lastRecipe;
    /** Whether the running session was started automatically. */
    private boolean automated;

    public AssemblyTableBlockEntity(BlockPos pos, BlockState state) {
        super(AssemblyRegistry.TABLE_BE.get(), pos, state);
    }

    // --- accessors ----------------------------------------------------------

    public ItemStackHandler storage() { return storage; }

    public ItemStackHandler output() { return output; }

    @Nullable
    public ResourceLocation recipeId() { return recipeId; }

    public int step() { return step; }

    public List<ItemStack> display() { return display; }

    public long startTime() { return startTime; }

    public boolean active() { return recipeId != null; }

    /**
     * Looks the id up in the recipe manager on each call, so it yields empty when idle, when no
     * level is set, or when the id does not resolve to an AssemblyRecipe.
     */
    public Optional<AssemblyRecipe> recipe() {
        if (recipeId == null || f_58857_ == null) return Optional.empty();
        Optional<? extends Recipe<?>> r = f_58857_.m_7465_().m_44043_(recipeId);
        return r.filter(x -> x instanceof AssemblyRecipe).map(x -> (AssemblyRecipe) x);
    }

    // --- lifecycle ----------------------------------------------------------

    /**
     * Start an assembly and on failure tell the player why (localized). This is the player-facing
     * wrapper around {@link #tryStart}; the automation path uses {@link #startAutomated} instead.
     */
    public void start(Player player, ResourceLocation id) {
        // An empty string marks silent failures, so only real lang keys reach the player; null
        // means success.
        String error = tryStart(id, false);
        if (error != null && !error.isEmpty() && player != null) {
            player.m_5661_(Component.m_237115_(error), true);
        }
    }

    /** Start automatically (silent on failure). */
    public boolean startAutomated(ResourceLocation id) {
        // Success is exactly a null reason; both a lang key and the empty string count as failure.
        return tryStart(id, true) == null;
    }

    /**
     * @return null on success, otherwise the lang key explaining why it didn't start ("" for the
     *         silent no-op cases such as already-running or unknown recipe).
     */
    @Nullable
    private String tryStart(ResourceLocation id, boolean auto) {
        // Starting while a session runs returns the silent reason, so an active session and its
        // taken items are never overwritten.
        if (f_58857_ == null || active()) return "";
        Optional<? extends Recipe<?>> found =
                f_58857_.m_7465_().m_44043_(id);
        if (found.isEmpty() || !(found.get() instanceof AssemblyRecipe recipe)) return "";

        // Checked before anything is extracted, so extraction never runs on an incomplete set of
        // ingredients.
        if (!recipe.canCraft(storage, STORAGE)) {
            return "message.deltatech.assembly.missing";
        }
        ItemStack out = output.getStackInSlot(0);
        ItemStack result = recipe.result();
        // The output must be empty, or match the result with room for all of it; for a 64-max
        // item, 60 plus a result of 4 fits, 60 plus 5 is refused.
        if (!out.m_41619_() && !(ItemStack.m_150942_(out, result)
                && out.m_41613_() + result.m_41613_() <= out.m_41741_())) {
            return "message.deltatech.assembly.output_full";
        }

        // Both lists are cleared before extract fills taken and returns the display stacks, so
        // nothing from an earlier session is refunded twice.
        taken.clear();
        display.clear();
        display.addAll(recipe.extract(storage, STORAGE, taken));
        recipeId = id;
        lastRecipe = id;
        automated = auto;
        step = 0;
        // Stored with the session and sent to clients in the session tag.
        startTime = f_58857_.m_46467_();
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11677_, SoundSource.BLOCKS, 0.8F, 0.9F);
        sync();
        return null;
    }

    /** Recipe last started — remembered across completion. */
    @Nullable
    public ResourceLocation lastRecipe() { return lastRecipe; }

    /** True when the current session was started automatically rather than by the player. */
    public boolean automated() { return automated; }

    /** The technique the player must perform next, or null. */
    @Nullable
    public ResourceLocation currentTechnique() {
        // Yields null when idle, when the recipe no longer resolves, or when step is past the last
        // index, so the list is never indexed out of range.
        return recipe()
                .filter(r -> step < r.steps().size())
                .map(r -> r.steps().get(step).technique())
                .orElse(null);
    }

    /** Complete the step the player is currently on. Returns silently otherwise. */
    public void completeStep(int index) {
        // The index must equal the current step, so stale, repeated or early requests do nothing;
        // with step 2, completeStep(1) and completeStep(3) are both ignored.
        if (f_58857_ == null || !active() || index != step) return;
        Optional<AssemblyRecipe> opt = recipe();
        // A session whose recipe no longer resolves cannot finish, so it is cancelled and its
        // ingredients refunded.
        if (opt.isEmpty()) {
            cancel();
            return;
        }
        AssemblyRecipe recipe = opt.get();

        // Per-technique particles and sound.
        AssemblyRecipe.Step s = recipe.steps().get(step);
        // Effects play before the increment, so they belong to the step just finished.
        stepEffects(s.technique());
        // Moving past the last index ends the session; with three steps, completing index 2 makes
        // step 3 and delivers the result.
        step++;

        if (step >= recipe.steps().size()) {
            // Session complete: the result goes to the output slot, stacking onto what is there
            // if there is room; otherwise it spawns in the world.
            ItemStack result = recipe.result().m_41777_();
            // The result was copied first, so the recipe's own stack is never placed into the slot
            // or grown.
            ItemStack current = output.getStackInSlot(0);
            if (current.m_41619_()) {
                output.setStackInSlot(0, result);
            } else if (ItemStack.m_150942_(current, result)
                    && current.m_41613_() + result.m_41613_() <= current.m_41741_()) {
                // A copy is grown and set back, so setStackInSlot fires onContentsChanged and the
                // new count is synced.
                ItemStack grown = current.m_41777_();
                grown.m_41769_(result.m_41613_());
                output.setStackInSlot(0, grown);
            } else {
                // The result is dropped centred on the block, just above its top.
                Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5,
                        f_58858_.m_123342_() + 1.1, f_58858_.m_123343_() + 0.5, result);
            }
            // Resets the same session fields as cancel, but leaves lastRecipe so it outlives
            // completion.
            recipeId = null;
            automated = false;
            step = 0;
            display.clear();
            taken.clear();
            f_58857_.m_5594_(null, f_58858_, SoundEvents.f_12275_, SoundSource.BLOCKS, 0.5F, 1.4F);
            // The finishing particle burst is only sent from a ServerLevel; elsewhere only the
            // sound plays.
            if (f_58857_ instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123748_,
                        f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.1,
                        f_58858_.m_123343_() + 0.5, 12, 0.3, 0.1, 0.3, 0.02);
            }
        }
        // Runs after every accepted step, not only at the end, so clients see the step index
        // advance.
        sync();
    }

    /** Per-technique particles + sound from the server. */
    private void stepEffects(ResourceLocation technique) {
        // Returns before any effect unless the level is a ServerLevel, so a client-side call plays
        // nothing.
        if (!(f_58857_ instanceof ServerLevel sl)) return;
        double x = f_58858_.m_123341_() + 0.5;
        double y = f_58858_.m_123342_() + 1.0;
        double z = f_58858_.m_123343_() + 0.5;
        // Particle args: type, x, y, z, count, dx, dy, dz, speed.
        switch (technique.m_135815_()) {
            case "weld" -> {
                sl.m_8767_(ParticleTypes.f_123756_, x, y, z,
                        4, 0.15, 0.02, 0.15, 0.0);
                sl.m_8767_(ParticleTypes.f_123762_, x, y + 0.1, z,
                        10, 0.15, 0.05, 0.15, 0.01);
                f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.5F, 1.4F);
            }
            case "hammer" -> {
                sl.m_8767_(ParticleTypes.f_123797_, x, y, z,
                        12, 0.2, 0.05, 0.2, 0.2);
                f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11671_, SoundSource.BLOCKS, 0.5F, 1.2F);
            }
            case "screw" -> f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11745_, SoundSource.BLOCKS, 0.8F, 1.3F);
            case "wire" -> {
                sl.m_8767_(ParticleTypes.f_175830_, x, y, z,
                        10, 0.2, 0.05, 0.2, 0.1);
                f_58857_.m_5594_(null, f_58858_, SoundEvents.f_12087_, SoundSource.BLOCKS, 0.8F, 1.2F);
            }
            // The two techniques share one effect.
            case "solder", "cut" -> {
                sl.m_8767_(ParticleTypes.f_123762_, x, y + 0.1, z,
                        8, 0.1, 0.05, 0.1, 0.01);
                sl.m_8767_(ParticleTypes.f_175830_, x, y, z,
                        6, 0.15, 0.05, 0.15, 0.1);
                f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.4F, 1.8F);
            }
            case "pour" -> {
                sl.m_8767_(ParticleTypes.f_123756_, x, y, z,
                        3, 0.1, 0.02, 0.1, 0.0);
                f_58857_.m_5594_(null, f_58858_, SoundEvents.f_12032_, SoundSource.BLOCKS, 0.7F, 1.0F);
            }
            case "polish" -> {
                sl.m_8767_(ParticleTypes.f_123810_, x, y + 0.1, z,
                        8, 0.2, 0.05, 0.2, 0.02);
                f_58857_.m_5594_(null, f_58858_, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.8F, 1.6F);
            }
            // This sound constant is read through m_203334_ and cast to SoundEvent before playing,
            // unlike the other constants here.
            case "calibrate" -> f_58857_.m_5594_(null, f_58858_, (SoundEvent) SoundEvents.f_12210_.m_203334_(),
                    SoundSource.BLOCKS, 0.6F, 1.6F);
            case "rivet" -> {
                sl.m_8767_(ParticleTypes.f_123797_, x, y, z,
                        10, 0.2, 0.05, 0.2, 0.1);
                f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11669_, SoundSource.BLOCKS, 0.3F, 1.8F);
            }
            case "fit" -> f_58857_.m_5594_(null, f_58858_, SoundEvents.f_12011_, SoundSource.BLOCKS, 0.7F, 1.3F);
            default -> f_58857_.m_5594_(null, f_58858_, SoundEvents.f_12471_, SoundSource.BLOCKS, 0.7F, 1.0F);
        }
    }

    /** Abort: refund anything already consumed back to storage (overflow spawns on the ground). */
    public void cancel() {
        // Does nothing when idle, so a second cancel cannot refund the same items again.
        if (f_58857_ == null || !active()) return;
        for (ItemStack s : taken) {
            // Copies are inserted, stacking onto matching storage slots first; any remainder that
            // does not fit is dropped above the table.
            ItemStack rest = ItemHandlerHelper.insertItemStacked(storage, s.m_41777_(), false);
            if (!rest.m_41619_()) {
                Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5,
                        f_58858_.m_123342_() + 1.1, f_58858_.m_123343_() + 0.5, rest);
            }
        }
        // Clearing taken only after the loop keeps every item refunded once before the session
        // ends.
        taken.clear();
        display.clear();
        recipeId = null;
        automated = false;
        step = 0;
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11672_, SoundSource.BLOCKS, 0.8F, 0.8F);
        sync();
    }

    /** Drop all held items (storage, output, in-flight ingredients). */
    public void dropAll() {
        // Only taken is cleared afterwards; recipeId, step and display keep their values.
        if (f_58857_ == null) return;
        for (int i = 0; i < STORAGE; i++) {
            Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5,
                    f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5,
                    storage.getStackInSlot(i));
        }
        Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5,
                f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5,
                output.getStackInSlot(0));
        for (ItemStack s : taken) {
            Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5,
                    f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5, s);
        }
        taken.clear();
    }

    /**
     * Every session change ends here so saved and client data stay in step.
     */
    private void sync() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // The current state is passed as both old and new block state, because only block
            // entity data changed.
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    // --- persistence --------------------------------------------------------

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Storage and taken are written only to saved data, never to the client tag.
        tag.m_128365_("Storage", storage.serializeNBT());
        tag.m_128365_("Output", output.serializeNBT());
        writeSession(tag);
        ListTag list = new ListTag();
        for (ItemStack s : taken) list.add(s.m_41739_(new CompoundTag()));
        // Taken items are saved so a session reloaded mid-way can still be cancelled with a full
        // refund.
        tag.m_128365_("Taken", list);
    }

    /** Session state shared by saved NBT and the client sync packet (NOT the large storage/taken). */
    private void writeSession(CompoundTag tag) {
        // Recipe and Last are omitted when null; load turns a missing key back into null.
        if (recipeId != null) tag.m_128359_("Recipe", recipeId.toString());
        tag.m_128405_("Step", step);
        tag.m_128356_("Start", startTime);
        tag.m_128379_("Auto", automated);
        if (lastRecipe != null) tag.m_128359_("Last", lastRecipe.toString());
        ListTag list = new ListTag();
        for (ItemStack s : display) list.add(s.m_41739_(new CompoundTag()));
        // Display items go into both saved data and the client tag so clients can show what the
        // session holds.
        tag.m_128365_("Display", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Storage and output are replaced only when their keys are present; the client tag has no
        // Storage key, so loading it leaves storage contents as they were.
        if (tag.m_128441_("Storage")) storage.deserializeNBT(tag.m_128469_("Storage"));
        if (tag.m_128441_("Output")) output.deserializeNBT(tag.m_128469_("Output"));
        recipeId = tag.m_128441_("Recipe") ? ResourceLocation.m_135820_(tag.m_128461_("Recipe")) : null;
        step = tag.m_128451_("Step");
        startTime = tag.m_128454_("Start");
        automated = tag.m_128471_("Auto");
        lastRecipe = tag.m_128441_("Last") ? ResourceLocation.m_135820_(tag.m_128461_("Last")) : null;
        display.clear();
        // Display is always rebuilt because both tags carry it; type 10 selects compound entries,
        // the form ItemStack writes.
        for (Tag t : tag.m_128437_("Display", 10)) display.add(ItemStack.m_41712_((CompoundTag) t));
        // "Taken" is absent from the client sync tag; only replace the list when present.
        if (tag.m_128441_("Taken")) {
            taken.clear();
            for (Tag t : tag.m_128437_("Taken", 10)) taken.add(ItemStack.m_41712_((CompoundTag) t));
        }
    }

    /** Sync only the output stack and the session state to the client. */
    @Override
    public CompoundTag m_5995_() {
        // Only the output and session fields are sent, keeping the update small.
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Output", output.serializeNBT());
        writeSession(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // The packet is built from this entity and carries the tag produced by m_5995_.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    // --- menu / caps --------------------------------------------------------

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.deltatech.assembly_table");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        // The menu receives this entity directly and works with its handlers.
        return new AssemblyMenu(id, inventory, this);
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Returns the same combined handler for any side, null included, so every face behaves
        // alike.
        if (cap == ForgeCapabilities.ITEM_HANDLER) return automation.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating the shared optional tells holders of it that the handler is gone once the
        // entity is removed.
        automation.invalidate();
    }

    /** Exposes the output slot for extraction only; insertion is refused. */
    private static final class OutputOnly extends RangedWrapper {
        /**
         * Kept so extraction can go straight to the underlying handler.
         */
        private final ItemStackHandler handler;

        OutputOnly(ItemStackHandler handler) {
            super(handler, 0, 1);
            this.handler = handler;
        }

        @Override
        @NotNull
        public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            // Returns the whole stack unchanged, so nothing is accepted, in simulation or
            // otherwise.
            return stack;
        }

        @Override
        @NotNull
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // The slot passes through as given; the range starts at 0 and covers one slot, so
            // wrapper and handler indexes match.
            return handler.extractItem(slot, amount, simulate);
        }
    }
}
