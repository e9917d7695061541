#!/usr/bin/env bash
# Android build step that Maven runs in generate-sources (pom.xml, maven-antrun-plugin), with the
# main AARs and then the test AARs as two space-separated lists. It unpacks each AAR, puts its
# classes into target/classes (test AARs: target/test-classes), compiles the app's resources with
# the libraries' by Debian's aapt into target/resources.ap_ and R classes for every package, and
# tells Robolectric where that file is.
set -eu
cd "$(dirname "$0")"
rm -rf target/aar
mkdir -p target/aar target/classes target/test-classes/com/android/tools target/generated-sources/r
res=(-S src/main/res)
packages=()

# unpack AAR CLASSES_DIR: the AAR goes to target/aar/<last groupId part>-<file name>
unpack() {
    dir=target/aar/$(basename "$(dirname "$(dirname "$(dirname "$1")")")")-$(basename "$1" .aar)
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
}

for aar in $1; do
    unpack "$aar" target/classes
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in ${2:-}; do
    unpack "$aar" target/test-classes
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
    -J target/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F target/resources.ap_
echo "android_resource_apk=$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
