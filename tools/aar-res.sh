#!/usr/bin/env bash
# Unpacks the AARs that Maven lists (target/aars.txt, target/test-aars.txt) into the class
# directories and links their res/ with the app's through aapt2 into R classes and the
# resource table that Robolectric loads (target/resources.ap_).
set -eu
T=target; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
overlays=(); n=0
unpack() { # aar, class dir
  local d=$T/aar/$n; n=$((n+1))
  unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$d/res.zip"; overlays+=(-R "$d/res.zip")
  fi
}
for a in $(tr ':' ' ' < $T/aars.txt); do unpack "$a" $T/classes; done
for a in $(tr ':' ' ' < $T/test-aars.txt); do grep -q "$a" $T/aars.txt || unpack "$a" $T/test-classes; done
aapt2 compile --dir src/main/res -o $T/aar/app.zip
# The committed androidx/recyclerview/R.java keeps its ids: aapt2 must give them out again.
sed -n 's/.*class \(attr\|dimen\|id\) .*/\1/p; s/.*int \([A-Za-z_]*\) = \(0x[0-9a-f]*\);.*/\1 \2/p' \
  src/main/java/androidx/recyclerview/R.java | awk 'NF==1{t=$1;next}{print "dravero.osc:" t "/" $1 " = " $2}' > $T/stable-ids.txt
pkgs=$(for d in $T/aar/*/; do [ -s "$d/R.txt" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"; done | grep -vx androidx.recyclerview | sort -u | paste -sd:)
aapt2 link -o $T/resources.ap_ -I $FW --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${overlays[@]}" -R $T/aar/app.zip --stable-ids $T/stable-ids.txt --java $T/generated-sources/r --extra-packages "$pkgs"
rm -rf $T/generated-sources/r/androidx/recyclerview
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=dravero.osc
P
