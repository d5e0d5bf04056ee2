/*
 * Defines two quad render types, GLOW and DARK, that share one vertex format and the same two
 * boolean flags but differ in buffer size (256 × 1024 against 64 × 1024) and in the shader,
 * transparency, depth and cull states picked from the composite state builder. The states are
 * reached through the class name because extending RenderType makes RenderType's static factory
 * and state constants inherited members.
 */
package fr.talveno.deltatech.client.fx;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

public final class DeltaRenderTypes extends RenderType {
	/** Render type for the glowing effects. */
	public static final RenderType GLOW = m_173215_(
			"deltatech_glow",
			DefaultVertexFormat.f_85815_,
			VertexFormat.Mode.QUADS,
			256 * 1024,
			false,
			true,
			RenderType.CompositeState.m_110628_()
					.m_173292_(DeltaRenderTypes.f_173091_)
					.m_110685_(DeltaRenderTypes.f_110136_)
					.m_110687_(DeltaRenderTypes.f_110115_)
					.m_110661_(DeltaRenderTypes.f_110110_)
					.m_110691_(false));

	/** Render type for the dark aperture faces. */
	public static final RenderType DARK = m_173215_(
			"deltatech_dark",
			DefaultVertexFormat.f_85815_,
			VertexFormat.Mode.QUADS,
			64 * 1024,
			false,
			true,
			RenderType.CompositeState.m_110628_()
					.m_173292_(DeltaRenderTypes.f_173104_)
					.m_110685_(DeltaRenderTypes.f_110139_)
					.m_110687_(DeltaRenderTypes.f_110114_)
					.m_110661_(DeltaRenderTypes.f_110110_)
					.m_110691_(false));

	/**
	 * Takes RenderType's constructor arguments and forwards all of them unchanged to super.
	 */
	private DeltaRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling,
			boolean sort, Runnable setup, Runnable clear) {
		super(name, format, mode, size, crumbling, sort, setup, clear);
	}
}
