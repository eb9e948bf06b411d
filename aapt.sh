#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unpacks the AARs that Maven copied to target/aars/{main,test}
# onto the class paths, then makes R and the resource table with Debian's aapt, and writes the
# test_config.properties that Robolectric reads.
set -e
T=target
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
pkgs=; res=
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for a in $T/aars/$scope/*.aar; do
    [ -f "$a" ] || continue
    d=$T/aar/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d"; unzip -qo "$a" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d $out -x 'META-INF/*'; fi
      done
    fi
    [ $scope = main ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
      p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      res="$res -S $d/res"; pkgs="$pkgs:$p"
    fi
  done
done
assets=; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK_RES" -J $T/generated-sources/r -F $T/resources.ap_ $assets \
  --extra-packages "${pkgs#:}" -S src/main/res $res
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=org.galvovel.masteriptv
PROPS
