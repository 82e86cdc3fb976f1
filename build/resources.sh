#!/usr/bin/env bash
# Called by the Maven build (generate-sources). Unpacks each AAR that Maven copied to target/aar,
# puts its classes.jar on the class path (target/classes), then builds R for the app, the engine
# and every AAR, and the resource table that Robolectric reads, with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
aars=target/aar
gen=target/generated-sources/r
mkdir -p target/classes "$gen" target/test-classes/com/android/tools
res=(-S src/main/res)
packages=com.dreamit.engine
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "../$(basename "$aar")")
    if [ -f "$dir/classes.jar" ]; then
        (cd target/classes && jar xf "../../$dir/classes.jar")
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
    --custom-package com.lorsator.container --extra-packages "$packages" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=target/resources.ap_
android_custom_package=com.lorsator.container
PROPERTIES
