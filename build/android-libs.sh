#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources) after copy-dependencies has put the
# Android libraries (aar files) in target/aar-files:
#  1. unpacks each aar once: its classes.jar into target/classes (androidx.test's into
#     target/test-lib-classes, for the tests only), its res/ into target/aar-res/<name> with the
#     four fixes that Debian's aapt needs (see fix_res below);
#  2. runs aapt once over the app's and the libraries' res/: target/resources.ap_ and every R class
#     in target/generated-sources/r (skipped when nothing changed since the last run);
#  3. writes com/android/tools/test_config.properties, with which Robolectric finds the resources.
set -euo pipefail

ROOT=$(cd "$(dirname "$0")/.." && pwd)
T=$ROOT/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
STAMP=$T/classes/.android-libs

command -v aapt >/dev/null || { echo "android-libs: aapt is missing (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-libs: $FRAMEWORK is missing (apt-get install android-framework-res)" >&2; exit 1; }

unpack() {  # unpack ZIP into DIR
    mkdir -p "$2"
    if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

fix_res() {  # copy library res/ $1 to $2 with the four aapt fixes
    local dir name
    mkdir -p "$2"
    for dir in "$1"/*/; do
        name=$(basename "$dir")
        # fix 3: folders qualified -v30 and above are dropped
        if [[ $name =~ -v([0-9]+)(-|$) ]] && [ "${BASH_REMATCH[1]}" -ge 30 ]; then continue; fi
        cp -r "$dir" "$2/$name"
    done
    # fix 1: <id name="x"/> becomes <item type="id" name="x"/>
    # fix 2: <attr format="..." name="android:..."> loses its format
    find "$2" -path '*/values*/*.xml' -exec perl -pi -e \
        's/<id\s+name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
         s{<attr\b([^>]*)>}{my $a = $1; $a =~ s/\s+format="[^"]*"// if $a =~ /name="android:/; "<attr$a>"}ge' {} +
    # fix 4: in layouts "@id/ becomes "@+id/
    find "$2" -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
}

# 1. unpack the libraries (again only when the set of aar files changed)
AARS=$(cd "$T/aar-files" && ls -l --time-style=+ *.aar | awk '{print $5, $NF}')
if [ ! -f "$STAMP" ] || [ "$AARS" != "$(cat "$STAMP")" ]; then
    rm -rf "$T/aars" "$T/aar-res" "$T/test-lib-classes"
    : > "$T/aar-packages.txt"
    for aar in "$T"/aar-files/*.aar; do
        name=$(basename "$aar" .aar)
        lib=$T/aars/$name
        unpack "$aar" "$lib"
        case $name in
            androidx.test.*) dest=$T/test-lib-classes ;;
            *) dest=$T/classes ;;
        esac
        [ -f "$lib/classes.jar" ] && unpack "$lib/classes.jar" "$dest"
        if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ] && [ "$dest" = "$T/classes" ]; then
            fix_res "$lib/res" "$T/aar-res/$name"
            grep -o 'package="[^"]*"' "$lib/AndroidManifest.xml" | head -1 | cut -d'"' -f2 >> "$T/aar-packages.txt"
        fi
    done
    rm -f "$T/classes/META-INF/MANIFEST.MF"
    mkdir -p "$T/test-lib-classes"
    rm -f "$T/resources.ap_"
    echo "$AARS" > "$STAMP"
fi

# 2. aapt: resource table and R classes.
run_aapt() {
    local args=(-S "$ROOT/src/main/res") res
    for res in "$T"/aar-res/*/; do args+=(-S "$res"); done
    rm -rf "$T/generated-sources/r"
    mkdir -p "$T/generated-sources/r"
    # the libraries' own harmless warnings are left out of the output
    aapt package -f -m -M "$ROOT/src/main/AndroidManifest.xml" "${args[@]}" --auto-add-overlay \
        --extra-packages "$(sort -u "$T/aar-packages.txt" | paste -sd:)" -I "$FRAMEWORK" \
        -F "$T/resources.ap_" -J "$T/generated-sources/r" > "$T/aapt.log" 2>&1
}

if [ ! -f "$T/resources.ap_" ] \
    || [ -n "$(find "$ROOT/src/main/res" "$ROOT/src/main/AndroidManifest.xml" -newer "$T/resources.ap_" | head -1)" ]; then
    ok=true
    run_aapt || ok=false
    grep -v -e 'libpng warning' -e 'nothing matches overlay file' "$T/aapt.log" >&2 || true
    if [ "$ok" != true ]; then
        rm -f "$T/resources.ap_"
        echo "android-libs: aapt failed (errors above)" >&2
        exit 1
    fi
fi

# 3. where Robolectric finds the resources
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=mic.app.gastosdiarios
EOF
