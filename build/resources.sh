#!/usr/bin/env bash
# Android build step run by Maven (pom.xml, generate-sources): unpacks the AARs that Maven copied to
# target/aar, puts their classes on the class path, compiles the app's res/ with the AARs' res/ and
# the assets by Debian's aapt into target/resources.ap_ (where Robolectric reads assets too) and R
# classes, and writes Robolectric's test config.
set -euo pipefail
framework_res=$1
t=target
mkdir -p $t/aar-unpacked $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
libres=() packages=()
for scope in compile test; do
  for aar in $t/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      unzip -qo "$aar" -d "$d"
      # aapt v1 reads no aapt2-only syntax: patch the copies.
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's/<id name=/<item type="id" name=/g' \
          -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
          -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/="@id\//="@+id\//g' {} +
      fi
    fi
    out=$t/classes; [ $scope = test ] && out=$t/test-classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$jar" ] && unzip -qo "$jar" -d $out; done
    if [ $scope = compile ] && [ -d "$d/res" ]; then libres+=(-S "$d/res"); fi
    if [ $scope = compile ] && [ -s "$d/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
app_packages=pics.phocus.autocrop.ui:pics.phocus.autocrop.data:pics.phocus.autocrop.free
extra=$(IFS=:; echo "$app_packages:${packages[*]}")
# Assets are packed too: Robolectric reads them from this apk, not from android_merged_assets.
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 29 \
  -M src/main/AndroidManifest.xml -I "$framework_res" -S src/main/res "${libres[@]}" -A src/main/assets \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
# Comments make the R files five times larger.
find $t/generated-sources/r -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs; s#[ \t]*//[^\n]*##g' {} +
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=pics.phocus.autocrop
PROPS
