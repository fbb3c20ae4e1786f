#!/usr/bin/env bash
# Called by the Maven build (generate-sources) with the main and the test AARs, each list joined
# by ':'. Maven puts no AAR on a class path, so their classes are unpacked into target/classes and
# target/test-classes; then Debian's aapt makes R (the library's and the AARs') and the resource
# apk that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
t=$PWD/target
manifest=$PWD/src/main/AndroidManifest.xml
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res=(-S "$PWD/src/main/res")
pkgs=()

unpack() { # aar, classes dir
    dir=$t/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*'; fi
    done
}

# Only the main AARs' resources and R classes go into the library.
IFS=: read -ra main <<< "${1:-}"
for aar in "${main[@]}"; do
    unpack "$aar" "$t/classes"
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    # support-compat's resources clash with androidx.core's; its R still comes from its package.
    case "$dir" in */support-compat-*) continue ;; esac
    if [ -d "$dir/res" ]; then
        # aapt 1 does not know <id name=.../> in values files.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
    fi
done
IFS=: read -ra tests <<< "${2:-}"
for aar in "${tests[@]}"; do unpack "$aar" "$t/test-classes"; done

# The resource apk is read only by Robolectric, so it carries the tests' assets too.
aapt package -f -m --auto-add-overlay -M "$manifest" -A "$PWD/src/test/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$t/resources.ap_
android_custom_package=cn.renveto.lib
EOF
