/*
 * Holds a starter Lua app as one text block. It sets the window title and size, and onDraw draws a
 * click counter and a button-like box. onMouse counts clicks inside that box and plays a sound.
 */
package fr.talveno.deltatech.client.os;

/** Built-in starter scripts. */
public final class LuaTemplates {
    public static final String APP = """
        -- My DeltaOS app
        app.setTitle("My App")
        app.setSize(220, 140)

        local clicks = 0

        function onDraw()
          gfx.clear(0x1E2430)
          gfx.text("Hello from Lua!", 10, 10, 0xFFFFFF)
          gfx.text("Clicks: " .. clicks, 10, 24, 0x7FE8FF)
          gfx.rect(10, 40, 80, 16, 0x3FB6C8)
          gfx.text("Click me", 24, 44, 0xFFFFFF)
        end

        function onMouse(x, y, button)
          if x >= 10 and x < 90 and y >= 40 and y < 56 then
            clicks = clicks + 1
            sound.play("minecraft:block.note_block.pling", 1, 1 + clicks % 12 / 12)
          end
        end
        """;

    private LuaTemplates() {}
}
