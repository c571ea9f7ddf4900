#!/usr/bin/env bash
# Runs inside `mvn` (generate-sources): puts the classes of the unpacked AARs on the class path
# (target/classes) and lets Debian's aapt link the resources, write R.java and the resource apk.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target}
aars=$out/aars
mkdir -p "$out/classes" "$out/generated-sources/r"
for a in "$aars"/*.aar; do
  n=$(basename "$a" .aar)
  [ -d "$aars/$n" ] || unzip -qo "$a" -d "$aars/$n"
done
res=() pkgs=()
for d in "$aars"/*/; do
  name=$(basename "$d")
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$out/classes"
  done
  [ -d "$d/res" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pkgs+=("$p")
  # their res/ hold only <id> tags, which aapt 10 refuses; res/values/ids.xml declares those ids
  case "$name" in lifecycle-runtime|lifecycle-viewmodel|savedstate) continue ;; esac
  res+=(-S "$d/res")
done
extra=com.renlalio.ziplibrary:com.renlalio.baselibrary:com.valrobex.adlibrary
for p in "${pkgs[@]}"; do extra+=":$p"; done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_"
