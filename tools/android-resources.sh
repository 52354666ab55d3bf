#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries onto the class paths,
# makes R with Debian's aapt from the manifest, res/ and the libraries' res/, and writes the
# test_config.properties that Robolectric reads to find the manifest, resources and assets.
# Usage: tools/android-resources.sh <framework-res.apk>
set -eu
cd "$(dirname "$0")/.."
framework="$1"
out="$PWD/target"
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aar/unpacked"

resdirs=()
packages=()
for scope in main test; do
  dest="$out/classes"
  [ "$scope" = test ] && dest="$out/test-classes"
  for aar in "$out/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    # the test copy also lists the main AARs: those are unpacked once, for main
    [ "$scope" = test ] && [ -e "$out/aar/main/$(basename "$aar")" ] && continue
    dir="$out/aar/unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    if [ "$scope" = main ]; then
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resdirs+=(-S "$dir/res"); fi
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${resdirs[@]}" -A src/main/assets \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.obnerix.virtualgirlfriendprank
EOF
