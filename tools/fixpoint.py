#!/usr/bin/env python3
"""Finds the set of sources that compiles alone (empty sourcepath): drops files with errors until none.
Usage: fixpoint.py [--root DIR] [--write-pom] [--why FILE...]
  --root DIR   the project (default: the parent of tools/); needs target/generated-sources/r (mvn generate-sources)
  --write-pom  rewrites pom.xml's <excludes> with the files that don't compile
  --why FILE.. for each given file (path relative to root) that is dropped, prints its errors from the round that dropped it
Excluded list goes to DIR/target/excluded.txt."""
import os, re, subprocess, sys, tempfile


def classpath():
    """The dependencies' class path, written by Maven once into target/classpath.txt."""
    path = 'target/classpath.txt'
    if not os.path.exists(path):
        subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + path], check=True)
    return open(path).read().strip()
args = sys.argv[1:]
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
if '--root' in args:
    root = os.path.abspath(args[args.index('--root') + 1])
why = []
if '--why' in args:
    why = [os.path.normpath(a) for a in args[args.index('--why') + 1:]]
os.chdir(root)
cp = classpath()
cp = 'target/classes:' + ':'.join(x for x in cp.split(':') if not x.endswith('.aar'))
src = []
for d in ['src/main/java', 'stubs', 'target/generated-sources/r']:
    for dp, dn, fn in os.walk(d):
        src += [os.path.join(dp, f) for f in fn if f.endswith('.java')]
keep = set(src)
out = tempfile.mkdtemp(prefix='fixpoint-')
reasons = {}
while True:
    lst = os.path.join(out, 'files.txt')
    open(lst, 'w').write('\n'.join(sorted(keep)))
    r = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '--release', '17', '-Xmaxerrs', '1000000',
                        '-sourcepath', out + '/none', '-cp', cp, '-d', out + '/cls', '@' + lst],
                       capture_output=True, text=True)
    if r.returncode == 0:
        break
    bad = set()
    blocks = re.split(r'(?m)^(?=\S+\.java:\d+: error)', r.stderr)
    for b in blocks:
        m = re.match(r'(\S+\.java):\d+: error', b)
        if m:
            f = os.path.normpath(os.path.relpath(m.group(1), root) if m.group(1).startswith('/') else m.group(1))
            bad.add(f)
            if f in why:
                reasons.setdefault(f, []).append(b.rstrip())
    if not bad:
        print(r.stderr[-3000:]); sys.exit(1)
    for b in bad:
        if b in reasons and b in why and not any(x == '--' for x in reasons[b]):
            reasons[b].append('--')
    keep -= bad
    print('round: dropped', len(bad), 'kept', len(keep), file=sys.stderr)
excl = sorted(f for f in src if f not in keep and f.startswith('src/main/java/'))
os.makedirs('target', exist_ok=True)
open('target/excluded.txt', 'w').write('\n'.join(excl) + '\n')
print(len(excl), 'excluded of', len([s for s in src if s.startswith('src/main/java/')]))
bad_other = sorted(f for f in src if f not in keep and not f.startswith('src/main/java/'))
if bad_other:
    print('NOT COMPILING (stubs/generated):', bad_other)
for f in why:
    if f in keep:
        print('OK   ', f)
    else:
        print('DROPPED', f)
        for b in reasons.get(f, []):
            if b != '--':
                print(b)
if '--write-pom' in args:
    p = open('pom.xml').read()
    body = ''.join('            <exclude>%s</exclude>\n' % f[len('src/main/java/'):] for f in excl)
    p = re.sub(r'<excludes>.*?</excludes>', '<excludes>\n' + body + '          </excludes>', p, flags=re.S)
    open('pom.xml', 'w').write(p)
