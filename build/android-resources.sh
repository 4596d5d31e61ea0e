#!/usr/bin/env bash
# Build step at Maven's initialize phase, doing what the Android Gradle plugin does on a phone build:
# the classes of every AAR go onto the class path, and Debian's aapt links the app's resources with
# the libraries' into the resources apk that Robolectric loads, writing the R classes of the app and
# of every library that has resources. Argument: the framework-res.apk to link against.
set -euo pipefail
framework=$1
out=target
# the previous build's own classes (all newer than its stamp) would make kapt and Hilt skip work
[ -f "$out/classes.stamp" ] && find "$out/classes" -type f -newer "$out/classes.stamp" -delete
rm -rf "$out/libres" "$out/r-gen" "$out/lstar"
mkdir -p "$out/classes" "$out/test-classes" "$out/libres" "$out/r-gen" "$out/lstar/res/values"

# unpack AAR-DIR CLASSES-DIR: each AAR's jars into the class path, its res/ kept for aapt
unpack() {
  for aar in "$out/aar/$1"/*.aar; do
    lib="$out/libres/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$lib" -x 'jni/*' 'assets/*'
    for jar in "$lib/classes.jar" "$lib"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    [ "$1" = main ] || rm -rf "$lib"
  done
  find "$2" -name module-info.class -delete
  rm -f "$2/META-INF/MANIFEST.MF"
}
unpack main "$out/classes"
unpack test "$out/test-classes"

# aapt 1 reads neither <id name="x"/> nor android:lStar (API 31): rewrite the first, declare the second
sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$out"/libres/*/res/values*/*.xml 2>/dev/null || true
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$out/lstar/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > "$out/lstar/res/values/values.xml"
aapt package -f -x -M "$out/lstar/AndroidManifest.xml" -S "$out/lstar/res" -I "$framework" -F "$out/lstar.apk" 2>/dev/null

resdirs=(-S src/main/res)
packages=()
for lib in "$out"/libres/*/; do
  [ -d "$lib/res" ] && resdirs+=(-S "$lib/res")
  if [ -s "$lib/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resdirs[@]}" \
  -I "$framework" -I "$out/lstar.apk" -J "$out/r-gen" -F "$out/fourpicturesquiz.apk" \
  --extra-packages "$extra" 2>&1 | grep -v 'entry count inconsistent' || true
[ -f "$out/fourpicturesquiz.apk" ]
javac -nowarn -d "$out/classes" $(find "$out/r-gen" -name R.java)
touch "$out/classes.stamp"
