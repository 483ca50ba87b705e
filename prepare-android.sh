#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin) in a module's folder at generate-sources, after
# dependency:copy-dependencies has put the module's AARs in target/aar. It unpacks their classes
# into target/aar-classes (javac's and Surefire's class path), makes R for the module, the
# library modules named as arguments and the AARs with Debian's aapt, and writes the
# test_config.properties through which Robolectric finds the manifest and resources.
set -euo pipefail
module=$(pwd)
target=$module/target
manifest=$module/src/main/AndroidManifest.xml
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

rm -rf "$target/aar-classes" "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-classes" "$target/aar-unpacked" "$target/generated-sources/r" \
    "$target/test-classes/com/android/tools"
res=(-S "$module/src/main/res")
packages=()
for library in "$@"; do
    res+=(-S "$module/$library/src/main/res")
    packages+=("$(package_of "$module/$library/src/main/AndroidManifest.xml")")
done
for aar in "$target"/aar/*.aar; do
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    (cd "$target/aar-classes" && jar xf "$dir/classes.jar")
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then packages+=("$(package_of "$dir/AndroidManifest.xml")"); fi
done
aapt package -f -m --auto-add-overlay --non-constant-id \
    -I /usr/share/android-framework-res/framework-res.apk -M "$manifest" "${res[@]}" \
    -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$(package_of "$manifest")
EOF
