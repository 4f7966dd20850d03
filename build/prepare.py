#!/usr/bin/env python3
"""Generate-sources step of the Maven build (no Android Gradle plugin here).

1. Unpacks each AAR that maven-dependency-plugin copied into target/aar/{main,test}: classes.jar and
   libs/*.jar into target/classes (test AARs into target/test-classes).
2. Compiles the app's res/ together with every AAR's res/ in one run of Debian's aapt (v1, linked
   against the framework-res.apk of android-framework-res), after rewriting what aapt v1 cannot read.
3. Writes one R.java per library package, names from that AAR's R.txt and values from aapt's app-wide
   R.txt; the app's own R stays src/main/java/com/lornerel/tv/R.java (ids pinned in public.xml).
4. Writes the test_config.properties through which Robolectric finds the manifest and resources.

Usage: python3 build/prepare.py <project dir>
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
APP_PACKAGE = "com.lornerel.tv"
# android:lStar is newer than the framework aapt links against: dropped from the resources and put
# back into the R of the libraries that declare it, with its real id.
LSTAR_ID = 0x01010647


def unpack(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                data = z.read(name)
                tmp = os.path.join(TARGET, "tmp.jar")
                with open(tmp, "wb") as f:
                    f.write(data)
                with zipfile.ZipFile(tmp) as jar:
                    for entry in jar.namelist():
                        # Kotlin's module files are kept: without them kotlinc finds no top-level
                        # functions of the library (preferencesDataStore, edit, ...).
                        if (entry.startswith("META-INF/") and not entry.startswith("META-INF/services/")
                                and not entry.endswith(".kotlin_module")):
                            continue
                        jar.extract(entry, dest)
                os.remove(tmp)


def rewrite_values(text):
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r"\s*<attr name=\"android:lStar\"\s*/>", "", text)

    def styleable(m):
        return re.sub(r"(<attr name=\"android:[^\"]+\")\s+format=\"[^\"]*\"", r"\1", m.group(0))
    text = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)
    # Material's <macro> elements: replace each @macro/ reference by the macro's value.
    macros = dict(re.findall(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", text))
    text = re.sub(r"\s*<macro name=\"[^\"]+\">[^<]*</macro>", "", text)
    for name, value in macros.items():
        text = text.replace("@macro/" + name, value)
    return text


def copy_res(src, dest):
    for folder in os.listdir(src):
        qualifier = re.search(r"-v(\d+)", folder)
        if qualifier and int(qualifier.group(1)) >= 30:
            continue
        for path in glob.glob(os.path.join(src, folder, "*")):
            out = os.path.join(dest, folder, os.path.basename(path))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if path.endswith(".xml"):
                text = open(path, encoding="utf-8").read()
                if folder.startswith("values"):
                    text = rewrite_values(text)
                else:
                    text = text.replace('"@id/', '"@+id/')
                open(out, "w", encoding="utf-8").write(text)
            else:
                shutil.copy(path, out)


def read_symbols(path):
    """R.txt lines: 'int type name value' or 'int[] styleable name { a, b }'."""
    symbols = []
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols.append(parts)
    return symbols


def write_library_r(package, symbols, app, out_dir):
    by_type, parent = {}, None
    for kind, rtype, name, _ in symbols:
        if kind == "int[]":
            parent = name
            value = app.get(("styleable[]", name))
            if value is not None and (parent, "lStar") in app:
                value = sorted(value + [LSTAR_ID])
        elif rtype == "styleable":
            value = child_index(app, parent, name)
        else:
            value = app.get((rtype, name))
        if value is not None:
            by_type.setdefault(rtype, []).append((kind, name, value))
    lines = ["package %s;" % package, "", "public final class R {", "    private R() {}"]
    for rtype, entries in sorted(by_type.items()):
        lines.append("    public static final class %s {" % rtype)
        for kind, name, value in entries:
            if kind == "int[]":
                lines.append("        public static int[] %s = { %s };" % (name, ", ".join("0x%08x" % i for i in value)))
            else:
                lines.append("        public static int %s = 0x%x;" % (name, value))
        lines.append("    }")
    lines.append("}")
    path = os.path.join(out_dir, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w", encoding="utf-8").write("\n".join(lines) + "\n")


def child_index(app, parent, child):
    """Index of a styleable child; shifted where android:lStar goes back into its parent's array."""
    if (parent, "lStar") not in app:
        return app.get(("styleable", child))
    ids = sorted(app[("styleable[]", parent)] + [LSTAR_ID])
    if child == parent + "_android_lStar":
        return ids.index(LSTAR_ID)
    base = app.get(("styleable", child))
    return None if base is None else ids.index(app[("styleable[]", parent)][base])


def main():
    os.makedirs(TARGET, exist_ok=True)
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    stamp = os.path.join(TARGET, "aar", ".unpacked")
    if not os.path.exists(stamp):
        for aar in sorted(glob.glob(os.path.join(TARGET, "aar/main/*.aar"))):
            unpack(aar, classes)
        for aar in sorted(glob.glob(os.path.join(TARGET, "aar/test/*.aar"))):
            unpack(aar, test_classes)
        open(stamp, "w").close()

    # Resources of the app and of every main AAR, compiled together.
    res_root = os.path.join(TARGET, "aar-res")
    shutil.rmtree(res_root, ignore_errors=True)
    libraries = []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aar/main/*.aar"))):
        name = os.path.basename(aar)[:-4]
        work = os.path.join(res_root, name)
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r"package=\"([^\"]+)\"", manifest).group(1)
            z.extractall(os.path.join(work, "raw"), [n for n in names if n.startswith("res/") or n == "R.txt"])
        raw_res = os.path.join(work, "raw", "res")
        if os.path.isdir(raw_res):
            copy_res(raw_res, os.path.join(work, "res"))
        r_txt = os.path.join(work, "raw", "R.txt")
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            libraries.append((package, r_txt))

    gen = os.path.join(TARGET, "generated-sources", "r")
    android = os.path.join(TARGET, "android")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(android, exist_ok=True)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "--no-version-vectors",
               "-M", MANIFEST, "-I", FRAMEWORK, "-S", os.path.join(ROOT, "src/main/res")]
    for folder in sorted(glob.glob(os.path.join(res_root, "*", "res"))):
        command += ["-S", folder]
    command += ["-J", gen, "--output-text-symbols", android, "-F", os.path.join(android, "resources.ap_")]
    subprocess.run(command, check=True)
    # The app's R is the one in the tree.
    shutil.rmtree(os.path.join(gen, *APP_PACKAGE.split(".")), ignore_errors=True)

    app = {}
    for kind, rtype, name, value in read_symbols(os.path.join(android, "R.txt")):
        if kind == "int[]":
            app[("styleable[]", name)] = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", value)]
        else:
            app[(rtype, name)] = int(value, 0)
    for package, r_txt in libraries:
        for kind, rtype, name, _ in read_symbols(r_txt):
            if rtype == "styleable" and name.endswith("_android_lStar"):
                app[(name[: -len("_android_lStar")], "lStar")] = True
    written = set()
    for package, r_txt in libraries:
        if package in written or package == APP_PACKAGE:
            continue
        written.add(package)
        write_library_r(package, read_symbols(r_txt), app, gen)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    assets = os.path.join(android, "assets")
    os.makedirs(assets, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_resource_apk=%s\n" % os.path.join(android, "resources.ap_"))
        f.write("android_merged_assets=%s\n" % assets)
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main()
