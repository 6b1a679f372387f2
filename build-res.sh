#!/bin/bash
# Run by Maven before compiling: unpacks the AARs that Maven copied to target/aar, puts their
# classes in target/classes, and has Debian's aapt make R (the app's and each AAR's package) and
# the resource apk that Robolectric reads.
set -e
cd target
rm -rf aar-x generated-sources/r
mkdir -p aar-x classes generated-sources/r
res=() pkgs=()
for aar in aar/*.aar; do
  dir=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
  if [ -n "$(ls "$dir/res" 2>/dev/null)" ]; then
    # aapt v1 knows ids only as <item type="id" .../>
    grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_
