#!/bin/bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class paths and makes
# R for the app, com.rendara and each AAR package with aapt, plus target/resources.ap_ for Robolectric;
# compiles the native library stand-in into target/native.
set -euo pipefail
FRAMEWORK=$1
JDK=$2
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aars/x
RES=(-S src/main/res)
PKGS=com.rendara
unpack() { # $1 aar, $2 classes dir
    local d=$T/aars/x/$(basename "$1" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -qo "$1" -d "$d"
        [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
            -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
            -e '/<attr name="android:lStar"\s*\/>/d' {} +
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
}
for a in $T/aars/main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" $T/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -I "$FRAMEWORK" \
    --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/resources.ap_
# android:lStar (API 31) is not in the API 29 framework: give androidx.core's R the index of its own lStar
for r in $(grep -rl 'ColorStateListItem_lStar' $T/generated-sources/r); do
    grep -q ColorStateListItem_android_lStar "$r" || sed -i \
        's/\(public static \(final \)\?int ColorStateListItem_lStar\s*=\s*\([0-9]*\);\)/\1 public static final int ColorStateListItem_android_lStar=\3;/' "$r"
done
mkdir -p $T/native
gcc -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" -o $T/native/libcherry.so stubs/native/cherry.c
