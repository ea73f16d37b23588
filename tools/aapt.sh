#!/usr/bin/env bash
# Unpacks each AAR that Maven copied, puts its classes on the class path (androidx.test's on the test
# class path) and has Debian's aapt make R for the app and each library, with the resource package
# that Robolectric loads.  Args: aar-dir classes-dir test-classes-dir r-dir manifest res-dir framework-res ap_
set -e
aars=$1 classes=$2 testclasses=$3 gen=$4 manifest=$5 appres=$6 framework=$7 apk=$8
cd "$aars"
pkgs= res=
for a in *.aar; do
  d=x/${a%.aar}
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "../../$a")
  case $a in androidx.test*) out=$testclasses ;; *) out=$classes ;; esac
  if [ -f "$d/classes.jar" ]; then
    mkdir -p "$out"; (cd "$out" && unzip -qo "$aars/$d/classes.jar" -x 'META-INF/*')
  fi
  # androidx.test has no resources here; the GIF library's R is pinned in the tree (its attrs are in res/values).
  case $a in androidx.test*|pl.droidsonroids.gif*) continue ;; esac
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
rm -rf "$gen"; mkdir -p "$gen"
assets=; [ -d "$appres/../assets" ] && assets="-A $appres/../assets"
aapt package -f -m --auto-add-overlay -J "$gen" -M "$manifest" -S "$appres" $res $assets -I "$framework" \
  --extra-packages "${pkgs#:}" -F "$apk"
