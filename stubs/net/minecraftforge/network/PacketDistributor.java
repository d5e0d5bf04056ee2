// Stand-in for Forge's PacketDistributor: chooses which clients a server packet goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    /**
     * Forge also defines other distributors, such as ALL, DIMENSION and TRACKING_ENTITY; this stub
     * has only PLAYER, and any other target throws in players().
     */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {
    }

    public PacketTarget with(Supplier<T> target) {
        return new PacketTarget(this, target);
    }

    public static final class PacketTarget {
        private final PacketDistributor<?> distributor;
        private final Supplier<?> target;

        PacketTarget(PacketDistributor<?> distributor, Supplier<?> target) {
            this.distributor = distributor;
            this.target = target;
        }

        /** The players this target reaches. */
        public List<ServerPlayer> players() {
            if (distributor == PLAYER) return List.of((ServerPlayer) target.get());
            throw new IllegalStateException("Unknown distributor");
        }
    }
}
