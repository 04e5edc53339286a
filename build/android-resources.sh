#!/usr/bin/env bash
# Unpacks the AAR libraries that maven-dependency-plugin copied to <target>/aar: their classes go
# to <target>/classes, their res/ is linked with the app's res/ by Debian's aapt into R.java and
# <target>/app-res.apk (what Robolectric loads).
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=(-S "$root/res")
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ] && [ "$name" != monitor ] && [ "$name" != espresso-idling-resource ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -M "$root/AndroidManifest.xml" "${res_args[@]}" -A "$root/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/app-res.apk"
# The app's own src/main/java holds its Manifest class (the C2D_MESSAGE permission name).
rm -f "$target/generated-sources/r/com/ObnoTec/Benzinpreise/Manifest.java"
