#!/usr/bin/env python3
"""group.py ROOT FILE...: after fixpoint.py ran in ROOT (target/excluded.txt), compiles what compiles plus the
given files together (so files that need each other, in a cycle, are tried at once) and prints the errors in
the given files with their symbols. Shows what is really missing for a group that only compiles as a whole."""
import os, re, subprocess, sys, tempfile


def classpath():
    """The dependencies' class path, written by Maven once into target/classpath.txt."""
    path = 'target/classpath.txt'
    if not os.path.exists(path):
        subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + path], check=True)
    return open(path).read().strip()
root = os.path.abspath(sys.argv[1]); os.chdir(root)
group = [os.path.normpath(f) for f in sys.argv[2:]]
excl = set(open('target/excluded.txt').read().split())
cp = classpath()
cp = 'target/classes:' + ':'.join(x for x in cp.split(':') if not x.endswith('.aar'))
src = []
for d in ['src/main/java', 'stubs', 'target/generated-sources/r']:
    for dp, dn, fn in os.walk(d):
        src += [os.path.normpath(os.path.join(dp, f)) for f in fn if f.endswith('.java')]
files = sorted((set(s for s in src if s not in excl)) | set(group))
out = tempfile.mkdtemp(prefix='group-'); lst = os.path.join(out, 'f.txt'); open(lst, 'w').write('\n'.join(files))
r = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '--release', '17', '-Xmaxerrs', '100000',
                    '-sourcepath', out + '/none', '-cp', cp, '-d', out + '/cls', '@' + lst], capture_output=True, text=True)
blocks = re.split(r'(?m)^(?=\S+\.java:\d+: error)', r.stderr)
n = 0
for b in blocks:
    m = re.match(r'(\S+\.java):\d+: error', b)
    if m and os.path.normpath(m.group(1)) in group:
        print(b.rstrip()); n += 1
print('%d errors in the group' % n)
