#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes on the class path (main AARs into target/classes, test-only AARs into
# target/test-classes), and links the app's resources with theirs through Debian's aapt, giving R for
# com.daldeto.gts and the library packages, and target/gts.ap_ (resources and assets) for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar $T/tmp $T/generated-sources/r

unpack() { # aar, classes dir
    local d=$T/aar/$(basename "$1" .aar)
    if [ ! -d "$d" ] || [ "$1" -nt "$d" ]; then
        rm -rf "$d"; unzip -qo "$1" -d "$d"
    fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}

res=() packages=()
for aar in $T/aars/main/*.aar; do
    unpack "$aar" $T/classes
    d=$T/aar/$(basename "$aar" .aar)
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
    case "$(basename "$aar")" in
        # Their attrs clash with the Support Library's in aapt; their R still comes from --extra-packages.
        androidx.core.core.aar|androidx.coordinatorlayout.coordinatorlayout.aar) ;;
        *) [ -d "$d/res" ] && res+=(-S "$d/res") ;;
    esac
done
for aar in $T/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

out=$T/gts.ap_
if [ -f "$out" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml pom.xml build $T/aars -newer "$out" -print -quit)" ]; then
    exit 0
fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$extra" \
    -J $T/generated-sources/r -F "$out"
