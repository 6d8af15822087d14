#!/usr/bin/env bash
# Runs in Maven's generate-sources phase, after the AAR dependencies are copied into target/aar
# (and the test-only ones into target/aar-test). It unpacks each AAR and puts its classes where
# javac and Robolectric find them, compiles the manifest and every res/ folder with Debian's aapt
# into R.java and a resource package, and tells Robolectric where that package is.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack_classes() { # $1: folder of AARs, $2: class output folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -f "$aar" ] && unzip -qo "$aar" -d "${aar%.aar}"
    done
    for jar in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}
unpack_classes "$target/aar" "$target/classes"
unpack_classes "$target/aar-test" "$target/test-classes"

# aapt reads an id only in its older form, <item type="id" name="..."/>
sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|' "$target"/aar/*/res/values/values.xml
res_args=(-S src/main/res)
packages=()
for aar in "$target"/aar/*/; do
    [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
    packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${packages[*]}")

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

config="$target/test-classes/com/android/tools/test_config.properties"
mkdir -p "$(dirname "$config")"
cat > "$config" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dortevik.KidsLearnIslam
PROPS
