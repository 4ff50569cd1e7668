#!/usr/bin/env python3
"""Writes the game's data files and flat placeholder images into src/main/resources.

Run from the repository root:  python3 tools/gendata.py
The formats are the ones the loaders read: MapLoader2 (bin/map.bin), MapLoader (bin/flyer.bin),
GameTables (bin/tables.bin), AnimLoader (bin/anims.bin, bin/uires.bin), Hud.loadLayout (bin/uiform.bin),
QuestData.readQuests (bin/quest.bin) and ItemInfo2.loadAll (bin/items.bin).
"""
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def png(width, height, pixel):
    """A PNG (RGBA) whose pixel(x, y) gives (r, g, b, a)."""
    rows = b"".join(b"\0" + b"".join(bytes(pixel(x, y)) for x in range(width)) for y in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def flat(width, height, rgb):
    return png(width, height, lambda x, y: rgb + (255,))


def strip(colors, w, h):
    """Frames of w x h stacked downwards, each a flat colour with a darker border."""
    def pixel(x, y):
        c = colors[y // h]
        edge = x == 0 or x == w - 1 or y % h == 0 or y % h == h - 1
        return tuple(v // 2 for v in c) + (255,) if edge else c + (255,)
    return png(w, h * len(colors), pixel), [(0, i * h, w, h) for i in range(len(colors))]


def shorts(*values):
    return struct.pack(">%dh" % len(values), *values)


def utf(text):
    data = text.encode("utf-8")
    return struct.pack(">H", len(data)) + data


def layer(image, regions):
    """Layer.read: frame count, frame rectangles, PNG length and bytes."""
    out = shorts(len(regions))
    for r in regions:
        out += shorts(*r)
    return out + struct.pack(">i", len(image)) + image


# tiles as the map file stores them (MapLoader2.remapTiles turns them into the runtime values)
SKY, GROUND, PLATFORM, SPIKE, SLOPE_UP, SLOPE_DOWN = 0, 12, 14, 13, 19, 10
TILE_FRAME = {SKY: 0, GROUND: 1, PLATFORM: 3, SPIKE: 4, SLOPE_UP: 5, SLOPE_DOWN: 6}
WALL_FRAME = 2


def map0():
    """9 x 2 screens; play happens in screens 2..7 of the lower row."""
    cols, rows = 135, 40
    t = [[GROUND] * cols for _ in range(rows)]
    for r in range(20, 36):
        for c in range(30, 120):
            t[r][c] = SKY
    for c in range(40, 47):
        t[31][c] = PLATFORM          # one-way platform: jump up through it, drop down with down
    for c in range(50, 56):
        t[32][c] = GROUND            # a low ceiling: a jump under it bumps
    for r in range(33, 36):
        t[r][60] = GROUND            # a wall low enough to jump over
    t[35][70] = SLOPE_UP             # a step up and down by slopes
    for c in range(71, 79):
        t[35][c] = GROUND
    t[35][79] = SLOPE_DOWN
    for c in range(90, 94):
        t[36][c] = SPIKE
    for r in range(2, 20):           # a shaft up into the upper screens, climbed by platforms
        for c in range(98, 116):
            t[r][c] = SKY
    for k, r in enumerate(range(33, 4, -3)):
        for c in (range(100, 104) if k % 2 == 0 else range(109, 113)):
            t[r][c] = PLATFORM
    return cols, rows, t


def map1():
    """8 x 1 screens of flat ground."""
    cols, rows = 120, 20
    t = [[GROUND] * cols for _ in range(rows)]
    for r in range(0, 17):
        for c in range(1, 119):
            t[r][c] = SKY
    return cols, rows, t


def map_block(cols, rows, tiles, parallax=False):
    """A parallax map draws its terrain in the decor layer over a far layer of sky."""
    terrain = [(TILE_FRAME.get(tiles[r][c], 0) if tiles[r][c] != GROUND or r < 1 or tiles[r - 1][c] == SKY
                else WALL_FRAME) for r in range(rows) for c in range(cols)]
    if parallax:
        base = bytes(len(terrain))
        decor = bytes(f if f else 255 for f in terrain)
    else:
        base = bytes(terrain)
        decor = b"\xff" * (cols * rows)
    flat_tiles = bytes(tiles[r][c] for r in range(rows) for c in range(cols))
    return shorts(cols, rows) + bytes([16, 16, 0, 0]) + base + decor + flat_tiles


def layer_block(frames):
    """one layer set: group 0 uses object 0; tile k draws (object 0, frame k)."""
    out = bytes([1]) + shorts(0) + shorts(1, 0)
    out += bytes([frames]) + b"".join(bytes([k, 0]) for k in range(frames))
    out += bytes([frames]) + b"".join(bytes([0, k]) for k in range(frames))
    return out


def offsets(blocks):
    out, total = [0], 0
    for b in blocks:
        total += len(b)
        out.append(total)
    return bytes([len(blocks)]) + struct.pack(">%di" % len(out), *out) + b"".join(blocks)


# the maps in order of their index: (cols, rows, tiles, parallax)
MAPS = [map0() + (True,), map1() + (False,)]


def map_file(tile_sheet):
    maps = [map_block(*m) for m in MAPS]
    out = bytes([0]) + struct.pack(">i", 0)
    out += offsets(maps)
    out += offsets([layer_block(7)])
    out += offsets([layer_block(7)])
    obj = layer(*tile_sheet)
    out += struct.pack(">ii", 0, len(obj)) + obj
    return out


# ---- animations ----
def frame(parts, duration, body, attack=(0, 0, 0, 0), motion=(0, 0, 0, 0), hit=0, link=-1, key=0, event=0):
    out = bytes([len(parts)])
    for p in parts:
        out += shorts(*p)
    return out + shorts(duration, *body, *attack, 0, 0, *motion, hit, link, 0, 0, key, event)


HERO_ATTACKS = set(range(18, 34)) | set(range(34, 42)) | set(range(42, 51)) | {2, 51, 52, 53, 59, 63, 64}
HERO_MOTION = {5: (3, 0, 0, 0), 8: (0, -11, 0, 1), 11: (3, -11, 0, 1), 9: (0, -9, 0, 1), 12: (3, -9, 0, 1),
               10: (0, 0, 0, 1), 13: (3, 0, 0, 1), 1: (-2, 0, 0, 1), 0: (-2, 0, 0, 0)}
HERO_MOTION.update({a: (5, 0, 0, 0) for a in range(34, 42)})
# frame events BattleScreen.playSound turns into screen effects: the awakening shakes, the energy skill flashes
HERO_EVENTS = {(59, 0): 8, (63, 0): 14, (63, 1): 15}


def anim_set(count, layer_index, size, motion=None, attacks=(), frames=2, duration=2, empty=(), events=None):
    """count animations of frames; those in empty draw nothing; events maps (anim, frame) to a frame event."""
    w, h = size
    body = (-w // 2, -h, w // 2, 0)
    out = shorts(count)
    for a in range(count):
        out += shorts(frames)
        for f in range(frames):
            if a in empty:
                out += frame([], duration, body)
                continue
            attacking = a in attacks and f == frames - 1
            image = 1 if attacking else 0
            out += frame([(0, layer_index, image, -w // 2, -h)], duration, body,
                         attack=(w // 2, -h + 4, w // 2 + 28, -4) if attacking else (0, 0, 0, 0),
                         motion=(motion or {}).get(a, (0, 0, 0, 0)), key=1 if attacking else 0,
                         event=(events or {}).get((a, f), 0))
    return out


def anim_file(layers, sets):
    out = shorts(len(layers)) + b"".join(layer(*l) for l in layers)
    out += shorts(len(sets))
    for s in sets:
        out += struct.pack(">i", len(s)) + s
    return out


# ---- tables ----
def record(cls, flags, anim, x, y, w, h, params=(), event=-1):
    fields = [cls, 0, flags, 0, 0, event, 0, anim, x, y, x - w // 2, y - h, x + w // 2, y, 0]
    fields += list(params) + [0] * (9 - len(params))
    return shorts(len(fields), *fields)


CLASSES = [(0, 0, 0, 0),        # 0 hero
           (1000, 0, 2, 100),   # 1 hit effect: plays once and leaves
           (2, 0, 2, 0),        # 2 scene director
           (0, 0, 1, 0),        # 3 save point
           (0, 0, 2, 0),        # 4 event area, drawn with the empty animation 29 of set 2
           (0, 0, 1, 0)]        # 5 townsman, who walks in the town's scene
HERO_PARAMS = (1, 0, 0, 10, 3)  # effect link, -, -, energy per star, awakening stars

# per map: flags (2/4 parallax, 8 hero swap), records, events ({kind, target, a, b} commands)
LEVELS = [
    (2, [record(0, 8, 3, 520, 575, 16, 40, HERO_PARAMS), record(1, 0, 0, 8, 8, 12, 12),
         record(3, 8, 0, 600, 575, 24, 24, event=0), record(4, 8, 29, 1880, 575, 16, 64, event=1)],
     [[(5, -1, 0, 0)], [(6, 1, 776, 264)]]),
    (8, [record(0, 8, 3, 776, 264, 16, 40, HERO_PARAMS), record(1, 0, 0, 8, 8, 12, 12),
         record(4, 8, 29, 40, 271, 16, 64, event=0), record(2, 0, 29, 8, 8, 8, 8),
         record(5, 8, 0, 1000, 271, 24, 24), record(4, 8, 29, 900, 271, 16, 64, event=1)],
     [[(6, 0, 1840, 575)], [(4, 3, 0, 0), (0, -1, 22, 1)]]),   # the scene; then the other hero may be called
]


# scenes: (map, director's data index, tracks of (data index, key frames (time, command, x, y, flags)));
# a key frame is 9 bytes: time (short), command (the animation, or the director's command), 0, x, y (shorts),
# flags (1 face left, 2 hide, 4 leave, 8 end)
SCENES = [
    (1, 3, [(3, [(0, 11, 8, 8, 0), (24, 9, 8, 8, 0), (26, 12, 8, 8, 8)]),                # letterbox, then open
            (4, [(0, 0, 1000, 271, 0), (12, 1, 1100, 271, 0), (20, 0, 1100, 271, 0),
                 (21, 0, 1100, 271, 8)])]),                                                 # the townsman walks
]


def tables():
    out = shorts(len(CLASSES)) + b"".join(shorts(*c) for c in CLASSES)
    out += shorts(2, 2, 2, 2, 2, 1)     # publicAnim0..3, defaultSprite, objectCount
    out += shorts(3)                    # animation sets in anims.bin
    out += shorts(len(LEVELS))
    for flags, recs, events in LEVELS:
        out += shorts(flags, len(recs)) + b"".join(recs) + shorts(len(events))
        for commands in events:
            out += shorts(len(commands)) + b"".join(shorts(*c) for c in commands)
    out += shorts(len(SCENES))
    for map_index, director, tracks in SCENES:
        out += shorts(map_index, director, len(tracks))
        for data_index, keys in tracks:
            data = b"".join(shorts(time) + bytes([cmd, 0]) + shorts(x, y) + bytes([flags]) for time, cmd, x, y, flags in keys)
            out += shorts(data_index) + shorts(len(data)) + data
    return out


def flyer():
    regions = [[(0, 0, 2160, 640)], [(0, 0, 1920, 320)]]
    out = shorts(len(regions))
    for level in regions:
        out += shorts(len(level)) + b"".join(shorts(*r) for r in level)
    for _ in range(2):                  # objects, spawns: none
        out += shorts(len(regions)) + shorts(0) * len(regions)
    out += shorts(len(regions)) + shorts(0) * len(regions)   # collision
    out += shorts(len(regions)) + shorts(0) * len(regions)   # triggers
    return out


def uiform():
    out = shorts(0)                     # no labels
    out += shorts(17)
    for group in range(17):
        out += shorts(20)
        for i in range(20):
            out += shorts(0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 20 + i * 20, 100, 18, 0, 0, 0, -1, 0)
    return out


def quests():
    # a group's id is the map whose mission it is; the mini-map scrolls its name
    groups = [(0, "T\u00ecm l\u1ed1i ra kh\u1ecfi hang", [1, 0, 0]), (1, "Thu\u1ed9c l\u00f2ng th\u1ecb tr\u1ea5n", [0, 0])]
    out = shorts(len(groups))
    for gid, name, tasks in groups:
        out += bytes([gid]) + utf(name) + utf("") + shorts(len(tasks)) + bytes(tasks)
    return out


def items():
    entries = [(0, 1, "Ti\u1ec3u Huy\u1ebft B\u00ecnh", "H\u1ed3i 50 sinh m\u1ea1ng", "/img/items.png", ""),
               (7, 1, "Ch\u00eca Kh\u00f3a \u00c1c Ma", "M\u1edf \u00c1c Ma C\u1eeda", "/img/items.png", "")]
    out = shorts(len(entries))
    for id_, kind, name, desc, icon, sound in entries:
        out += bytes([id_, kind]) + utf(name) + utf(desc) + utf(icon) + utf(sound)
        out += bytes([1]) + shorts(0) + bytes([0]) + shorts(50) + bytes([0, 0, 0])
    return out


def tune():
    """A short looped placeholder tune: 8 kHz, 8 bit mono PCM, four square-wave notes."""
    rate, samples = 8000, b""
    for freq in (262, 330, 392, 523):
        period = rate // freq
        samples += bytes((200 if (i % period) < period // 2 else 56) for i in range(rate // 4))
    fmt = struct.pack("<HHIIHH", 1, 1, rate, rate, 1, 8)
    return (b"RIFF" + struct.pack("<I", 36 + len(samples)) + b"WAVEfmt " + struct.pack("<I", 16) + fmt
            + b"data" + struct.pack("<I", len(samples)) + samples)


def write(name, data):
    path = os.path.join(ROOT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def main():
    tile_colors = [(40, 40, 90), (130, 80, 40), (110, 110, 110), (40, 160, 60), (220, 30, 30), (150, 100, 50), (150, 100, 50)]
    write("bin/map.bin", map_file(strip(tile_colors, 16, 16)))
    hero = strip([(60, 110, 230), (230, 60, 60)], 16, 40)
    monster = strip([(60, 170, 60), (200, 200, 40)], 24, 24)
    spark = strip([(255, 230, 80), (255, 255, 255)], 12, 12)
    write("bin/anims.bin", anim_file([hero, monster, spark], [
        anim_set(65, 0, (16, 40), HERO_MOTION, HERO_ATTACKS, events=HERO_EVENTS),
        anim_set(30, 1, (24, 24)),
        anim_set(30, 2, (12, 12), frames=2, duration=2, empty=(29,))]))
    cursor = strip([(255, 255, 0), (255, 160, 0), (255, 80, 0), (255, 255, 255)], 8, 8)
    write("bin/uires.bin", anim_file([cursor], [anim_set(1, 0, (8, 8), frames=4, duration=100)]))
    write("bin/tables.bin", tables())
    write("snd/title.wav", tune())
    write("bin/flyer.bin", flyer())
    write("bin/uiform.bin", uiform())
    write("bin/quest.bin", quests())
    write("bin/items.bin", items())
    for name, rgb in [("midlayer0", (30, 30, 70)), ("midlayer1", (40, 30, 60)), ("midlayer2", (30, 50, 40)),
                      ("midlayer3", (50, 40, 30)), ("midlayer4", (20, 20, 50)), ("midLay01", (200, 80, 20)),
                      ("border_mes", (200, 180, 120))]:
        write("img/%s.png" % name, flat(16 if name == "border_mes" else 240, 16 if name == "border_mes" else 80, rgb))
    # the strips MapRenderer.drawLayers cuts into frames: fire 240 x 80, sparkle 109 x 30, overlay 186 x 104
    write("img/fire.png", flat(720, 80, (230, 110, 30)))
    write("img/sparkle.png", flat(436, 30, (250, 250, 180)))
    write("img/overlay.png", flat(372, 104, (90, 60, 120)))


if __name__ == "__main__":
    main()
