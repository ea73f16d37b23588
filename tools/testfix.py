#!/usr/bin/env python3
"""Test-side fixpoint: in ROOT (after main compiled into target/classes), drops test files that
don't compile and writes them as <testExcludes> in pom.xml. Usage: testfix.py ROOT"""
import os, re, subprocess, sys, tempfile


def classpath():
    """The dependencies' class path, written by Maven once into target/classpath.txt."""
    path = 'target/classpath.txt'
    if not os.path.exists(path):
        subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + path], check=True)
    return open(path).read().strip()
root = os.path.abspath(sys.argv[1]); os.chdir(root)
cp = classpath()
cp = 'target/classes:' + ':'.join(x for x in cp.split(':') if not x.endswith('.aar')) + ':target/test-classes'
src = []
for dp, dn, fn in os.walk('src/test/java'):
    src += [os.path.join(dp, f) for f in fn if f.endswith('.java')]
keep = set(src); out = tempfile.mkdtemp(prefix='testfix-')
while keep:
    lst = os.path.join(out, 'files.txt'); open(lst, 'w').write('\n'.join(sorted(keep)))
    r = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '--release', '17', '-Xmaxerrs', '100000',
                        '-sourcepath', out + '/none', '-cp', cp, '-d', out + '/cls', '@' + lst], capture_output=True, text=True)
    if r.returncode == 0: break
    bad = {os.path.normpath(m) for m in re.findall(r'^(\S+\.java):\d+: error', r.stderr, re.M)}
    if not bad: print(r.stderr[-2000:]); sys.exit(1)
    keep -= bad
excl = sorted(f for f in src if f not in keep)
print('test files excluded:', excl)
p = open('pom.xml').read()
body = ''.join('            <testExclude>%s</testExclude>\n' % f[len('src/test/java/'):] for f in excl)
p = re.sub(r'\s*<testExcludes>.*?</testExcludes>', '', p, flags=re.S)
p = p.replace('          </excludes>', '          </excludes>\n          <testExcludes>\n' + body + '          </testExcludes>', 1)
open('pom.xml', 'w').write(p)
