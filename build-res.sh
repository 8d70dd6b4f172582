#!/bin/bash
# AARs (target/aar/*.aar) -> classes into target/classes; aapt over app res + AAR res -> R classes + resource apk.
set -eu
cd target
rm -rf gen && mkdir -p gen classes/com/android/tools
res=() pkgs=()
for a in aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.ap_
javac --release 8 -nowarn -d classes $(find gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$(cd ..; pwd)/src/main/AndroidManifest.xml" "$PWD/app.ap_" \
  > classes/com/android/tools/test_config.properties
