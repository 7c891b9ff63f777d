#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path (target/classes) and links the resources with
# Debian's aapt: R.java for the app and each library package, and the resources apk that Robolectric reads.
set -euo pipefail
target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/merged-assets"
res_args=() pkgs=()
for file in "$target"/aar/*.aar; do
  aar="${file%.aar}"
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  if [ -f "$aar/classes.jar" ] && [ ! -f "$aar/.unzipped" ]; then
    unzip -qo "$aar/classes.jar" -d "$target/classes" -x 'META-INF/*'
    touch "$aar/.unzipped"
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    [ -d "$aar/res-aapt" ] || python3 "$root/tools/fix-res.py" "$aar/res" "$aar/res-aapt"
    res_args+=(-S "$aar/res-aapt")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$root/src/main/res" "${res_args[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
python3 "$root/tools/fix-r.py" "$target/generated-sources/r"
