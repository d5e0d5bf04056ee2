// Stand-in for Minecraft's ServerPlayer: the server side of a connected player, with its server, connection, camera and permission level.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.ClientSync;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    private Entity camera = this;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid) {
        super(level, uuid);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** Sets the operator permission level (0 to 4) that hasPermissions checks. */
    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    @Override
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /** getCamera: the entity this player's view is bound to (itself when unbound). */
    public Entity m_8954_() {
        return camera;
    }

    /** setCamera: binds the view to an entity (null or itself unbinds) and moves the player there; the client's view follows (ClientSync). */
    public void m_9213_(Entity entity) {
        Entity target = entity == null ? this : entity;
        if (camera == target) return;
        camera = target;
        if (target != this) m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_());
    }

    /** onUpdateAbilities: would send the abilities to the client; nothing to do here. */
    public void m_6885_() {
    }

    /**
     * teleportTo: moves the player to a level and position with a rotation. A change of level drops the
     * view binding, moves the player between the levels' entity lists and posts PlayerChangedDimensionEvent.
     */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_9213_(this);
        ServerLevel from = m_284548_();
        m_6027_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
        if (level != from) {
            ResourceKey<Level> fromKey = from.m_46472_();
            from.m_143261_(this, RemovalReason.CHANGED_DIMENSION);
            unsetRemoved();
            setLevel(level);
            level.m_7967_(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, level.m_46472_()));
            ClientSync.changeDimension(this);
        }
    }

    /**
     * tick: the player tick; while the view is bound to another entity the player follows it, and
     * sneaking (or the camera dying) unbinds the view.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (camera != this) {
            if (camera.m_6084_()) {
                m_6034_(camera.m_20185_(), camera.m_20186_(), camera.m_20189_());
                m_146922_(camera.m_146908_());
                m_146926_(camera.m_146909_());
                if (m_6144_()) m_9213_(this);
            } else {
                m_9213_(this);
            }
        }
    }
}
