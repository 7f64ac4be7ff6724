#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks each AAR that the build resolved (lists written
# by maven-dependency-plugin), puts its classes.jar and libs/*.jar into target/classes (test-only
# AARs into target/test-classes), makes R with Debian's aapt from src/main/res and the AARs'
# resources, and writes Robolectric's test_config.properties. Called by exec-maven-plugin.
set -euo pipefail
out="$1"
base=$(pwd)
t=target
mkdir -p "$out" $t/aar $t/classes $t/test-classes/com/android/tools
res=()
pkgs=()
unpack() {
  local d=$t/aar/$(basename "$1" .aar)
  if [ ! -f "$d/.unpacked" ]; then
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    touch "$d/.unpacked"
  fi
  [ "$2" = $t/classes ] || return 0
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
}
runtime=$(tr ':' '\n' < $t/aars-runtime.txt)
for a in $runtime; do unpack "$a" $t/classes; done
for a in $(tr ':' '\n' < $t/aars-test.txt); do
  grep -qxF "$a" <<< "$runtime" || unpack "$a" $t/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$out" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/resources.ap_
android_custom_package=com.music.detail.changer
PROPS
