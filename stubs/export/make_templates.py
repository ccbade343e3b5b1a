# Makes the three templates that ApkBuilder turns into an exported program's package, in place of
# the ones the product shipped: ExportEmptyApk (the package without manifest and resource table),
# ExportManifest (a binary AndroidManifest.xml) and ExportResources (a binary resources.arsc).
# ApkBuilder overwrites bytes at fixed offsets of the last two, so the strings and the number it
# patches are placed at exactly those offsets; the room before and after them is zeros, which the
# string pools' offset tables skip. Usage: make_templates.py BUILD_DIR (reads BUILD_DIR/native,
# writes BUILD_DIR/assets).
import io, os, platform, struct, sys, zipfile, zlib

# ApkBuilder's offsets (see its fields of the same names).
NAME_LENGTH, LABEL_LENGTH, VERSION_CODE = 0x4AE, 0x500, 0x125C
PACKAGE_NAME, MODE, LIST = 0x1918, 0x1A06, 0x1A0D
PACKAGE = "com.welveria.apkexport"
ICON = "res/drawable/icon.png"
ANDROID = "http://schemas.android.com/apk/res/android"


def chunk(kind, header, body):
    """A chunk: type, header size, total size, the rest of the header, then the body."""
    return struct.pack("<HHI", kind, 8 + len(header), 8 + len(header) + len(body)) + header + body


def encode(s, utf8):
    if utf8:
        b = s.encode("utf-8")
        # Lengths of 128 or more take two bytes with the top bit set.
        ln = lambda n: bytes([n]) if n < 0x80 else bytes([0x80 | n >> 8, n & 0xFF])
        return ln(len(s)) + ln(len(b)) + b + b"\0"
    return struct.pack("<H", len(s)) + s.encode("utf-16-le") + b"\0\0"


def pool(strings, utf8, base, at={}, end=None):
    """A string pool chunk starting at file offset base. at maps a string's index to the file
    offset of its data (after the lengths); end is the file offset where the chunk must end."""
    start = 28 + 4 * len(strings)
    data, offsets = b"", []
    for i, s in enumerate(strings):
        e = encode(s, utf8)
        if i in at:
            lead = len(e) - len(s.encode("utf-8" if utf8 else "utf-16-le")) - (1 if utf8 else 2)
            gap = at[i] - lead - (base + start + len(data))
            assert gap >= 0, "string %d does not fit before 0x%x" % (i, at[i])
            data += b"\0" * gap
        offsets.append(len(data))
        data += e
    size = (end - base) if end else (start + len(data) + 3) & ~3
    data += b"\0" * (size - start - len(data))
    header = struct.pack("<IIIII", len(strings), 0, 0x100 if utf8 else 0, start, 0)
    return chunk(0x0001, header, struct.pack("<%dI" % len(strings), *offsets) + data)


def manifest():
    # The first seven strings are attribute names, bound to the framework's ids by the resource map.
    ids = [0x01010001, 0x01010002, 0x01010003, 0x0101020C, 0x0101021B, 0x0101021C, 0x01010270]
    s = ["label", "icon", "name", "minSdkVersion", "versionCode", "versionName", "targetSdkVersion",
         "android", ANDROID, "package", "manifest", "uses-sdk", "application", "activity",
         "intent-filter", "action", "category", PACKAGE, "com.welveria.apkexport.TermActivity",
         "jackpal.androidterm.Term", "android.intent.action.MAIN", "android.intent.category.LAUNCHER",
         "Program", "1.0"]
    ix = {v: i for i, v in enumerate(s)}
    resmap = chunk(0x0180, b"", struct.pack("<%dI" % len(ids), *ids))
    # The manifest element comes right after the pool, the map and the namespace; its first
    # attribute's value (versionCode) must sit at VERSION_CODE.
    element = VERSION_CODE - 16 - 20 - 16
    strings = pool(s, False, 8, {ix["Program"]: NAME_LENGTH + 2, ix["1.0"]: LABEL_LENGTH + 2},
                   element - len(resmap) - 24)
    ns = struct.pack("<II", ix["android"], ix[ANDROID])

    def node(kind, body):
        # Line 1 and no comment for every node.
        return chunk(kind, struct.pack("<iI", 1, 0xFFFFFFFF), body)

    def attr(name, value):
        # value: an int (decimal), a reference ("@" + hex id) or a string.
        if isinstance(value, int):
            raw, kind, data = -1, 0x10, value
        elif value.startswith("@"):
            raw, kind, data = -1, 0x01, int(value[1:], 16)
        else:
            raw, kind, data = ix[value], 0x03, ix[value]
        return struct.pack("<iiiHBBI", ix[ANDROID] if name != "package" else -1, ix[name], raw, 8, 0, kind, data)

    def tag(name, attrs, children=b""):
        body = struct.pack("<iIHHHHHH", -1, ix[name], 20, 20, len(attrs), 0, 0, 0)
        return node(0x0102, body + b"".join(attr(*a) for a in attrs)) + children + node(0x0103, struct.pack("<iI", -1, ix[name]))

    launcher = tag("intent-filter", [], tag("action", [("name", "android.intent.action.MAIN")])
                   + tag("category", [("name", "android.intent.category.LAUNCHER")]))
    app = tag("application", [("label", "Program"), ("icon", "@7f010000")],
              tag("activity", [("name", "com.welveria.apkexport.TermActivity")], launcher)
              + tag("activity", [("name", "jackpal.androidterm.Term")]))
    root = tag("manifest", [("versionCode", 1), ("versionName", "1.0"), ("package", PACKAGE)],
               tag("uses-sdk", [("minSdkVersion", 14), ("targetSdkVersion", 23)]) + app)
    body = strings + resmap + node(0x0100, ns) + root + node(0x0101, ns)
    out = chunk(0x0003, b"", body)
    assert out[VERSION_CODE:VERSION_CODE + 4] == struct.pack("<I", 1)
    return out


def resources():
    # Values: the icon's file, the package name, the mode digits and the linked libraries' list,
    # which ApkBuilder overwrites with "name,name," and no length, so it is kept as spaces.
    values = [ICON, PACKAGE, "00", " " * 1024]
    strings = pool(values, True, 12, {1: PACKAGE_NAME + 1, 2: MODE, 3: LIST})
    types, keys = ["drawable", "string"], ["icon", "package_name", "mode", "libs"]
    typed = [(1, [(0, 0)]), (2, [(1, 1), (2, 2), (3, 3)])]  # type id, (key, value) per entry
    body = pool(types, False, 0) + pool(keys, False, 0)
    for tid, entries in typed:
        body += chunk(0x0202, struct.pack("<BBHI", tid, 0, 0, len(entries)), b"\0\0\0\0" * len(entries))
        config = struct.pack("<I", 64) + b"\0" * 60
        start = 20 + len(config) + 4 * len(entries)
        table = struct.pack("<%dI" % len(entries), *[16 * i for i in range(len(entries))])
        data = b"".join(struct.pack("<HHIHBBI", 8, 0, k, 8, 0, 0x03, v) for k, v in entries)
        body += chunk(0x0201, struct.pack("<BBHII", tid, 0, 0, len(entries), start) + config, table + data)
    name = PACKAGE.encode("utf-16-le").ljust(256, b"\0")
    header = struct.pack("<I", 0x7F) + name + struct.pack("<IIIII", 288, len(types), 288 + len(pool(types, False, 0)), len(keys), 0)
    package = chunk(0x0200, header, body)
    return chunk(0x0002, struct.pack("<I", 1), strings + package)


def png(size, rgb):
    """A square PNG of one colour."""
    raw = b"".join(b"\0" + bytes(rgb) * size for _ in range(size))
    part = lambda kind, data: struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return b"\x89PNG\r\n\x1a\n" + part(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)) \
        + part(b"IDAT", zlib.compress(raw)) + part(b"IEND", b"")


def terminfo():
    """A compiled terminfo entry for "linux" (the TERM the terminal sets) with the basic cursor,
    clearing and attribute strings, in the format ncurses reads."""
    names = b"linux|linux console\0"
    bools = [0, 1]  # am
    nums = [80, 8, 25]  # cols, it, lines
    caps = {1: "\x07", 2: "\r", 5: "\x1b[H\x1b[J", 6: "\x1b[K", 7: "\x1b[J", 10: "\x1b[%i%p1%d;%p2%dH",
            11: "\n", 12: "\x1b[H", 14: "\b", 17: "\x1b[C", 19: "\x1b[A", 27: "\x1b[1m", 34: "\x1b[7m",
            35: "\x1b[7m", 36: "\x1b[4m", 39: "\x1b[m", 43: "\x1b[27m", 44: "\x1b[24m"}
    offsets, table = [], b""
    for i in range(max(caps) + 1):
        offsets.append(len(table) if i in caps else -1)
        table += (caps[i].encode() + b"\0") if i in caps else b""
    out = struct.pack("<6h", 0o432, len(names), len(bools), len(nums), len(offsets), len(table)) + names + bytes(bools)
    out += b"\0" * (len(out) % 2)
    return out + struct.pack("<%dh" % len(nums), *nums) + struct.pack("<%dh" % len(offsets), *offsets) + table


def empty_apk(native):
    """The package's fixed entries: the default icon, the terminal's terminfo and, for this
    machine's ABI, the libraries the exported launcher loads (c4droid and the terminal's)."""
    abi = {"x86_64": "x86", "i686": "x86", "aarch64": "arm64-v8a"}.get(platform.machine(), "armeabi")
    buf, ti = io.BytesIO(), io.BytesIO()
    with zipfile.ZipFile(ti, "w", zipfile.ZIP_DEFLATED) as z:
        # The launcher makes only the folders the archive lists, so they come first.
        for name, data in (("terminfo/", b""), ("terminfo/l/", b""), ("terminfo/l/linux", terminfo())):
            z.writestr(name, data)
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr(ICON, png(48, (0x30, 0x70, 0xC0)))
        z.writestr("assets/terminfo.zip", ti.getvalue())
        for lib in ("libc4droid.so", "libterm4c.so", "libterm4c_dirty.so"):
            z.write(os.path.join(native, lib), "lib/%s/%s" % (abi, lib))
    return buf.getvalue()


build = sys.argv[1]
os.makedirs(os.path.join(build, "assets"), exist_ok=True)
for name, data in (("ExportEmptyApk", empty_apk(os.path.join(build, "native"))),
                   ("ExportManifest", manifest()), ("ExportResources", resources())):
    with open(os.path.join(build, "assets", name), "wb") as f:
        f.write(data)
