/*
 * Gives every device family one shared block class: a Family tag plus optional machine, generator
 * and multiblock kinds decide which block entity is created, which ticker runs, and which
 * particles appear while ACTIVE. Both constructors give the default state FACING north and ACTIVE
 * false, the only two state properties. Using the block while holding a wrench, debug tool or link
 * card passes to the item; otherwise the server side opens the block entity's screen. Replacing
 * the block with a different one makes its block entity drop its contents, and a multiblock
 * controller is also told it was broken.
 */
package fr.talveno.deltatech.common;

import fr.talveno.deltatech.Tier;
import fr.talveno.deltatech.battery.BatteryBlockEntity;
import fr.talveno.deltatech.computer.RouterBlockEntity;
import fr.talveno.deltatech.generator.GeneratorBlockEntity;
import fr.talveno.deltatech.generator.GeneratorKind;
import fr.talveno.deltatech.ignis.HydroExtractorBlockEntity;
import fr.talveno.deltatech.item.DebugToolItem;
import fr.talveno.deltatech.item.LinkCardItem;
import fr.talveno.deltatech.item.WrenchItem;
import fr.talveno.deltatech.machine.MachineBlockEntity;
import fr.talveno.deltatech.machine.MachineKind;
import fr.talveno.deltatech.multiblock.MultiblockControllerBlockEntity;
import fr.talveno.deltatech.multiblock.MultiblockKind;
import fr.talveno.deltatech.pump.PumpBlockEntity;
import fr.talveno.deltatech.registry.ModBlockEntities;
import fr.talveno.deltatech.voidrift.RiftEmitterBlockEntity;
import fr.talveno.deltatech.wireless.WirelessBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/** Horizontal-facing base block shared by every DeltaTech block entity family. */
public class DeltaEntityBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * ACTIVE is only read in this class, by the particle method; nothing here sets it to true.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    /**
     * Family picks the block entity class and ticker type; TRANSMITTER and RECEIVER share
     * WirelessBlockEntity and differ only in their particles.
     */
    public enum Family {
        MACHINE, GENERATOR, PUMP, BATTERY, MULTIBLOCK, EMITTER, EXTRACTOR, TRANSMITTER, RECEIVER, ROUTER
    }

    public final Family family;
    /**
     * The kind tags are only compared against constants in the particle method, so a null tag
     * simply matches no branch there.
     */
    @Nullable
    public final MachineKind machineKind;
    @Nullable
    public final GeneratorKind generatorKind;
    @Nullable
    public final Tier tier;
    @Nullable
    public final MultiblockKind multiblockKind;

    /**
     * Constructor for the non-multiblock families; multiblockKind is always null, so the fusion
     * and arc-furnace particle branches never match through it.
     */
    public DeltaEntityBlock(BlockBehaviour.Properties props, Family family, @Nullable MachineKind machineKind,
                            @Nullable GeneratorKind generatorKind, @Nullable Tier tier) {
        super(props);
        this.family = family;
        this.machineKind = machineKind;
        this.generatorKind = generatorKind;
        this.tier = tier;
        this.multiblockKind = null;
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(ACTIVE, false));
    }

    /**
     * Multiblock constructor: family is fixed to MULTIBLOCK and every other tag is null, so block
     * entity creation goes through MultiblockControllerBlockEntity.create.
     */
    public DeltaEntityBlock(BlockBehaviour.Properties props, MultiblockKind multiblockKind) {
        super(props);
        this.family = Family.MULTIBLOCK;
        this.machineKind = null;
        this.generatorKind = null;
        this.tier = null;
        this.multiblockKind = multiblockKind;
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(ACTIVE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Any new state property must be declared here before the constructors can put it in the
        // default state.
        builder.m_61104_(new Property[]{FACING, ACTIVE});
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Starts from the default state, so a newly placed block is always inactive; only FACING
        // comes from the placement context.
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation changes only FACING; ACTIVE is carried over unchanged.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The switch covers every Family constant, so a new constant without a case does not
        // compile.
        return switch (family) {
            case MACHINE -> new MachineBlockEntity(pos, state);
            case GENERATOR -> new GeneratorBlockEntity(pos, state);
            case PUMP -> new PumpBlockEntity(pos, state);
            case BATTERY -> new BatteryBlockEntity(pos, state);
            case MULTIBLOCK -> MultiblockControllerBlockEntity.create(pos, state);
            case EMITTER -> new RiftEmitterBlockEntity(pos, state);
            case EXTRACTOR -> new HydroExtractorBlockEntity(pos, state);
            case TRANSMITTER, RECEIVER -> new WirelessBlockEntity(pos, state);
            case ROUTER -> new RouterBlockEntity(pos, state);
        };
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // When level.f_46443_ is set, only multiblock controllers and wireless blocks get a
        // ticker, and only for their own type; every other family returns null there, so nothing
        // else runs clientTick.
        if (level.f_46443_) {
            boolean ticks = (family == Family.MULTIBLOCK && type == ModBlockEntities.MULTIBLOCK.get())
                    || ((family == Family.TRANSMITTER || family == Family.RECEIVER) && type == ModBlockEntities.WIRELESS.get());
            return ticks ? (lvl, pos, st, be) -> ((DeltaBlockEntity) be).clientTick() : null;
        }
        // Each family maps to exactly one registered type, and any other type gets null, so the
        // cast in the serverTick lambda only sees this family's entity.
        BlockEntityType<? extends DeltaBlockEntity> expected = switch (family) {
            case MACHINE -> ModBlockEntities.MACHINE.get();
            case GENERATOR -> ModBlockEntities.GENERATOR.get();
            case PUMP -> ModBlockEntities.PUMP.get();
            case BATTERY -> ModBlockEntities.BATTERY.get();
            case MULTIBLOCK -> ModBlockEntities.MULTIBLOCK.get();
            case EMITTER -> ModBlockEntities.EMITTER.get();
            case EXTRACTOR -> ModBlockEntities.EXTRACTOR.get();
            case TRANSMITTER, RECEIVER -> ModBlockEntities.WIRELESS.get();
            case ROUTER -> ModBlockEntities.ROUTER.get();
        };
        return type == expected ? (lvl, pos, st, be) -> ((DeltaBlockEntity) be).serverTick() : null;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Tools have their own use() handling; let them through without opening GUIs.
        if (player.m_21120_(hand).m_41720_() instanceof WrenchItem
                || player.m_21120_(hand).m_41720_() instanceof DebugToolItem
                || player.m_21120_(hand).m_41720_() instanceof LinkCardItem) {
            return InteractionResult.PASS;
        }
        // The screen is opened only on the side where f_46443_ is false, which is where the player
        // can be a ServerPlayer.
        if (!level.f_46443_) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof DeltaBlockEntity db && player instanceof ServerPlayer sp) {
                if (be instanceof MultiblockControllerBlockEntity mb) {
                    // A controller reports its missing parts to the player first, and its screen
                    // opens anyway.
                    mb.showMissing(sp);
                }
                NetworkHooks.openScreen(sp, db, pos);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Cleanup runs only when the block itself is replaced, not when only FACING or ACTIVE
        // changes on the same block.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof DeltaBlockEntity db) {
                // These calls come before super so the block entity can still be looked up at pos.
                db.dropContents();
            }
            if (be instanceof MultiblockControllerBlockEntity mb) {
                mb.onBroken();
            }
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Particles appear only while ACTIVE; batteries, pumps and routers never show any.
        if (!state.m_61143_(ACTIVE) || family == Family.BATTERY || family == Family.PUMP || family == Family.ROUTER) {
            return;
        }
        if (family == Family.EMITTER) {
            // The first particle is jittered by (r - 0.5) * 0.6, so up to 0.3 either side of the
            // top centre; the second sits at the centre, 1.1 above.
            level.m_7106_(ParticleTypes.f_175830_,
                    pos.m_123341_() + 0.5 + (random.m_188500_() - 0.5) * 0.6, pos.m_123342_() + 1.05,
                    pos.m_123343_() + 0.5 + (random.m_188500_() - 0.5) * 0.6, 0, 0.05, 0);
            level.m_7106_(ParticleTypes.f_123789_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 1.1, pos.m_123343_() + 0.5, 0, 0.05, 0);
            return;
        }
        if (family == Family.TRANSMITTER || family == Family.RECEIVER) {
            // Particles drawn in around the antenna (transmitter) or thrown outward from above it (receiver).
            double ang = random.m_188500_() * Math.PI * 2;
            // Points lie on a circle of radius 0.55 round the block's vertical axis; ang = 0 gives
            // rx = x + 1.05 and rz = z + 0.5.
            double radius = 0.55;
            double rx = pos.m_123341_() + 0.5 + Math.cos(ang) * radius;
            double rz = pos.m_123343_() + 0.5 + Math.sin(ang) * radius;
            if (family == Family.TRANSMITTER) {
                // Velocity is 5% of the offset back to the centre, so particles drift inward while
                // rising at 0.08.
                level.m_7106_(ParticleTypes.f_123789_,
                        rx, pos.m_123342_() + 1.1, rz,
                        (pos.m_123341_() + 0.5 - rx) * 0.05, 0.08, (pos.m_123343_() + 0.5 - rz) * 0.05);
            } else {
                // Starts at the centre, 1.7 above, and moves outward at 8% of the circle offset
                // while falling at 0.06.
                level.m_7106_(ParticleTypes.f_123810_,
                        pos.m_123341_() + 0.5, pos.m_123342_() + 1.7, pos.m_123343_() + 0.5,
                        (rx - pos.m_123341_() - 0.5) * 0.08, -0.06, (rz - pos.m_123343_() - 0.5) * 0.08);
            }
            return;
        }
        if (family == Family.EXTRACTOR) {
            // Two particles per call: one just over the top with up to 0.3 jitter, one at
            // mid-height with up to 0.4 jitter and no velocity.
            level.m_7106_(ParticleTypes.f_123769_,
                    pos.m_123341_() + 0.5 + (random.m_188500_() - 0.5) * 0.6, pos.m_123342_() + 1.02,
                    pos.m_123343_() + 0.5 + (random.m_188500_() - 0.5) * 0.6, 0, 0.05, 0);
            level.m_7106_(ParticleTypes.f_123804_,
                    pos.m_123341_() + 0.5 + (random.m_188500_() - 0.5) * 0.8, pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5 + (random.m_188500_() - 0.5) * 0.8, 0, 0, 0);
            return;
        }
        // The remaining families go on only when random.m_188503_(4) returns 0, which thins their
        // particles.
        if (random.m_188503_(4) != 0) {
            return;
        }
        Direction facing = state.m_61143_(FACING);
        // The base point is 0.52 out from the centre along the facing steps, just past the front
        // face; a step of 1 gives x = pos.x + 1.02.
        double x = pos.m_123341_() + 0.5 + facing.m_122429_() * 0.52;
        // Height is random between 0.3 and 0.8 above the block's base.
        double y = pos.m_123342_() + 0.3 + random.m_188500_() * 0.5;
        double z = pos.m_123343_() + 0.5 + facing.m_122431_() * 0.52;
        // The spread of up to 0.3 either way goes across the face: to x when facing lies on the Z
        // axis, to z when on X, so points stay on the front plane.
        double spread = (random.m_188500_() - 0.5) * 0.6;
        x += facing.m_122434_() == Direction.Axis.Z ? spread : 0;
        z += facing.m_122434_() == Direction.Axis.X ? spread : 0;

        // The first matching kind wins, so a kind listed in two branches would only get the
        // earlier effect.
        if (generatorKind == GeneratorKind.COMBUSTION) {
            // Combustion generators emit from the top and low on the front face.
            level.m_7106_(ParticleTypes.f_123762_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 1.05, pos.m_123343_() + 0.5, 0, 0.03, 0);
            level.m_7106_(ParticleTypes.f_123744_,
                    x, pos.m_123342_() + 0.25, z, 0, 0, 0);
        } else if (generatorKind == GeneratorKind.EXTRATERRESTRIAL || multiblockKind == MultiblockKind.FUSION_REACTOR
                || machineKind == MachineKind.SPACE_TIME_BREAKER || machineKind == MachineKind.TEMPORAL_REACTION_CHAMBER
                || machineKind == MachineKind.ATOMIC_SUPERCOMPRESSOR) {
            // These kinds throw particles outward from the front at 0.3 per facing step.
            level.m_7106_(ParticleTypes.f_123760_,
                    x, y, z, facing.m_122429_() * 0.3, 0.1, facing.m_122431_() * 0.3);
        } else if (machineKind == MachineKind.LASER || machineKind == MachineKind.ADAPTIVE_CONTROL_SYSTEM) {
            level.m_7106_(ParticleTypes.f_175830_, x, y, z, 0, 0, 0);
        } else if (machineKind == MachineKind.HYDRAULIC_CLEANER || machineKind == MachineKind.ADVANCED_HYDRAULIC_CLEANER) {
            level.m_7106_(ParticleTypes.f_123769_, x, y, z, 0, 0.05, 0);
        } else if (generatorKind == GeneratorKind.FISSION
                || machineKind == MachineKind.NUCLEAR_COMPRESSOR || machineKind == MachineKind.ADVANCED_NUCLEAR_COMPRESSOR
                || machineKind == MachineKind.THERMONUCLEAR_SUPERCOMPRESSOR) {
            level.m_7106_(ParticleTypes.f_175827_, x, y, z, 0, 0.02, 0);
        } else if (machineKind == MachineKind.ARC_FURNACE || multiblockKind == MultiblockKind.INDUSTRIAL_ARC_FURNACE) {
            level.m_7106_(ParticleTypes.f_123756_, x, y, z, 0, 0, 0);
        } else if (generatorKind == GeneratorKind.SOLAR) {
            // Solar generators emit nothing.
        } else {
            // Fallback for every kind not matched above, including blocks whose tags are all null,
            // such as multiblocks other than fusion and arc furnace.
            level.m_7106_(ParticleTypes.f_123762_, x, y, z, 0, 0.02, 0);
        }
    }
}
