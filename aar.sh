#!/bin/sh
# Unpacks the support library AARs (classes into target/classes) and runs Debian's aapt over the app's
# resources and theirs: R sources into target/generated-sources/r, the resource table into target/resources.ap_.
set -e
framework="$1"
out=target/aar-unpacked
mkdir -p "$out" target/classes target/generated-sources/r
res_args=""
packages=""
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d target/classes
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args="$res_args -S $dir/res"
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$package" ]; then
    packages="${packages:+$packages:}$package"
  fi
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $res_args --extra-packages "$packages" -I "$framework" -F target/resources.ap_
