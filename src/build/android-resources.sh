#!/bin/bash
# Android resource step of the Maven build, run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin copied every aar/apklib to target/android/deps/<scope>/.
#  1. unzips each aar/apklib to target/android/libs/<groupId.artifactId>/;
#  2. unzips each aar's classes.jar (and libs/*.jar) into target/classes (compile scope)
#     or target/test-classes (test scope), since Maven puts no aar on a class path;
#  3. copies the two ViewPagerIndicator sources the app uses to target/generated-sources/android;
#  4. runs aapt over the app's res/ and every non-test library's res/ (app first: the first
#     -S wins), writing R.java for the app package and for every library package that has
#     resources, and the resource APK Robolectric loads;
#  5. writes com/android/tools/test_config.properties, which Robolectric reads.
# Needs bash, unzip, sed and Debian's aapt + android-framework-res.
set -euo pipefail
cd "$(dirname "$0")/../.."   # the project's base directory

MANIFEST=src/main/AndroidManifest.xml
APP_RES=src/main/res
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
T=target
DEPS=$T/android/deps
LIBS=$T/android/libs
GEN=$T/generated-sources/android
APK=$T/android/resources.ap_
CONFIG=$T/test-classes/com/android/tools/test_config.properties

rm -rf "$LIBS" "$GEN" "$APK"
mkdir -p "$LIBS" "$GEN" "$T/classes" "$T/test-classes" "$(dirname "$CONFIG")"

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

res_args=(-S "$APP_RES")
packages=()
for f in "$DEPS"/*/*; do
  [ -f "$f" ] || continue
  scope=$(basename "$(dirname "$f")")
  name=$(basename "$f")
  dir=$LIBS/${name%.*}
  unzip -qo "$f" -d "$dir"
  if [ "$scope" = test ]; then classes=$T/test-classes; else classes=$T/classes; fi
  case "$name" in
    *.aar)
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
      done ;;
    *.apklib)   # its sources are compiled with the app; its libs/ (an old support-v4) is left out
      mkdir -p "$GEN/com/viewpagerindicator"
      cp "$dir"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$GEN/com/viewpagerindicator/" ;;
  esac
  if [ "$scope" != test ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(manifest_package "$dir/AndroidManifest.xml")")
  fi
done

extra_args=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
  extra_args=(--extra-packages "$extra")
fi

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" \
  -J "$GEN" "${extra_args[@]}" -F "$APK"

cat > "$CONFIG" <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$APK
android_custom_package=$(manifest_package "$MANIFEST")
PROPS
