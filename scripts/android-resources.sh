#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into <build>/aars, puts their classes on the class path
# (<build>/classes, test-only AARs into <build>/test-classes) and runs Debian's aapt over the
# project's res and every AAR's res, making R.java and the resource APK Robolectric reads.
set -euo pipefail
base="$1"
build="$2"
work="$build/aar-unpacked"
rm -rf "$work" "$build/generated-sources/r"
mkdir -p "$work" "$build/classes" "$build/test-classes" "$build/generated-sources/r"

res_args=()
packages="com.fenranix.auth"
for aar in "$build"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$work/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    case "$name" in
        androidx.test*) dest="$build/test-classes" ;;
        *) dest="$build/classes" ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]
    done
    case "$name" in androidx.test*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages="$packages:$pkg"
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" \
    -J "$build/generated-sources/r" \
    -F "$build/resources.ap_"
