#!/usr/bin/env python3
"""Puts android:lStar (API 31, absent from the framework that aapt links against) back into the
styleable ColorStateListItem of every generated R.java, at its sorted place, as androidx.core reads it."""
import re, sys, pathlib

LSTAR = 0x01010647
for path in pathlib.Path(sys.argv[1]).rglob('R.java'):
    s = path.read_text()
    m = re.search(r'public static final int\[\] ColorStateListItem\s*=\s*\{\s*([^}]*)\};', s)
    if not m or 'ColorStateListItem_android_lStar' in s:
        continue
    ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(1))]
    at = sum(1 for i in ids if i < LSTAR)
    ids.insert(at, LSTAR)
    s = s[:m.start(1)] + ', '.join('0x%08x' % i for i in ids) + '\n    ' + s[m.end(1):]
    def shift(k):
        n = int(k.group(2))
        return '%s%d;' % (k.group(1), n + 1 if n >= at else n)
    s = re.sub(r'(public static (?:final )?int ColorStateListItem_\w+\s*=\s*)(\d+);', shift, s)
    s = s.replace('public static final int[] ColorStateListItem = ',
                  'public static final int ColorStateListItem_android_lStar=%d;\n        public static final int[] ColorStateListItem = ' % at, 1)
    path.write_text(s)
