#!/usr/bin/env python3
"""closure.py ROOT FILE...: like group.py, but keeps adding to the group each excluded file whose class the
group's errors name (cannot find symbol class/variable X, where X.java is excluded), until no new one; then prints
the group and the errors left: what the whole cycle really lacks."""
import os, re, subprocess, sys, tempfile


def classpath():
    """The dependencies' class path, written by Maven once into target/classpath.txt."""
    path = 'target/classpath.txt'
    if not os.path.exists(path):
        subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + path], check=True)
    return open(path).read().strip()
root = os.path.abspath(sys.argv[1]); os.chdir(root)
group = set(os.path.normpath(f) for f in sys.argv[2:])
excl = set(open('target/excluded.txt').read().split())
byname = {}
for f in excl:
    byname.setdefault(os.path.basename(f)[:-5], []).append(f)
cp = classpath()
cp = 'target/classes:' + ':'.join(x for x in cp.split(':') if not x.endswith('.aar'))
src = []
for d in ['src/main/java', 'stubs', 'target/generated-sources/r']:
    for dp, dn, fn in os.walk(d):
        src += [os.path.normpath(os.path.join(dp, f)) for f in fn if f.endswith('.java')]
base = set(s for s in src if s not in excl)
while True:
    files = sorted(base | group)
    out = tempfile.mkdtemp(prefix='closure-'); lst = os.path.join(out, 'f.txt'); open(lst, 'w').write('\n'.join(files))
    r = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '--release', '17', '-Xmaxerrs', '100000',
                        '-sourcepath', out + '/none', '-cp', cp, '-d', out + '/cls', '@' + lst], capture_output=True, text=True)
    blocks = [b for b in re.split(r'(?m)^(?=\S+\.java:\d+: error)', r.stderr) if re.match(r'\S+\.java:\d+: error', b)]
    mine = [b for b in blocks if os.path.normpath(re.match(r'(\S+\.java)', b).group(1)) in group]
    new = set()
    for b in mine:
        for m in re.finditer(r'symbol:\s+(?:class|variable) (\w+)', b):
            for f in byname.get(m.group(1), []):
                if f not in group: new.add(f)
        m = re.search(r'import ([\w.]+);', b)
        if m:
            n = m.group(1).split('.')[-1]
            for f in byname.get(n, []):
                if f not in group: new.add(f)
    if not new: break
    group |= new
print('GROUP (%d):' % len(group)); print('\n'.join(sorted(group)))
for b in mine: print(b.rstrip())
print('%d errors left in the group' % len(mine))
