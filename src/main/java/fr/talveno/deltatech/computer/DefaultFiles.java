/*
 * Holds the path-and-text pairs that VirtualFs.createDefault writes onto a freshly made drive, in
 * array order, after it has created the Desktop, Documents, Pictures and Apps folders. Each row
 * has two elements: an absolute path, then the file's full text. The Lua sources are Java text
 * blocks, so an escape the script itself needs is written doubled, as "\\n". Writing that doubled
 * form gives the Lua source the two characters of a newline escape, not a real line break.
 */
package fr.talveno.deltatech.computer;

/**
 * Files seeded onto every new computer's drive: a welcome note, a shortcut, the Lua API reference
 * and a few ready-to-run Lua applications so people can learn by example.
 */
public final class DefaultFiles {

    /**
     * Each path must end in a name of 1 to 64 characters with no slash or backslash, and the
     * drive's total must stay within VirtualFs.MAX_BYTES. If either rule fails, write returns
     * false, createDefault ignores that result, and the file is silently missing. Paint keeps each
     * dot under the key y * 1000 + x, so x must stay below 1000. For example, point (25, 40)
     * becomes key 40025, and onDraw recovers 40025 % 1000 = 25 and floor(40025 / 1000) = 40. Its
     * save joins these "key=color" entries with a Lua newline, and Weather strips newlines from
     * the reply before drawing it on one line.
     */
    public static final String[][] FILES = {
            {"/Desktop/Welcome.txt",
                    "Welcome to DeltaOS!\n\n"
                            + "- Double-click an icon to open it, drag icons to move them.\n"
                            + "- Right-click the desktop to create folders, notes and Lua apps.\n"
                            + "- The start menu (bottom-left logo or the Windows key) lists every app.\n"
                            + "- Settings lets you change the theme, accent color, wallpaper,\n"
                            + "  taskbar position and even the color of the computer case.\n"
                            + "- Place a powered Wi-Fi Router nearby to browse the web\n"
                            + "  (the Browser needs the MCEF mod) and to use http in Lua.\n"
                            + "- Your own Lua apps go in /Apps. Read /Documents/Lua API.txt.\n\n"
                            + "Have fun!\n"},

            {"/Desktop/YouTube.url", "https://www.youtube.com"},

            {"/Documents/Lua API.txt",
                    """
                    DeltaOS Lua API (Lua 5.2, LuaJ)
                    =================================
                    Callbacks (define them as global functions):
                      onStart()                    after the script has loaded
                      onDraw()                     draw your window (~60 fps)
                      onUpdate(dt)                 20 times per second
                      onMouse(x, y, button)        button: 1 left, 2 right, 3 middle
                      onMouseUp(x, y, button)      onDrag(x, y, button)
                      onMove(x, y)                 onScroll(delta)
                      onKey(code, name)            name: "a", "enter", "left", "space"...
                      onKeyUp(code, name)          onChar(ch)
                      onClose()

                    app.setTitle(text)  app.setSize(w, h)  app.close()
                    app.accent()  app.dark()

                    gfx (only inside onDraw, colors are 0xRRGGBB or 0xAARRGGBB):
                      gfx.clear(c)  gfx.rect(x,y,w,h,c)  gfx.round(x,y,w,h,c)
                      gfx.frame(x,y,w,h,c)  gfx.gradient(x,y,w,h,c1,c2)
                      gfx.pixel(x,y,c)  gfx.line(x1,y1,x2,y2,c)
                      gfx.circle(x,y,r,c[,filled])  gfx.icon(id,x,y[,size])
                      gfx.text(s,x,y,c[,shadow]) -> width   gfx.textWidth(s)
                      gfx.width()  gfx.height()
                    rgb(r, g, b[, a]) -> color

                    fs (paths are relative to the script folder):
                      fs.read(p)  fs.write(p, s)  fs.append(p, s)  fs.list([dir])
                      fs.exists(p)  fs.isDir(p)  fs.mkdir(p)  fs.delete(p)
                      fs.move(a, b)  fs.copy(a, b)  fs.size(p)

                    sys: sys.time([pattern])  sys.millis()  sys.clock()
                      sys.gameTime()  sys.dayTime()  sys.notify(title, text)
                      sys.open(path)  sys.username()  sys.pcName()
                      sys.online()  sys.signal()  sys.energy()  sys.exit()

                    sound.play("minecraft:block.note_block.pling"[, volume[, pitch]])

                    http (needs a powered Wi-Fi Router in range):
                      http.get(url, function(body, status) ... end)
                      http.post(url, body, function(body, status) ... end)
                      on error body is nil and status is the error message

                    redstone (sides: front, back, left, right, top, bottom):
                      redstone.getInput(side) -> 0..15
                      redstone.setOutput(side, level or true/false)
                      redstone.getOutput(side)   redstone.sides()

                    require("name") loads name.lua from the script folder or /Apps/lib.
                    A callback that runs for too long stops the app.
                    """},

            {"/Apps/Clock.lua",
                    """
                    app.setTitle("Clock")
                    app.setSize(150, 150)

                    function onDraw()
                      local w, h = gfx.width(), gfx.height()
                      local cx, cy = math.floor(w / 2), math.floor(h / 2)
                      local r = math.floor(math.min(w, h) / 2) - 8
                      gfx.clear(app.dark() and 0x14171D or 0xF4F6F9)
                      gfx.circle(cx, cy, r + 3, app.accent())
                      gfx.circle(cx, cy, r, app.dark() and 0x1E232C or 0xFFFFFF)
                      for i = 0, 11 do
                        local a = i * math.pi / 6
                        gfx.line(cx + math.floor(math.sin(a) * (r - 6)), cy - math.floor(math.cos(a) * (r - 6)),
                                 cx + math.floor(math.sin(a) * (r - 2)), cy - math.floor(math.cos(a) * (r - 2)), 0x8A93A0)
                      end
                      local t = sys.time("HH:mm:ss")
                      local hh, mm, ss = tonumber(t:sub(1, 2)), tonumber(t:sub(4, 5)), tonumber(t:sub(7, 8))
                      local function hand(v, len, color)
                        local a = v * 2 * math.pi
                        gfx.line(cx, cy, cx + math.floor(math.sin(a) * len), cy - math.floor(math.cos(a) * len), color)
                      end
                      hand((hh % 12 + mm / 60) / 12, math.floor(r * 0.5), app.dark() and 0xFFFFFF or 0x1C2028)
                      hand((mm + ss / 60) / 60, math.floor(r * 0.75), app.dark() and 0xFFFFFF or 0x1C2028)
                      hand(ss / 60, math.floor(r * 0.85), 0xE0443C)
                      gfx.circle(cx, cy, 2, 0xE0443C)
                    end
                    """},

            {"/Apps/Paint.lua",
                    """
                    app.setTitle("Paint")
                    app.setSize(260, 180)

                    local colors = {0x000000, 0xFFFFFF, 0xE0443C, 0xFF8A2A, 0xF0C020, 0x5AE08A, 0x3A8AFF, 0xB04AFF}
                    local color = 0x000000
                    local size = 2
                    local pixels = {}
                    local last
                    local width = 260

                    function onDraw()
                      gfx.clear(0xFFFFFF)
                      for key, c in pairs(pixels) do
                        local x, y = key % 1000, math.floor(key / 1000)
                        gfx.rect(x, y, size, size, c)
                      end
                      width = gfx.width()
                      gfx.rect(0, 0, gfx.width(), 16, 0xDDE2E9)
                      for i, c in ipairs(colors) do
                        gfx.rect(4 + (i - 1) * 14, 3, 11, 11, c)
                        if c == color then gfx.frame(3 + (i - 1) * 14, 2, 13, 13, 0x3FB6C8) end
                      end
                      gfx.text("Clear", gfx.width() - 64, 4, 0x1C2028)
                      gfx.text("Save", gfx.width() - 28, 4, 0x1C2028)
                    end

                    local function paint(x, y)
                      if y < 16 then return end
                      if last then
                        local steps = math.max(math.abs(x - last[1]), math.abs(y - last[2]))
                        for s = 0, steps do
                          local px = math.floor(last[1] + (x - last[1]) * s / math.max(1, steps))
                          local py = math.floor(last[2] + (y - last[2]) * s / math.max(1, steps))
                          pixels[py * 1000 + px] = color
                        end
                      else
                        pixels[y * 1000 + x] = color
                      end
                      last = {x, y}
                    end

                    function onMouse(x, y, button)
                      if y < 16 then
                        for i, c in ipairs(colors) do
                          if x >= 4 + (i - 1) * 14 and x < 15 + (i - 1) * 14 then color = c end
                        end
                        if x >= width - 64 and x < width - 32 then onKey(0, "c") end
                        if x >= width - 28 then onKey(0, "s") end
                        return
                      end
                      last = nil
                      paint(x, y)
                    end

                    function onDrag(x, y) paint(x, y) end
                    function onMouseUp() last = nil end

                    function onKey(code, name)
                      if name == "c" then pixels = {} end
                      if name == "s" then
                        local out = {}
                        for key, c in pairs(pixels) do out[#out + 1] = key .. "=" .. c end
                        fs.write("/Pictures/drawing.pix", table.concat(out, "\\n"))
                        sys.notify("Paint", "Saved to /Pictures/drawing.pix")
                      end
                    end
                    """},

            {"/Apps/Snake.lua",
                    """
                    app.setTitle("Snake")
                    app.setSize(200, 160)

                    local cell = 8
                    local snake, dir, food, score, timer, over

                    local function reset()
                      snake = {{5, 5}, {4, 5}, {3, 5}}
                      dir = {1, 0}
                      food = {10, 8}
                      score, timer, over = 0, 0, false
                    end
                    reset()

                    function onUpdate(dt)
                      if over then return end
                      timer = timer + dt
                      if timer < 0.12 then return end
                      timer = 0
                      local head = {snake[1][1] + dir[1], snake[1][2] + dir[2]}
                      if head[1] < 0 or head[2] < 0 or head[1] >= 25 or head[2] >= 20 then
                        over = true
                        sound.play("minecraft:entity.villager.no")
                        return
                      end
                      for _, s in ipairs(snake) do
                        if s[1] == head[1] and s[2] == head[2] then over = true return end
                      end
                      table.insert(snake, 1, head)
                      if head[1] == food[1] and head[2] == food[2] then
                        score = score + 1
                        food = {math.random(0, 24), math.random(0, 19)}
                        sound.play("minecraft:entity.experience_orb.pickup", 0.6, 1.2)
                      else
                        table.remove(snake)
                      end
                    end

                    function onDraw()
                      gfx.clear(0x0E1116)
                      gfx.rect(food[1] * cell, food[2] * cell, cell - 1, cell - 1, 0xE0443C)
                      for i, s in ipairs(snake) do
                        gfx.rect(s[1] * cell, s[2] * cell, cell - 1, cell - 1, i == 1 and 0x7FFF9A or 0x3AB870)
                      end
                      gfx.text("Score: " .. score, 2, 2, 0xFFFFFF, true)
                      if over then
                        gfx.text("Game over - press R", 40, 70, 0xFFD84A, true)
                      end
                    end

                    function onKey(code, name)
                      if name == "up" and dir[2] == 0 then dir = {0, -1}
                      elseif name == "down" and dir[2] == 0 then dir = {0, 1}
                      elseif name == "left" and dir[1] == 0 then dir = {-1, 0}
                      elseif name == "right" and dir[1] == 0 then dir = {1, 0}
                      elseif name == "r" then reset() end
                    end
                    """},

            {"/Apps/Redstone.lua",
                    """
                    app.setTitle("Redstone Control")
                    app.setSize(200, 130)

                    local sides = redstone.sides()

                    function onDraw()
                      gfx.clear(0x1A1D24)
                      gfx.text("Side", 8, 6, 0x8C96A6)
                      gfx.text("In", 70, 6, 0x8C96A6)
                      gfx.text("Out (click)", 110, 6, 0x8C96A6)
                      for i, side in ipairs(sides) do
                        local y = 6 + i * 17
                        gfx.text(side, 8, y, 0xFFFFFF)
                        local input = redstone.getInput(side)
                        gfx.rect(70, y, 30, 9, 0x30343C)
                        gfx.rect(70, y, input * 2, 9, 0xE0443C)
                        local on = redstone.getOutput(side) > 0
                        gfx.round(110, y - 1, 40, 11, on and 0xE0443C or 0x3A4150)
                        gfx.text(on and "ON" or "OFF", 122, y, 0xFFFFFF)
                      end
                    end

                    function onMouse(x, y)
                      for i, side in ipairs(sides) do
                        local sy = 6 + i * 17
                        if x >= 110 and x < 150 and y >= sy - 1 and y < sy + 10 then
                          redstone.setOutput(side, redstone.getOutput(side) == 0)
                          sound.play("minecraft:block.lever.click", 0.5, 1)
                        end
                      end
                    end
                    """},

            {"/Apps/Weather.lua",
                    """
                    app.setTitle("Weather")
                    app.setSize(220, 90)

                    local text = "Loading..."

                    local function refresh()
                      text = "Loading..."
                      http.get("https://wttr.in/?format=3", function(body, status)
                        if body then text = body:gsub("\\n", "") else text = "Error: " .. tostring(status) end
                      end)
                    end

                    function onStart() refresh() end

                    function onDraw()
                      gfx.gradient(0, 0, gfx.width(), gfx.height(), 0x2A5298, 0x1E3C72)
                      gfx.text("Weather", 8, 8, 0xFFFFFF, true)
                      gfx.text(text, 8, 30, 0xE8F4FF, true)
                      gfx.text("Click to refresh", 8, gfx.height() - 14, 0x9AB0D0)
                    end

                    function onMouse() refresh() end
                    """},
    };

    /**
     * The private constructor means the class is never instantiated; it only carries the static
     * table.
     */
    private DefaultFiles() {
    }
}
