/*
 * Fills Jade block tooltips for Delta Tech machines, conduits and rifts. Each provider is a
 * single-constant enum that plays both roles. On the server, appendServerData copies block entity
 * state into a CompoundTag, and on the client, appendTooltip reads that tag back and turns it into
 * coloured lines. register binds the server side to block entity classes, while registerClient
 * binds the tooltip side to block classes, in both cases using the same constant and UID. The keys
 * read here must match what the block entities write.
 */
package fr.talveno.deltatech.compat.jade;

import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.conduit.ConduitBlock;
import fr.talveno.deltatech.conduit.ConduitBlockEntity;
import fr.talveno.deltatech.conduit.SideMode;
import fr.talveno.deltatech.multiblock.HeliosData;
import fr.talveno.deltatech.voidrift.RiftBlock;
import fr.talveno.deltatech.voidrift.RiftBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/** Jade plugin showing Delta Tech block entity status. */
@WailaPlugin
public class DeltaJadePlugin implements IWailaPlugin {

	private static final ResourceLocation MACHINE_UID = new ResourceLocation("deltatech", "machine");
	private static final ResourceLocation CONDUIT_UID = new ResourceLocation("deltatech", "conduit");
	private static final ResourceLocation RIFT_UID = new ResourceLocation("deltatech", "rift");

	@Override
	public void register(IWailaCommonRegistration registration) {
		registration.registerBlockDataProvider(MachineProvider.INSTANCE, DeltaBlockEntity.class);
		registration.registerBlockDataProvider(ConduitProvider.INSTANCE, ConduitBlockEntity.class);
		registration.registerBlockDataProvider(RiftProvider.INSTANCE, RiftBlockEntity.class);
	}

	@Override
	public void registerClient(IWailaClientRegistration registration) {
		registration.registerBlockComponent(MachineProvider.INSTANCE, DeltaEntityBlock.class);
		registration.registerBlockComponent(ConduitProvider.INSTANCE, ConduitBlock.class);
		registration.registerBlockComponent(RiftProvider.INSTANCE, RiftBlock.class);
	}

	/**
	 * Groups thousands by the default locale, so 1234567 prints as 1,234,567 in an English locale.
	 */
	private static String format(long value) {
		return String.format("%,d", value);
	}

	public enum MachineProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
		INSTANCE;

		@Override
		public void appendServerData(CompoundTag data, BlockAccessor accessor) {
			if (accessor.getBlockEntity() instanceof DeltaBlockEntity be) {
				be.writeJadeData(data);
			}
		}

		@Override
		public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
			CompoundTag data = accessor.getServerData();
			// Without an Info key no machine lines appear. A name that matches no Layout.Info
			// constant also ends the tooltip quietly rather than throwing.
			if (!data.m_128441_("Info"))
				return;
			Layout.Info info;
			try {
				info = Layout.Info.valueOf(data.m_128461_("Info"));
			} catch (IllegalArgumentException e) {
				return;
			}
			int progress = data.m_128451_("Progress");
			int max = data.m_128451_("MaxProgress");
			int rate = data.m_128451_("Rate");

			// For these layouts Extra0 is the formed flag: any non-zero value prints the green
			// formed line, and zero prints the red incomplete one.
			boolean multiblock = info == Layout.Info.MULTIBLOCK || info == Layout.Info.FUSION
					|| info == Layout.Info.LAUNCH || info == Layout.Info.CONCENTRATOR
					|| info == Layout.Info.CAGE || info == Layout.Info.BOILER
					|| info == Layout.Info.CHRONAL;
			if (multiblock) {
				boolean formed = data.m_128451_("Extra0") != 0;
				tooltip.add(Component.m_237115_(
						formed ? "gui.deltatech.formed" : "gui.deltatech.incomplete")
						.m_130940_(formed ? ChatFormatting.GREEN : ChatFormatting.RED));
			}
			switch (info) {
				case MACHINE, MULTIBLOCK -> {
					// The percent uses integer division, so 30 of 200 shows 15. Nothing appears at
					// zero progress.
					if (max > 0 && progress > 0)
						tooltip.add(Component.m_237110_("jade.deltatech.progress", progress * 100 / max)
								.m_130940_(ChatFormatting.YELLOW));
					if (rate > 0)
						tooltip.add(Component.m_237110_("jade.deltatech.consuming", format(rate))
								.m_130940_(ChatFormatting.GRAY));
				}
				case GENERATOR, SOLAR, FUSION, TURBINE -> {
					tooltip.add(Component.m_237110_("jade.deltatech.producing", format(rate))
							.m_130940_(rate > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY));
					// Progress counts ticks here, and dividing by 20 gives seconds, so 1250 shows
					// 62.
					if (max > 1 && progress > 0)
						tooltip.add(Component.m_237110_("gui.deltatech.burn_left", progress / 20) // ticks->seconds
								.m_130940_(ChatFormatting.GRAY));
				}
				case BATTERY -> {
					// Zero and positive rates get an explicit plus, and negative ones keep the
					// minus from format. So -500 shows -500 FE/t and 0 shows +0 FE/t, coloured
					// red, green or gray by sign.
					String sign = rate >= 0 ? "+" : "";
					tooltip.add(Component.m_237113_(sign + format(rate) + " FE/t")
							.m_130940_(rate > 0 ? ChatFormatting.GREEN : rate < 0 ? ChatFormatting.RED : ChatFormatting.GRAY));
				}
				case PUMP -> {
					if (rate > 0)
						tooltip.add(Component.m_237110_("jade.deltatech.consuming", format(rate))
								.m_130940_(ChatFormatting.GRAY));
				}
				case LAUNCH -> {
					for (HeliosData.Module m : HeliosData.Module.values()) {
						// Module counts start at Extra1 because Extra0 holds the formed flag. The
						// module with ordinal 0 reads Extra1, ordinal 1 reads Extra2, and so on.
						int have = data.m_128451_("Extra" + (m.ordinal() + 1));
						tooltip.add(Component.m_237110_("jade.deltatech.module", m.item().m_41466_(), have, m.required)
								.m_130940_(have >= m.required ? ChatFormatting.GREEN : ChatFormatting.GRAY));
					}
					// The countdown is the remaining ticks in seconds: max 600 with progress 200
					// shows 20.
					if (max > 0 && progress > 0)
						tooltip.add(Component.m_237110_("jade.deltatech.countdown", (max - progress) / 20)
								.m_130940_(ChatFormatting.GOLD));
				}
				case BOILER -> {
					tooltip.add(Component.m_237110_("jade.deltatech.temperature", format(data.m_128451_("Extra1")))
							.m_130940_(ChatFormatting.GOLD));
					// Only an Extra2 value of exactly 2 adds the nether warning.
					if (data.m_128451_("Extra2") == 2)
						tooltip.add(Component.m_237115_("gui.deltatech.needs_nether").m_130940_(ChatFormatting.RED));
					if (rate > 0)
						tooltip.add(Component.m_237110_("jade.deltatech.steam", format(rate))
								.m_130940_(ChatFormatting.WHITE));
				}
				case CHRONAL -> {
					// Extra1 selects the state line. States 1 and 3 show Extra2 divided by 10 (455
					// shows 45), 2 shows production, and any other value falls through to offline.
					int st = data.m_128451_("Extra1");
					if (st == 1)
						tooltip.add(Component.m_237110_("gui.deltatech.chronal.starting", data.m_128451_("Extra2") / 10)
								.m_130940_(ChatFormatting.AQUA));
					else if (st == 3)
						tooltip.add(Component.m_237110_("gui.deltatech.chronal.stopping", data.m_128451_("Extra2") / 10)
								.m_130940_(ChatFormatting.GOLD));
					else if (st == 2)
						tooltip.add(Component.m_237110_("jade.deltatech.producing", format(rate))
								.m_130940_(ChatFormatting.LIGHT_PURPLE));
					else
						tooltip.add(Component.m_237115_("gui.deltatech.chronal.offline").m_130940_(ChatFormatting.GRAY));
				}
				case CAGE -> {
					tooltip.add(Component.m_237110_("gui.deltatech.resonance", data.m_128451_("Extra1") / 10)
							.m_130940_(ChatFormatting.LIGHT_PURPLE));
					tooltip.add(Component.m_237110_("jade.deltatech.producing", format(rate))
							.m_130940_(rate > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY));
				}
				case EMITTER -> {
					// A non-zero Extra1 shows the active beam rate. Otherwise Extra0 chooses
					// between the idle line and the no-rift line.
					if (data.m_128451_("Extra1") != 0)
						tooltip.add(Component.m_237110_("gui.deltatech.beam", format(rate))
								.m_130940_(ChatFormatting.LIGHT_PURPLE));
					else
						tooltip.add(Component.m_237115_(
								data.m_128451_("Extra0") != 0 ? "gui.deltatech.beam_idle" : "gui.deltatech.no_rift")
								.m_130940_(ChatFormatting.GRAY));
				}
				case WIRELESS -> {
					int freq = data.m_128451_("Extra4");
					// A frequency of 0 is shown as a dash.
					tooltip.add(Component.m_237110_("gui.deltatech.frequency", freq == 0 ? "-" : String.valueOf(freq))
							.m_130940_(ChatFormatting.AQUA));
					// A non-zero Extra5 selects the sending view with receiver count, sent amount
					// and fee. Otherwise only the received amount is shown.
					if (data.m_128451_("Extra5") != 0) {
						tooltip.add(Component.m_237110_("gui.deltatech.receivers", data.m_128451_("Extra1"))
								.m_130940_(ChatFormatting.GRAY));
						tooltip.add(Component.m_237110_("gui.deltatech.sent", format(rate))
								.m_130940_(rate > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY));
						// The fee arrives as two 16-bit halves, low in Extra2 and high in Extra3.
						// For example, 0x86A0 and 0x0001 rebuild to 0x186A0, which is 100,000. A
						// high half of 0x8000 or more makes the int negative, and the fee > 0
						// check then hides it.
						int fee = (data.m_128451_("Extra2") & 0xFFFF) | ((data.m_128451_("Extra3") & 0xFFFF) << 16);
						if (fee > 0)
							tooltip.add(Component.m_237110_("gui.deltatech.fee", format(fee))
									.m_130940_(ChatFormatting.GOLD));
					} else {
						tooltip.add(Component.m_237110_("gui.deltatech.received", format(rate))
								.m_130940_(rate > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY));
					}
				}
				case EXTRACTOR -> {
					if (rate > 0)
						tooltip.add(Component.m_237110_("jade.deltatech.consuming", format(rate))
								.m_130940_(ChatFormatting.GRAY));
				}
				case CONCENTRATOR -> {
					tooltip.add(Component.m_237110_("jade.deltatech.temperature", format(data.m_128451_("Extra1")))
							.m_130940_(ChatFormatting.GOLD));
					// Extra2 picks the station line: 2 is needs-overworld, 1 is online in aqua,
					// and any other value is offline. Every value except 1 is red.
					int st = data.m_128451_("Extra2");
					tooltip.add(Component.m_237115_(st == 2 ? "gui.deltatech.needs_overworld"
									: st == 1 ? "gui.deltatech.station_online" : "gui.deltatech.station_offline")
							.m_130940_(st == 1 ? ChatFormatting.AQUA : ChatFormatting.RED));
					if (rate > 0)
						tooltip.add(Component.m_237110_("jade.deltatech.steam", format(rate))
								.m_130940_(ChatFormatting.WHITE));
				}
			}
		}

		@Override
		public ResourceLocation getUid() {
			return MACHINE_UID;
		}
	}

	/** Rift status: size, absorbed energy progress, feed rate and time to collapse. */
	public enum RiftProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
		INSTANCE;

		@Override
		public void appendServerData(CompoundTag data, BlockAccessor accessor) {
			if (accessor.getBlockEntity() instanceof RiftBlockEntity be)
				be.writeJadeData(data);
		}

		@Override
		public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
			CompoundTag d = accessor.getServerData();
			// RiftSize marks data written by the rift. A stable rift shows only the stable line
			// and skips the rest.
			if (!d.m_128441_("RiftSize"))
				return;
			if (d.m_128471_("RiftStable")) {
				tooltip.add(Component.m_237115_("jade.deltatech.rift.stable").m_130940_(ChatFormatting.LIGHT_PURPLE));
				return;
			}
			long absorbed = d.m_128454_("RiftAbsorbed");
			// Size is scaled by 100 and rounded, so 0.456 shows 46.
			tooltip.add(Component.m_237110_("jade.deltatech.rift.size", Math.round(d.m_128457_("RiftSize") * 100))
					.m_130940_(ChatFormatting.DARK_PURPLE));
			// Absorbed energy is shown against a fixed 1,000,000,000 target with a one-decimal
			// percent, so 250,000,000 shows 25.0.
			tooltip.add(Component.m_237110_("jade.deltatech.rift.progress", format(absorbed),
					format(1000000000L),
					String.format("%.1f", absorbed * 100.0 / 1E09))
					.m_130940_(ChatFormatting.AQUA));
			int feed = d.m_128451_("RiftRate");
			if (feed > 0) {
				tooltip.add(Component.m_237110_("jade.deltatech.rift.feed", format(feed))
						.m_130940_(ChatFormatting.GREEN));
			}
			int sec = d.m_128451_("RiftSeconds");
			// Seconds become whole minutes plus a zero-padded remainder, so 125 shows 2 and 05.
			// The line turns red below 120 seconds.
			tooltip.add(Component.m_237110_("jade.deltatech.rift.collapse", sec / 60, String.format("%02d", sec % 60))
					.m_130940_(sec < 120 ? ChatFormatting.RED : ChatFormatting.GRAY));
		}

		@Override
		public ResourceLocation getUid() {
			return RIFT_UID;
		}
	}

	public enum ConduitProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
		INSTANCE;

		@Override
		public void appendServerData(CompoundTag data, BlockAccessor accessor) {
			if (accessor.getBlockEntity() instanceof ConduitBlockEntity be) {
				// One int per direction, keyed as Mode plus that direction's index, holds the
				// side's SideMode ordinal. The client decodes it with SideMode.byId, so byId must
				// accept these ordinals.
				for (Direction dir : Direction.values())
					data.m_128405_("Mode" + dir.m_122411_(), be.getMode(dir).ordinal());
			}
		}

		@Override
		public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
			if (!(accessor.getBlock() instanceof ConduitBlock block))
				return;
			// The rate text comes from the block's kind and tier rather than the server tag, so
			// this first line does not depend on server data.
			String rate = switch (block.kind) {
				case ENERGY -> format(block.tier.energyRate) + " FE/t";
				case FLUID -> format(block.tier.fluidRate) + " mB/t";
				case ITEM -> block.tier.itemsPerOperation + " / " + block.tier.itemInterval + "t";
			};
			tooltip.add(Component.m_237110_("tooltip.deltatech.tier",
					Component.m_237113_(block.tier.label).m_130940_(block.tier.color))
					.m_7220_(Component.m_237113_("  " + rate).m_130940_(ChatFormatting.GRAY)));
			CompoundTag data = accessor.getServerData();
			for (Direction dir : Direction.values()) {
				String key = "Mode" + dir.m_122411_();
				// Directions without a key are skipped, and NORMAL sides are left out, so only the
				// other modes are listed.
				if (!data.m_128441_(key))
					continue;
				SideMode mode = SideMode.byId(data.m_128451_(key));
				if (mode == SideMode.NORMAL)
					continue;
				tooltip.add(Component.m_237110_("message.deltatech.side",
						Component.m_237115_("direction.deltatech." + dir.m_122433_()),
						Component.m_237115_("mode.deltatech." + mode.id).m_130940_(mode.color)));
			}
		}

		@Override
		public ResourceLocation getUid() {
			return CONDUIT_UID;
		}
	}
}
