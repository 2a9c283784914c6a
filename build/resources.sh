#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aar, target/aar-test): their classes go to
# target/classes (test-only ones to target/test-classes), their res/ beside the app's
# to aapt, which writes R (target/generated-sources/r) and target/resources.ap_.
set -euo pipefail
FRAMEWORK=$1
T=${2:-target}
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=() pkgs=()
unz() { unzip -qo "$@" || [ $? -eq 11 ]; } # 11: no META-INF to leave out
unpack() { # aar, classes folder
  local d="$T/aar-x/$(basename "$1" .aar)"
  mkdir -p "$d" && unz "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unz "$d/classes.jar" -d "$2" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unz "$j" -d "$2" -x 'META-INF/*'; done
  if [ -d "$d/res" ]; then
    # aapt v1 reads no aapt2-only <id name="x"/> tags
    { grep -rlE '<id name=' "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
  fi
}
for a in "$T"/aar/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar-test/*.aar; do [ -f "$T/aar/$(basename "$a")" ] || unpack "$a" "$T/test-classes"; done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -I "$FRAMEWORK" "${assets[@]}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
