#!/usr/bin/env bash
# Build step, run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied
# (classes into target/classes, the test AARs' into target/test-classes), retargets Glide 3 at androidx, and runs Debian's aapt once to make
# every R.java (the app's, the two library packages' and each AAR's) and the resource APK that
# Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for aar in "$target"/test-aars/*.aar; do
    unzip -qo "$aar" classes.jar -d "$target/aar/test"
    unzip -qo "$target/aar/test/classes.jar" -d "$target/test-classes"
done
res=()
packages=(com.dratetia.support.ad.business com.dratetia.support.photomaster)
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ]; then
        # aapt (v1) knows no <id name="x"/>.
        { grep -rlZ '<id name=' "$dir/res" || true; } | xargs -0 -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
java tools/RetargetGlide.java "$target"/glide/glide-*.jar "$target/classes"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
