// Stand-in for Minecraft's Frustum: the camera's view volume (culling is not simulated).
package net.minecraft.client.renderer.culling;

public class Frustum {
}
