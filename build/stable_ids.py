"""Prints aapt2 --stable-ids lines for the ids that Resources2.java fixes, limited to the names
that the linked resources define (R.txt of a first link)."""
import re
import sys

KINDS = {'AnimRes': 'anim', 'ArrayRes': 'array', 'ColorRes': 'color', 'DimenRes': 'dimen',
         'DrawableRes': 'drawable', 'IdRes': 'id', 'LayoutRes': 'layout', 'StringRes': 'string'}

source = open(sys.argv[1], encoding='utf-8').read()
defined = set()
for line in open(sys.argv[2], encoding='utf-8'):
    parts = line.split()
    if len(parts) >= 3 and parts[0] == 'int':
        defined.add((parts[1], parts[2]))

ids = {}
for block in re.finditer(r'static final class (\w+) \{(.*?)\n    \}', source, re.S):
    kind, body = block.groups()
    if kind in KINDS:
        for name, value in re.findall(r'static final int (\w+) = (\d+);', body):
            ids[(KINDS[kind], name)] = int(value)
    elif kind == 'StyleableRes':
        arrays = {name: [int(v) for v in re.findall(r'\d+', values)]
                  for name, values in re.findall(r'static final int\[\] (\w+) = new int\[\]\{(.*?)\};', body, re.S)}
        for name, index in re.findall(r'static final int (\w+) = (0x[0-9a-fA-F]+);', body):
            array, attr = name.split('_', 1)
            if not attr.startswith('android_') and array in arrays:
                ids[('attr', attr)] = arrays[array][int(index, 16)]

for (kind, name), value in sorted(ids.items()):
    if (kind, name) in defined:
        print('tv.fun.flashcards:%s/%s = 0x%08x' % (kind, name, value))
