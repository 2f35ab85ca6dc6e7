#!/usr/bin/env python3
"""Android part of the Maven build: aar.py AAR_LIST TEST_AAR_LIST

Unpacks every AAR that Maven resolved (the lists come from dependency:build-classpath), copies its classes into
target/classes (those that only the tests use into target/test-classes), packs the app's and the libraries'
resources with one aapt run into target/resources.ap_, and writes the R classes: the app's two packages from aapt,
each library's from its own R.txt with the final ids.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack(aar, into):
    shutil.rmtree(into, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(into)
    res = os.path.join(into, 'res')
    for root, _, files in os.walk(res):
        for name in files:
            if not name.endswith('.xml'):
                continue
            path = os.path.join(root, name)
            with open(path, encoding='utf-8') as f:
                text = f.read()
            # aapt v1 reads neither aapt2's short id items nor a format on framework attrs, nor forward @id refs
            if os.path.basename(root).startswith('values'):
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                new = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:)', r'<attr \1', new)
                new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
            else:
                new = text.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, 'w', encoding='utf-8') as f:
                    f.write(new)


def copy_classes(jar, classes):
    with zipfile.ZipFile(jar) as z:
        for entry in z.namelist():
            if entry.endswith('.class') and not entry.startswith('META-INF/'):
                out = os.path.join(classes, entry)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                with open(out, 'wb') as f:
                    f.write(z.read(entry))


def read_symbols(path):
    symbols = {}
    with open(path, encoding='utf-8') as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_library_r(package, names, final, gen):
    classes = {}
    for kind, name in names:
        if (kind, name) in final:
            classes.setdefault(kind, []).append((name,) + final[(kind, name)])
    lines = ['package %s;' % package, '', 'public final class R {']
    for kind in sorted(classes):
        lines.append('  public static final class %s {' % kind)
        for name, jtype, value in classes[kind]:
            value = value.replace(' ', '') if jtype == 'int' else 'new int[]' + value
            lines.append('    public static %s %s = %s;' % (jtype, name, value))
        lines.append('  }')
    lines.append('}')
    out = os.path.join(gen, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')


def read_list(path):
    with open(path, encoding='utf-8') as f:
        return [p for p in f.read().strip().split(os.pathsep) if p.endswith('.aar')]


def main():
    aars = read_list(sys.argv[1])
    for aar in read_list(sys.argv[2]):
        into = os.path.join(TARGET, 'test-aars', os.path.basename(aar)[:-4])
        if aar not in aars and not os.path.isdir(into):
            unpack(aar, into)
            copy_classes(os.path.join(into, 'classes.jar'), os.path.join(TARGET, 'test-classes'))
    classes = os.path.join(TARGET, 'classes')
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    assets = os.path.join(TARGET, 'assets')
    shutil.rmtree(gen, ignore_errors=True)
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    os.makedirs(gen)
    os.makedirs(assets)

    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml'), '-I', FRAMEWORK,
               '-S', os.path.join(BASE, 'src', 'main', 'res')]
    libraries = []
    for aar in aars:
        into = os.path.join(TARGET, 'aars', os.path.basename(aar)[:-4])
        if not os.path.isdir(into):  # unpacked by an earlier build into this target/
            unpack(aar, into)
            libs = os.path.join(into, 'libs')
            jars = [os.path.join(libs, j) for j in os.listdir(libs)] if os.path.isdir(libs) else []
            for jar in [os.path.join(into, 'classes.jar')] + jars:
                if os.path.isfile(jar) and jar.endswith('.jar'):
                    copy_classes(jar, classes)
        if os.path.isdir(os.path.join(into, 'res')):
            command += ['-S', os.path.join(into, 'res')]
        if os.path.isdir(os.path.join(into, 'assets')):
            shutil.copytree(os.path.join(into, 'assets'), assets, dirs_exist_ok=True)
        rtxt = os.path.join(into, 'R.txt')
        if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
            with open(os.path.join(into, 'AndroidManifest.xml'), encoding='utf-8') as f:
                package = re.search(r'package="([^"]+)"', f.read()).group(1)
            libraries.append((package, rtxt))

    command += ['-A', assets, '-J', gen, '-F', os.path.join(TARGET, 'resources.ap_'),
                '--output-text-symbols', TARGET, '--extra-packages', 'org.renmelix.videoplayer']
    subprocess.run(command, check=True)

    final = read_symbols(os.path.join(TARGET, 'R.txt'))
    names = {}
    for package, rtxt in libraries:
        names.setdefault(package, set()).update(read_symbols(rtxt).keys())
    for package in sorted(names):
        if package not in ('syncmedia.hdplayer.videoplayer', 'org.renmelix.videoplayer'):
            write_library_r(package, sorted(names[package]), final, gen)


if __name__ == '__main__':
    main()
