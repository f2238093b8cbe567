#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to <target>/aars, puts their classes on the class path, and makes the resource package and every
# R class with aapt. It also tells Robolectric where that package is.
# Usage: sh aapt.sh <target dir> <framework-res.apk>
set -e
T=$1
FW=$2
rm -rf "$T/aar" "$T/r"
mkdir -p "$T/aar" "$T/r" "$T/classes" "$T/test-classes/com/android/tools"
RES=""
ASSETS=""
PKGS=""
for f in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
  if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
  if [ -n "$(ls -A "$d/assets" 2>/dev/null)" ]; then ASSETS="$ASSETS -A $d/assets"; fi
  if [ -s "$d/R.txt" ]; then
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  -I "$FW" -J "$T/r" --extra-packages "${PKGS#:}" -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$T" && pwd)/app.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.zenrerex.nuovosmarthome
PROPS
