#!/bin/sh
# Run by Maven (generate-sources): unpacks each AAR's classes into target/classes and feeds its res/
# to aapt, which writes R.java for the app and every library package, and target/resources.ap_.
set -eu
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r

res="-S src/main/res" pkgs="" assets=""
for aar in $T/aar/compile/*.aar; do
  d=${aar%.aar}
  unzip -qo "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
  done
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
done
for aar in $T/aar/test/*.aar; do
  unzip -qo "$aar" classes.jar -d "${aar%.aar}"
  unzip -qo "${aar%.aar}/classes.jar" -d $T/test-classes
done
if [ -d src/main/assets ]; then assets="-A src/main/assets"; fi

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml $res $assets \
  -I $FRAMEWORK \
  --extra-packages "${pkgs#:}" \
  -J $T/generated-sources/r \
  -F $T/resources.ap_
# the first commit holds the generated Manifest class: that copy builds
rm -f $T/generated-sources/r/com/quaveren/ata/Manifest.java
