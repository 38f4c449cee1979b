#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the Support Library AARs onto the class paths,
# makes R and the resource apk with Debian's aapt, and writes the config Robolectric reads.
set -e
cd "$(dirname "$0")"
T=${1:-target}
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-x"
res=()
pkgs=()
for a in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
    n=$(basename "$a" .aar)
    d="$T/aar-x/$n"
    case "$a" in
        */aar-test/*) [ -f "$T/aar/$n.aar" ] && continue; out="$T/test-aar-classes" ;;
        *) out="$T/classes" ;;
    esac
    if [ ! -d "$d" ]; then
        unzip -qo "$a" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    fi
    [ "$out" = "$T/classes" ] || continue
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
