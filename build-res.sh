#!/bin/sh
# Unpacks the AAR dependencies (classes into target/classes) and runs aapt once over the app's
# resources and theirs, making R for every package and target/resources.ap_ for Robolectric.
set -e
T="$1"; FW="$2"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-x" src/main/assets
RES=""; PKGS=""
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
  case "$name" in support-compat-28.0.0) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES="$RES -S $dir/res"; fi
done
PKGS="com.huawei.phoneservice.feedback$PKGS"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res $RES --auto-add-overlay \
  --extra-packages "$PKGS" -A src/main/assets -I "$FW" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# Manifest.java is the app's own (src/main/java): drop aapt's copy.
rm -f "$T/generated-sources/r/com/huawei/android/findmyphone/Manifest.java"
