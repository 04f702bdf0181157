#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied every AAR
# to target/aar-files/. Needs Debian packages: aapt (gives aapt2) android-framework-res unzip.
#  1. unpacks each AAR; its classes.jar (and libs/*.jar) are unzipped into target/classes
#  2. aapt2: src/main/res + every AAR's res/ -> target/resources.ap_ and R.java for the app and every AAR package
#  3. writes com/android/tools/test_config.properties so Robolectric finds manifest + resources
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aars" "$T/flat" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/flat" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
overlays=() pkgs=()
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar) && d=$T/aars/$n
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$T/classes"; done
  pkgs+=("$(grep -o -m1 ' package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  if [ -d "$d/res" ]; then
    # framework-res.apk is API 29; androidx.core (>=1.7) declares android:lStar (API 31) in a styleable.
    # An app attr named android_lStar keeps the R field name (ColorStateListItem_android_lStar) the AAR code reads.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|' {} +
    aapt2 compile --dir "$d/res" -o "$T/flat/$n.zip"
    overlays+=(-R "$T/flat/$n.zip")
  fi
done
aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# overlays: later -R wins, so the app's own resources go last
aapt2 link -o "$T/resources.ap_" --manifest src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${assets[@]}" \
  --auto-add-overlay "${overlays[@]}" -R "$T/flat/app.zip" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" --java "$T/generated-sources/r"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
