#!/usr/bin/env python3
"""Build steps that Maven has no plugin for (no Android Gradle plugin here).

  prepare.py aars     unzip the AARs that Maven copied: classes into target/classes (test-only AARs into
                      target/test-classes), res rewritten for Debian's aapt (v1) into target/aar-res/<name>,
                      assets into target/assets; the first-commit sources less build/not-built.txt into
                      target/src-built
  prepare.py aapt     one aapt run over the data-binding-stripped app res and the AAR res: R.java for
                      net.melsara, its extra packages and every AAR package, the resource APK and
                      Robolectric's test_config.properties
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "net.melsara"
APP_EXTRA = ["lib.page.core", "com.callalin.delivery", "com.telvilia.ads"]


def clean(path):
    shutil.rmtree(path, ignore_errors=True)
    os.makedirs(path)


def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"spec resource 0x01\w+ android:attr/(\w+):", out))


def unzip_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
        for name in jars:
            with z.open(name) as f, zipfile.ZipFile(f) as j:
                for e in j.infolist():
                    if e.is_dir() or e.filename == "META-INF/MANIFEST.MF" or e.filename.endswith(".version"):
                        continue
                    j.extract(e, dest)


def rewrite_values(text, macros, known):
    text = re.sub(r"<macro\b[^>]*>.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*>(.*?)</id>", r'<item type="id" name="\1">\2</item>', text, flags=re.S)
    text = re.sub(r"<dimen\s+name=\"([^\"]+)\"\s*>([^<]*%)</dimen>", r'<item type="dimen" name="\1">\2</item>', text)

    def styleable(m):
        body = m.group(0)

        def attr(a):
            tag = a.group(0)
            name = re.search(r'name="android:(\w+)"', tag).group(1)
            fmt = re.search(r'format="[^"]*"', tag)
            if name in known:
                return re.sub(r'\s+format="[^"]*"', "", tag)
            fmt = fmt.group(0) if fmt else 'format="reference|float|dimension|color|string|integer|boolean"'
            return '<attr name="android_%s" %s%s' % (name, fmt, "/>" if tag.endswith("/>") else ">")
        return re.sub(r'<attr\b[^>]*name="android:\w+"[^>]*?/?>', attr, body)
    text = re.sub(r"<declare-styleable\b.*?</declare-styleable>", styleable, text, flags=re.S)
    text = re.sub(r"<item\s+name=\"android:(\w+)\"[^>]*>[^<]*</item>",
                  lambda m: m.group(0) if m.group(1) in known else "", text)
    return text


def rewrite_xml(text, known):
    text = text.replace('="@id/', '="@+id/')
    return re.sub(r"\s+android:(\w+)=\"[^\"]*\"", lambda m: m.group(0) if m.group(1) in known else "", text)


def rewrite_res(src, dest, known):
    macros = {}
    for folder in os.listdir(src):
        if folder.startswith("values"):
            for f in os.listdir(os.path.join(src, folder)):
                for name, body in re.findall(r"<macro\s+name=\"([^\"]+)\"\s*>(.*?)</macro>",
                                             open(os.path.join(src, folder, f), encoding="utf-8").read(), re.S):
                    macros[name] = body.strip()
    for folder in os.listdir(src):
        v = re.search(r"-v(\d+)$", folder)
        if v and int(v.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dest, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, f), os.path.join(dest, folder, f)
            if not f.endswith(".xml"):
                shutil.copy(s, d)
                continue
            text = open(s, encoding="utf-8").read()
            text = re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], text)
            text = rewrite_values(text, macros, known) if folder.startswith("values") else rewrite_xml(text, known)
            open(d, "w", encoding="utf-8").write(text)


def aars():
    known = framework_attrs()
    classes, test_classes = os.path.join(T, "classes"), os.path.join(T, "test-classes")
    clean(classes)
    os.makedirs(test_classes, exist_ok=True)
    for d in ("aar-res", "aar-pkg", "assets"):
        clean(os.path.join(T, d))
    main = set(os.listdir(os.path.join(T, "aar", "main")))
    packages = []
    for group in ("main", "all"):
        folder = os.path.join(T, "aar", group)
        for aar in sorted(os.listdir(folder)):
            if group == "all" and aar in main:
                continue
            path = os.path.join(folder, aar)
            unzip_classes(path, classes if group == "main" else test_classes)
            if group != "main":
                continue
            name = aar[:-4]
            with zipfile.ZipFile(path) as z:
                names = z.namelist()
                manifest = z.read("AndroidManifest.xml").decode("utf-8")
                package = re.search(r"package=\"([^\"]+)\"", manifest).group(1)
                if "R.txt" in names and z.read("R.txt").strip():
                    packages.append(package)
                tmp = os.path.join(T, "aar-pkg", name)
                for n in names:
                    if n.startswith("res/") or n.startswith("assets/"):
                        z.extract(n, tmp)
            if os.path.isdir(os.path.join(tmp, "res")):
                rewrite_res(os.path.join(tmp, "res"), os.path.join(T, "aar-res", name), known)
            if os.path.isdir(os.path.join(tmp, "assets")):
                shutil.copytree(os.path.join(tmp, "assets"), os.path.join(T, "assets"), dirs_exist_ok=True)
    open(os.path.join(T, "aar-packages.txt"), "w").write("\n".join(sorted(set(packages))) + "\n")
    sources()


def not_built():
    listed = set()
    for line in open(os.path.join(ROOT, "build", "not-built.txt"), encoding="utf-8"):
        line = line.split("#")[0].strip()
        if line:
            listed.add(line.split()[0])
    return listed


def sources():
    """Mirrors src/main/java and src/main/res less the files that build/not-built.txt lists; prints the count."""
    skip = not_built()
    clean(os.path.join(T, "databinding"))
    clean(os.path.join(T, "generated-sources", "databinding"))
    res = os.path.join(T, "res-built")
    clean(res)
    for dirpath, _, files in os.walk(os.path.join(ROOT, "src", "main", "res")):
        out = os.path.join(res, os.path.relpath(dirpath, os.path.join(ROOT, "src", "main", "res")))
        os.makedirs(out, exist_ok=True)
        for f in files:
            if os.path.relpath(os.path.join(dirpath, f), ROOT) not in skip:
                os.link(os.path.join(dirpath, f), os.path.join(out, f))
    src, dest = os.path.join(ROOT, "src", "main", "java"), os.path.join(T, "src-built")
    clean(dest)
    for dirpath, _, files in os.walk(src):
        for f in files:
            if os.path.relpath(os.path.join(dirpath, f), ROOT) not in skip:
                out = os.path.join(dest, os.path.relpath(dirpath, src))
                os.makedirs(out, exist_ok=True)
                os.link(os.path.join(dirpath, f), os.path.join(out, f))
    first = first_commit_sources()
    print("first-commit sources: %d built, %d not built (build/not-built.txt)"
          % (len(first - skip), len(first & skip)))


def first_commit_sources():
    git = lambda *a: subprocess.run(["git", *a], cwd=ROOT, capture_output=True, text=True).stdout.split()
    root = git("rev-list", "--max-parents=0", "HEAD")[-1]
    return {p for p in git("ls-tree", "-r", "--name-only", root, "src/main/java")}


def aapt():
    gen, apk = os.path.join(T, "generated-sources", "r"), os.path.join(T, "resources.ap_")
    clean(gen)
    assets = os.path.join(T, "assets")
    if os.path.isdir(os.path.join(ROOT, "src", "main", "assets")):
        shutil.copytree(os.path.join(ROOT, "src", "main", "assets"), assets, dirs_exist_ok=True)
    packages = [p for p in open(os.path.join(T, "aar-packages.txt")).read().split() if p != APP_PACKAGE]
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
           "-S", os.path.join(T, "databinding", "res")]
    for name in sorted(os.listdir(os.path.join(T, "aar-res"))):
        cmd += ["-S", os.path.join(T, "aar-res", name)]
    cmd += ["-A", assets, "-J", gen, "-F", apk, "--extra-packages", ":".join(APP_EXTRA + packages)]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)
    config = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
                % (apk, os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), APP_PACKAGE))


if __name__ == "__main__":
    {"aars": aars, "aapt": aapt, "sources": sources}[sys.argv[1]]()
