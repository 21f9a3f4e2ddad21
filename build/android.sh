#!/usr/bin/env bash
# Android part of the Maven build (run by antrun at generate-sources):
# unpacks the AARs that dependency:copy-dependencies put in target/aar/{main,test},
# puts their classes on the compile (main) or test class path, and compiles the app's
# resources with Debian's aapt into target/sfinder.ap_ and R classes.
set -euo pipefail
base=$1
target=$2
aar=$target/aar
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/aapt"

unpack() { # $1 = main|test, $2 = classes folder
    local f dir
    for f in "$aar/$1"/*.aar; do
        [ -e "$f" ] || continue
        dir=$aar/unpacked/$(basename "$f" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$f" -d "$dir"
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then
                unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ] # 11: no META-INF
            fi
        done
    done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

res_args=()
packages=()
for f in "$aar/main"/*.aar; do
    dir=$aar/unpacked/$(basename "$f" .aar)
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/aapt" \
    -F "$target/sfinder.ap_"
