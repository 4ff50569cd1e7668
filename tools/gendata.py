#!/usr/bin/env python3
"""Writes the game's data files and flat placeholder images into src/main/resources.

Run from the repository root:  python3 tools/gendata.py
The formats are the ones the loaders read: TileMap (bin/map.bin), MapLoader (bin/flyer.bin),
GameTables (bin/tables.bin), AnimLoader (bin/anims.bin, bin/uires.bin), Hud.loadLayout (bin/uiform.bin),
QuestData.readQuests (bin/quest.bin) and ItemDefinition.loadAll (bin/items.bin).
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


# tiles as the map file stores them (TileMap.remapTiles turns them into the runtime values)
SKY, GROUND, PLATFORM, SPIKE, SLOPE_UP, SLOPE_DOWN = 0, 12, 14, 13, 19, 10
TILE_FRAME = {SKY: 0, GROUND: 1, PLATFORM: 3, SPIKE: 4, SLOPE_UP: 5, SLOPE_DOWN: 6}
WALL_FRAME = 2


def map0():
    """9 x 2 screens; play happens in screens 0..5 of the lower row, the cells that Board.levelData[0] draws."""
    cols, rows = 135, 40
    t = [[GROUND] * cols for _ in range(rows)]
    for r in range(20, 36):
        for c in range(1, 90):
            t[r][c] = SKY
    for c in range(10, 17):
        t[31][c] = PLATFORM          # one-way platform: jump up through it, drop down with down
    for c in range(20, 26):
        t[32][c] = GROUND            # a low ceiling: a jump under it bumps
    for r in range(33, 36):
        t[r][30] = GROUND            # a wall low enough to jump over, the way from screen 1 to 2
    t[35][40] = SLOPE_UP             # a step up and down by slopes
    for c in range(41, 49):
        t[35][c] = GROUND
    t[35][49] = SLOPE_DOWN
    for c in range(60, 64):
        t[36][c] = SPIKE
    for k, r in enumerate(range(33, 23, -3)):   # platforms climbed up to the ceiling
        for c in (range(70, 74) if k % 2 == 0 else range(79, 83)):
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
# frame events BattleScreen.applyFrameEffect turns into screen effects: the awakening shakes, the energy skill flashes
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
    (2, [record(0, 8, 3, 40, 575, 16, 40, HERO_PARAMS), record(1, 0, 0, 8, 8, 12, 12),
         record(3, 8, 0, 120, 575, 24, 24, event=0), record(4, 8, 29, 1400, 575, 16, 64, event=1)],
     [[(5, -1, 0, 0)], [(6, 1, 776, 264)]]),
    (8, [record(0, 8, 3, 776, 264, 16, 40, HERO_PARAMS), record(1, 0, 0, 8, 8, 12, 12),
         record(4, 8, 29, 40, 271, 16, 64, event=0), record(2, 0, 29, 8, 8, 8, 8),
         record(5, 8, 0, 1000, 271, 24, 24), record(4, 8, 29, 900, 271, 16, 64, event=1)],
     [[(6, 0, 1360, 575)], [(4, 3, 0, 0), (0, -1, 22, 1)]]),   # the scene; then the other hero may be called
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
    out += shorts(3 + len(ENEMY_SETS))  # animation sets in anims.bin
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
    """Hud.loadLayout: no labels, then the forms ShopMenu draws its pages with, each a group of elements of 18 shorts:
    [2] value (a row is shown when >= 0), [3] level (the uires.bin frame of the cursor on it), [9..12] x, y, w, h in
    Hud's space (the screen less Hud.cameraX/Y: x - 32, y - 56), [14] type (1 a text that scrolls up, 2 a label),
    [15] option (element 0: the window's open animation, 2 both ways), [16] image (the selector's frame, -1 none).
    Every form: 0 the window, 1 title, 9 tab line, 10 position, 11 detail, 12 message, 13/14 soft keys, 16.. rows.
    Form 0 is the main list, whose rows 2..8 turn with the cursor around row 5; 1..6 the pages (5 none: the seals
    use 7, three rows that scroll, whose rows 19.. only give the cursor's frame); 8..10 the panels over play."""
    def el(x, y, w, h, kind=2, value=0, option=0, image=-1):
        return [0, 0, value, 0, 0, 0, 0, 0, 0, x - 32, y - 56, w, h, 0, kind, option, image, 0]

    def form(window, title, detail, soft, rows=(24, 60, 192, 7, 7), tab_image=-1, wheel=False):
        """rows: x, y, width, count and how many of them show (the others only give the cursor's frame)"""
        x, y, w, count, shown = rows
        out = [el(*window, option=2), el(*title)]
        out += [el(24, 52 + 24 * k, 192, 18) for k in range(7)] if wheel else [el(0, 0, 0, 0, value=-1)] * 7
        out += [el(24, 38, 192, 18, image=tab_image), el(24, 38, 192, 18), el(*detail, kind=1),
                el(20, 270, 200, 18), el(*soft), el(124, 290, 100, 16), el(0, 0, 0, 0, value=-1)]
        return out + [el(x, y + 20 * min(i, shown - 1), w, 18, value=0 if i < shown else -1) for i in range(count)]

    page, title, soft, detail = (12, 12, 216, 296), (12, 16, 216, 18), (16, 290, 100, 16), (24, 204, 192, 62)
    panel = ((20, 70, 200, 180), (20, 76, 200, 18), (32, 100, 176, 120), (28, 228, 184, 16))
    forms = [form(page, title, (24, 226, 192, 40), soft, (24, 60, 192, 0, 0), wheel=True),
             form(page, title, detail, soft, tab_image=1), form(page, title, detail, soft),
             form(page, title, detail, soft, tab_image=1), form(page, title, detail, soft, tab_image=1), [],
             form(page, title, detail, soft), form(page, title, (24, 124, 192, 142), soft, (24, 60, 192, 6, 3)),
             form(*panel, rows=(32, 100, 176, 0, 0)), form(*panel, rows=(32, 100, 176, 5, 5)),
             form(*panel, rows=(32, 100, 176, 2, 2))]
    out = shorts(0) + shorts(len(forms))
    for elements in forms:
        out += shorts(len(elements)) + b"".join(shorts(*e) for e in elements)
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


# ---- enemies (maps 2..) ----
# Maps 2..7 hold one actor of every Monster and FighterAi behaviour: map 2 the objects, drops and platforms,
# map 3 the fighters, maps 4..7 one boss each. Their animation sets follow the three that main() writes.
FIRST_SET = FIRST_LAYER = 3
BOX = {"enemy": (24, 32), "boss": (48, 48), "object": (24, 24), "coin": (12, 12), "item": (16, 16),
       "platform": (48, 12), "shot": (12, 12), "orb": (10, 10), "chest": (16, 20)}
LAYER_COLORS = {"enemy": [(170, 60, 170), (240, 120, 40), (250, 250, 250)],
                "boss": [(120, 20, 20), (240, 90, 20), (250, 250, 250)],
                "object": [(140, 100, 60), (220, 200, 60), (90, 70, 50)],
                "coin": [(230, 200, 40), (250, 220, 90), (255, 240, 160)],
                "item": [(40 + 15 * i, 200 - 10 * i, 90 + 10 * i) for i in range(14)],
                "platform": [(100, 100, 160), (140, 140, 200)],
                "shot": [(250, 60, 60), (250, 160, 60)],
                "orb": [(90, 230, 250), (200, 250, 255)],
                "chest": [(150, 90, 30), (230, 190, 60), (110, 70, 30)]}
LAYER_NAMES = list(LAYER_COLORS)
ENEMY_LAYERS = [strip(LAYER_COLORS[n], *BOX[n]) for n in LAYER_NAMES]


def eset(name, count, spec):
    """count animations drawn from layer name; spec: anim -> dict(n frames, d duration, img image, hit: attack box and
    key on the last frame, key: a key frame without attack box, ev: event of the key frame, mv: motion, seq: frame f
    shows image img + f, up: body and image raised by that many pixels)"""
    layer_index = FIRST_LAYER + LAYER_NAMES.index(name)
    w, h = BOX[name]
    out = shorts(count)
    for a in range(count):
        s = spec.get(a, {})
        n, up = s.get("n", 2), s.get("up", 0)
        body = (-w // 2, -h - up, w // 2, -up)
        out += shorts(n)
        for f in range(n):
            hit = s.get("hit") and f == n - 1
            key = hit or s.get("key") == f
            img = 1 if hit and name in ("enemy", "boss") else s.get("img", 0) + (f if s.get("seq") else 0)
            out += frame([(0, layer_index, img, -w // 2, -h - up)], s.get("d", 3), body,
                         attack=(-w // 2, -h, w // 2 + 20, 0) if hit else (0, 0, 0, 0),
                         motion=s.get("mv", (0, 0, 0, 0)), key=1 if key else 0, event=s.get("ev", 0) if key else 0)
    return out


HURT = {"img": 2, "d": 2}
WALKER = {0: HURT, 1: dict(HURT, hit=True), 2: {"hit": True}, 6: {"hit": True, "mv": (1, 0, 0, 0), "d": 4},
          8: {"n": 3, "hit": True}, 21: {"n": 3, "d": 4, "img": 2, "key": 1}, 24: {"d": 4}, 25: {"d": 4}}
BOSS = {0: {"d": 4}, 1: HURT, 3: {"n": 3, "hit": True}, 4: {"n": 3, "d": 5, "img": 2}, 6: {"n": 3, "hit": True},
        7: {"n": 3, "d": 5, "img": 2}, 8: {"n": 3, "hit": True}, 9: {"n": 3, "hit": True}, 10: {"n": 4, "d": 15},
        21: {"n": 3, "d": 5, "img": 2}}
SHOT_AT = {"orbit": 7, "circle": 8, "flat": 6}     # header data indices of the shot templates (see header())
SETS = {
    "walker": eset("enemy", 26, WALKER),
    "shooter": eset("enemy", 26, {**WALKER, 1: dict(HURT, hit=True, ev=SHOT_AT["circle"]),
                                  8: {"n": 3, "hit": True, "ev": SHOT_AT["flat"]}}),
    "bomber": eset("enemy", 26, {**WALKER, 1: dict(HURT, hit=True, ev=SHOT_AT["orbit"])}),
    "boss": eset("boss", 26, BOSS),
    "object": eset("object", 14, {0: {"d": 6, "key": 1, "ev": SHOT_AT["flat"]}, 1: {"img": 1, "d": 4},
                                  2: {"img": 2, "d": 6}, 3: {"img": 1, "d": 4}, 4: {"img": 2}}),
    "coin": eset("coin", 3, {1: {"img": 1}, 2: {"img": 2}}),
    "item": eset("item", 14, {0: {"n": 14, "d": 30000, "seq": True}, 13: {"img": 13, "d": 4}}),
    "platform": eset("platform", 3, {1: {"img": 1, "d": 4}}),
    "shot": eset("shot", 4, {0: {"d": 20, "hit": True}, 1: {"img": 1, "d": 3},
                             2: {"d": 20, "hit": True, "mv": (0, 3, 0, 0)}, 3: {"d": 20, "hit": True}}),
    "orb": eset("orb", 2, {0: {"d": 4}, 1: {"img": 1, "d": 4}}),
    "flyer": eset("object", 2, {1: {"d": 8, "img": 1, "mv": (2, -3, 0, 0)}}),
    # the chest is narrow enough that the hero, held at its side, stands within its 20 pixels
    "chest": eset("chest", 3, {1: {"img": 1, "d": 4}, 2: {"img": 2}}),
    "rock": eset("object", 5, {1: {"img": 1, "hit": True}, 2: {"img": 1, "hit": True, "mv": (0, -6, 0, 1)},
                               3: {"n": 3, "img": 2, "hit": True}, 4: {"img": 2}}),
}
# Monster.stateSeek counts an orb of animation set 19 as the weapon's experience and any other as the hero's: the
# weapon's orb takes index 19, after copies of the orb set that fill the indices between
while FIRST_SET + len(SETS) < 19:
    SETS["orb%d" % (FIRST_SET + len(SETS))] = SETS["orb"]
SETS["weapon orb"] = eset("orb", 2, {0: {"img": 1, "d": 4}, 1: {"d": 4}})
# the diver's dive (FighterAi.updateDiveAttack) slows from 8 steps of its pace: over 16 ticks it swoops down past the
# hero and comes back up to rest at his height, where he can strike it
SETS["diver"] = eset("boss", 26, {**BOSS, 8: {"n": 4, "d": 4, "hit": True}})
# the hands (FighterAi.updateHand) rest over the hero's head; called, a hand lights up where it will come down (4, a
# small hand 0) and then strikes on the floor (6, 2) for a second, where the hero can strike it back
SETS["hand"] = eset("enemy", 26, {**WALKER, 0: {"n": 3, "d": 6, "img": 2, "up": 56}, 2: {"n": 3, "d": 6, "hit": True},
                                  4: {"n": 3, "d": 5, "img": 2, "up": 56}, 6: {"n": 3, "d": 6, "hit": True},
                                  8: {"n": 3, "up": 56}})
SET_NAMES = list(SETS)
ENEMY_SETS = [SETS[n] for n in SET_NAMES]


def set_of(name):
    return FIRST_SET + SET_NAMES.index(name)


# class name -> (aiId, flags, animation set, moveSpeed);
# flags 1 hit by the hero, 8 tile physics, 0x20 ridden, 0x80 FighterAi
ENEMY_CLASSES = [
    ("pot", (9, 0x20, "object", 0)), ("coin", (8, 8, "coin", 0)), ("item", (7, 8, "item", 0)),
    ("shot", (4, 0, "shot", 1024)), ("camera", (3, 0, None, 0)), ("lift", (213, 0x20, "platform", 0)),
    ("ferry", (500, 0x20, "platform", 0)), ("elevator", (501, 0x20, "platform", 0)), ("switch", (508, 0, "object", 0)),
    ("barrier", (509, 0, "object", 0)), ("orbit", (126, 0, "shot", 0)), ("circle", (121, 0, "shot", 0)),
    ("orb", (211, 0, "orb", 0)), ("weapon orb", (211, 0, "weapon orb", 0)), ("swing", (214, 0x20, "platform", 0)),
    ("bell", (503, 0, "object", 0)),
    ("leaf", (204, 0, "flyer", 0)), ("bridge", (504, 0x20, "platform", 0)), ("spring", (505, 0x20, "object", 0)),
    ("sign", (300, 0, "object", 0)), ("emitter", (108, 0, "object", 0)), ("chest", (107, 0x20, "chest", 0)),
    ("rock", (202, 8, "rock", 0)), ("menu", (109, 0, "item", 0)),
    ("trap", (55, 0x80, "walker", 0)), ("ghost", (4, 0x80, "walker", 0)), ("barrage", (120, 0x81, "boss", 0)),
    ("brute", (100, 0x89, "walker", 0)), ("archer", (301, 0x89, "shooter", 0)), ("diver", (125, 0x81, "diver", 0)),
    ("hand", (106, 0x81, "hand", 0)), ("handboss", (105, 0x81, "boss", 0)), ("dasher", (101, 0x81, "walker", 0)),
    ("leech", (102, 0x81, "walker", 0)), ("bomb", (507, 0x89, "walker", 0)), ("hover", (506, 0x81, "shooter", 0)),
    ("bomber", (506, 0x81, "bomber", 0)), ("pillar", (402, 0x81, "walker", 0)), ("king", (401, 0x81, "boss", 0))]
# FighterAi.updateWalkToWaypoint drains hit points for class 27 and magic for any other
ENEMY_CLASSES.insert(27 - len(CLASSES), ("leech27", (102, 0x81, "walker", 0)))
CLS = {"hero": 0, "hitfx": 1, "save": 3, "door": 4}
for _name, (_ai, _flags, _set, _speed) in ENEMY_CLASSES:
    CLS[_name] = len(CLASSES)
    CLASSES.append((_ai, _flags, set_of(_set) if _set else 2, _speed))
assert CLS["leech27"] == 27 and CLASSES[CLS["weapon orb"]][2] == 19


def arena(rows, cols):
    """rows x cols screens; play happens in the lowest screen row, walled at both ends, with a closed pocket at its
    left end (x 16..63) where the templates rest; returns the map and its floor y"""
    tc, tr = cols * 15, rows * 20
    t = [[GROUND] * tc for _ in range(tr)]
    for r in range(tr - 19, tr - 3):
        for c in range(1, tc - 1):
            t[r][c] = SKY if c != 4 else GROUND
    return (tc, tr, t, False), (tr - 3) * 16 - 1


def entry(name, cls, x, y, params=(), flags=8, anim=0, size=(24, 24), event=-1):
    return (name, cls, flags, anim, x, y, size, params, event)


def header(hero_x, floor, near=None):
    """records 0..9 of every enemy map: the hero, the hit effect and the templates that actors spawn by link;
    templates are not activated with the level, only when linked, and rest in the pocket, but the two shots that
    leave when out of view even as templates lie near their shooters in the ceiling (near: x, flags); a fallen
    fighter leaves the hero's orb (hero link 1) and the weapon's (link 5)"""
    def tpl(name, cls, anim=0, size=(12, 12)):
        x, flags = near[name] if near and name in near else (40, 2)
        return entry(name, cls, x, floor if x == 40 else floor - 450, flags=flags, anim=anim, size=size)
    return [entry("hero", "hero", hero_x, floor, (1, "orb", 0, 10, 3, "weapon orb"), anim=3, size=(16, 40)),
            entry("hitfx", "hitfx", 40, floor, flags=0, size=(12, 12)),
            tpl("coin", "coin"), tpl("item", "item", size=(16, 16)), tpl("orb", "orb", size=(10, 10)),
            tpl("rain", "shot", 2), tpl("flat", "shot", 3), tpl("orbit", "orbit", 1), tpl("circle", "circle"),
            tpl("flash", "hitfx", 2), tpl("weapon orb", "weapon orb", size=(10, 10))]


def level(entries):
    """records with their links given by name"""
    index = {e[0]: i for i, e in enumerate(entries)}
    assert [index[n] for n in SHOT_AT] == list(SHOT_AT.values())
    recs = []
    for name, cls, flags, anim, x, y, (w, h), params, event in entries:
        params = tuple(index[p] if isinstance(p, str) else p for p in params)
        recs.append(record(CLS[cls], flags, anim, x, y, w, h, params + (0,) * (22 - len(params)), event))
    return recs


def door(x, floor, event):
    return entry("door", "door", x, floor, flags=8, anim=29, size=(16, 64), event=event)


def save_point(x, floor, event):
    return entry("save", "save", x, floor, flags=8, size=(24, 24), event=event)


def camera(name, x, floor, screens):
    """a camera lock over screens (first column, row, columns, rows), placed in its first screen"""
    return entry(name, "camera", x, floor, screens, anim=29, size=(16, 16))


def pot(name, x, floor, kind, item_id, coins=5):
    """a pot that breaks into coins and an item (kind 0 gear, 1 bag item)"""
    return entry(name, "pot", x, floor, (0, coins, 1, kind, item_id, 0, 0, "coin", "item", "flash"))


def potion(x, floor):
    return entry("potion", "item", x, floor, (1, 0), size=(16, 16))


def fighter(name, cls, x, floor, level, patrol=60, reach=24):
    """a brute or an archer of the third stat curve at its level: 50 hit points, attack 15 and defence 5 at level 0;
    it strikes (the archer shoots) at the hero within reach, drops a coin, and its two orbs give one point of experience
    each (Monster.expOrbValue) below level 10"""
    return entry(name, cls, x, floor, (patrol, reach if cls == "brute" else 70, 0, 0, 1, "coin", 0, 0, level, 2,
                                       100, 0, 0, "flash", 2))


ENTRY = 200     # where the hero enters a boss map, a screen from its wall, so that the diver does not leave the map
# the diver's dive (FighterAi.updateDiveAttack) reaches 80..100 pixels below the hero's feet, and struck on the way it
# may rest and fall up to 44 below them: its floor is a one-way platform over a pit of this depth, where its coins land
# in the open, the hero dropping down for them and jumping back up
PIT = 64


def boss_level(boss, floor, rows, cols, extra=(), open_way=False):
    """a boss arena of cols screens: a camera lock on its first three screens that holds the hero there while the boss
    freezes the level, and one on the rest with the door on; an open way (one lock on all screens) lets him walk past;
    the boss, what it calls, and record 16, the flash that the bosses spawn by the fixed link 16 when they fall; a save
    point at the entry"""
    lead = header(ENTRY, floor) + [camera("camera", 120, floor, (0, rows - 1, cols if open_way else 3, 1))]
    lead += [boss] + list(extra)
    lead += [entry("pad%d" % i, "hitfx", 40, floor, flags=2, size=(12, 12)) for i in range(16 - len(lead))]
    way_on = [] if open_way else [camera("camera2", 3 * 240 + 120, floor, (3, rows - 1, cols - 3, 1))]
    return lead + [entry("flash16", "hitfx", 40, floor, flags=2, anim=2, size=(12, 12))] + way_on + [
        save_point(ENTRY + 50, floor, 1), door(cols * 240 - 40, floor, 0)]


def enemy_levels():
    """maps 2..7: the objects with the first fighters, the fighters, then the four bosses; each map's far end leads on
    and the last back to the town; the gear the menu needs lies in pots on the way (the armour on map 2, the spare
    weapon and two gems on map 3), the bosses leave coins and an item, the last the town scroll; the way past the
    barrage (beaten from the spot just left of its charge) and past the boss of the hands (whose own attack kills a hero
    of the level the way gives, see README) stays open"""
    maps, levels = [], []
    saves = [(5, -1, 0, 0)]
    m, floor = arena(3, 17)                     # map 2: objects, drops, platforms, switches and the menu actor
    maps.append(m)
    levels.append((0, level(header(100, floor) + [
        camera("camera", 120, floor, (0, 2, 12, 1)), camera("camera2", 3000, floor, (12, 2, 5, 1)),
        # soon after the town, the armour, a save point and three weak brutes (two more by the door); the pot with the
        # key comes after them in the records, so that the first pot of the active list (the newest) is that one
        pot("armour", 520, floor, 0, 8), save_point(620, floor, 1), fighter("brute1", "brute", 750, floor, 0),
        fighter("brute2", "brute", 950, floor, 0), fighter("brute3", "brute", 1150, floor, 0),
        # -, coin value, item?, item kind and id, -, -, coin, item and flash links
        pot("pot", 220, floor, 1, 7),
        entry("potion", "item", 330, floor, (1, 1), size=(16, 16)),
        entry("chest", "chest", 450, floor, (0,), size=(16, 20)),
        # the spring throws the hero up and on, so that he does not land on it again
        entry("spring", "spring", 1340, floor, (4, 14), size=(24, 12)),
        entry("ferry", "ferry", 1540, floor - 50, (10, 4, 1, 1), size=(48, 12)),
        entry("elevator", "elevator", 1800, floor - 10, (10, 4, 1), size=(48, 12)),
        entry("lift", "lift", 1980, floor - 40, (1, 60, 0, 0, 0), size=(48, 12)),
        entry("swing", "swing", 2140, floor - 50, (2, 96, 3, 0, 1, 20), size=(48, 12)),
        entry("switch", "switch", 2420, floor, ("barrier",)),
        entry("barrier", "barrier", 2500, floor, (5,), size=(24, 48)),
        entry("bell", "bell", 2620, floor, ("bridge", 0, 0, 0, 1)),
        entry("bridge", "bridge", 2700, floor - 40, size=(48, 12)),
        entry("leaf", "leaf", 2820, floor, size=(80, 60)),
        entry("rock", "rock", 3120, floor, (6,)),
        entry("sign", "sign", 3280, floor, (3,)),
        entry("menu", "menu", 3420, floor, size=(32, 40)),
        entry("emitter", "emitter", 3570, floor, (30,)),
        fighter("brute4", "brute", 3800, floor, 1), fighter("brute5", "brute", 3950, floor, 1),
        door(17 * 240 - 40, floor, 0)]), [[(6, 3, 100, floor)], saves]))
    m, floor = arena(3, 17)                     # map 3: the fighters
    maps.append(m)
    levels.append((0, level(header(100, floor, {"orbit": (1850, 2), "circle": (1500, 3)}) + [
        # a save point at the entry, two potions; past the leech seven more fighters (fourteen from the town on,
        # enough for the hero's and the weapon's second level), a save point, the spare weapon and two gems; they
        # come before the cast below in the records, so that the brute and the archer first in the active list are
        # the cast's
        save_point(140, floor, 1), potion(1200, floor), potion(2450, floor), fighter("brute3", "brute", 2500, floor, 1),
        fighter("archer2", "archer", 2700, floor, 0), fighter("brute4", "brute", 2900, floor, 1),
        fighter("archer3", "archer", 3100, floor, 1), fighter("brute5", "brute", 3300, floor, 2),
        fighter("brute6", "brute", 3500, floor, 2), fighter("archer4", "archer", 3620, floor, 1),
        save_point(3680, floor, 1),
        pot("weapon", 3750, floor, 0, 1), pot("attack gem", 3850, floor, 1, 14), pot("defence gem", 3950, floor, 1, 16),
        entry("trap", "trap", 300, floor, (5,)),
        entry("ghost", "ghost", 180, floor),
        # patrol, reach, -, -, coin?, coin link, boss entry, -, level, weapon kind, damage %, -, -, death flash, curve
        fighter("brute", "brute", 700, floor, 1, patrol=80), fighter("archer", "archer", 1000, floor, 0),
        entry("bomb", "bomb", 1300, floor, (120, 0, 0, 0, 0, 0, 0, 0, 10)),
        entry("hover", "hover", 1600, floor - 80, (8, "flash")),
        entry("bomber", "bomber", 1750, floor - 80, (8, "flash")),
        entry("dasher", "dasher", 1900, floor - 30, (200, 0, 0, 0, 0, 0, 0, 0, 6, 0, 0, 0, 0, "flash")),
        entry("leech", "leech27", 2200, floor - 120),
        door(17 * 240 - 40, floor, 0)]), [[(6, 4, ENTRY, floor)], saves]))
    m, floor = arena(3, 5)                      # map 4: the barrage boss
    maps.append(m)
    levels.append((0, level(boss_level(
        # its shot, item link, coins, item kind and id, -, coin link (hp, attack and defence are its code's)
        entry("barrage", "barrage", 480, floor, ("rain", "item", 500, 1, 9, 0, "coin"), size=(48, 48)), floor, 3, 5,
        open_way=True)), [[(6, 5, ENTRY, floor - PIT)], saves]))
    m, floor = arena(3, 5)                      # map 5: the diving boss, fought on a one-way floor over a pit
    floor -= PIT
    m[2][floor // 16 + 1][5:-1] = [PLATFORM] * (len(m[2][0]) - 6)
    maps.append(m)
    levels.append((0, level(boss_level(
        # coin and item links, coins, item kind and id, ..., hp, attack, defence
        entry("diver", "diver", 480, floor - 100, ("coin", "item", 400, 1, 12, 0, 0, 0, 0, 0, 0, 0, 0, 600, 10, 10),
              size=(48, 48)), floor, 3, 5)), [[(6, 6, ENTRY, arena(1, 5)[1])], saves]))
    m, floor = arena(1, 5)                      # map 6: the boss of the hands
    maps.append(m)
    levels.append((0, level(boss_level(
        # hands for its first and second move, the small hand, coin and item links, coins, item kind and id, hp, defence
        entry("handboss", "handboss", 400, floor, ("left", "left", "right", "right", "left", "right", "minion", "coin",
                                                   "item", 400, 1, 13, 0, 0, 0, 0, 0, 0, 0, 600, 0, 10),
              size=(48, 48)), floor, 1, 5, [
        entry("left", "hand", 300, floor, size=(24, 32)), entry("right", "hand", 500, floor, size=(24, 32)),
        entry("minion", "hand", 40, floor, flags=2, size=(24, 32))], open_way=True)), [[(6, 7, ENTRY, floor)], saves]))
    m, floor = arena(1, 5)                      # map 7: the boss of phases and its pillars
    maps.append(m)
    levels.append((0, level(boss_level(
        # hp, attack, defence, the pillar it calls, coin and item links, coins, item kind and id (the town scroll)
        entry("king", "king", 500, floor, (800, 20, 20, "pillar", "coin", "item", 500, 1, 51), size=(48, 48)),
        floor, 1, 5, [entry("pillar", "pillar", 40, floor, (6,), flags=2, size=(24, 32))])),
        [[(6, 1, 776, 264)], saves]))
    return maps, levels


_maps, _levels = enemy_levels()
MAPS += _maps
LEVELS += _levels
# map 1's far end leads to map 2
LEVELS[1][1].append(record(CLS["door"], 8, 29, 1880, 271, 16, 64, event=len(LEVELS[1][2])))
LEVELS[1][2].append([(6, 2, 100, arena(3, 17)[1])])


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
    write("bin/anims.bin", anim_file([hero, monster, spark] + ENEMY_LAYERS, [
        anim_set(65, 0, (16, 40), HERO_MOTION, HERO_ATTACKS, events=HERO_EVENTS),
        anim_set(30, 1, (24, 24)),
        anim_set(30, 2, (12, 12), frames=2, duration=2, empty=(29,))] + ENEMY_SETS))
    # uires.bin animation 0: frame 0 the cursor bar under a row, frame 1 the selector band under a tab line
    bars = strip([(110, 60, 25), (30, 50, 100)], 192, 16)
    write("bin/uires.bin", anim_file([bars], [shorts(1, 2) + b"".join(
        frame([(0, 0, i, -96, -9)], 30000, (-96, -9, 96, 7)) for i in range(2))]))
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
    # GameManager.borderImages: four corners, a side piece and a top piece of the window frame
    for i, (w, h) in enumerate([(12, 12)] * 4 + [(4, 24), (24, 4)]):
        write("img/border%d.png" % i, flat(w, h, (230, 190, 90) if i < 4 else (190, 150, 70)))
    # the strips MapRenderer.drawLayers cuts into frames: fire 240 x 80, sparkle 109 x 30, overlay 186 x 104
    write("img/fire.png", flat(720, 80, (230, 110, 30)))
    write("img/sparkle.png", flat(436, 30, (250, 250, 180)))
    write("img/overlay.png", flat(372, 104, (90, 60, 120)))


if __name__ == "__main__":
    main()
