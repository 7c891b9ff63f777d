#!/usr/bin/env python3
"""Copies an AAR's res folder into a form that Debian's aapt (aapt1) reads: <id> tags become
<item type="id">, <macro> values are put in place of their @macro/ references, attributes
repeated in one declare-styleable are kept once, and layouts' forward @id/ references become @+id/."""
import os, re, shutil, sys

src, dst = sys.argv[1], sys.argv[2]
shutil.rmtree(dst, ignore_errors=True)
# Folders for API levels past the framework that aapt links against (29) are left out.
shutil.copytree(src, dst, ignore=lambda d, names: [n for n in names if d == src and
                re.search(r'-v(\d+)', n) and int(re.search(r'-v(\d+)', n).group(1)) > 29])
macros = {}
for d in os.listdir(dst):
    if not d.startswith('values'):
        continue
    for f in os.listdir(os.path.join(dst, d)):
        p = os.path.join(dst, d, f)
        s = open(p, encoding='utf-8').read()
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', s):
            macros[m.group(1)] = m.group(2).strip()
        s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
        s = s.replace('<attr name="android:lStar"/>', '')  # API 31: put back into R by tools/fix-r.py
        s = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', s)
        s = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)

        def dedupe(m):
            seen = set()
            def one(a):
                if a.group(1) in seen:
                    return ''
                seen.add(a.group(1))
                return a.group(0)
            return re.sub(r'<attr name="([^"]+)"(?:\s*/>|[^/]*?/>|.*?</attr>)', one, m.group(0), flags=re.S)
        s = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, s, flags=re.S)
        open(p, 'w', encoding='utf-8').write(s)
for base, _, files in os.walk(dst):
    for f in files:
        if not f.endswith('.xml'):
            continue
        p = os.path.join(base, f)
        s = open(p, encoding='utf-8').read()
        t = s if base.split(os.sep)[-1].startswith('values') else s.replace('"@id/', '"@+id/')
        for _ in range(5):
            t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
        if t != s:
            open(p, 'w', encoding='utf-8').write(t)
