#!/usr/bin/env bash
# Unpacks the library AARs listed by maven-dependency-plugin (target/aars.txt): classes and libs/*.jar
# into target/classes, res/ into target/aar-res/<name>/res for aapt, and each package that has
# resources (a non-empty R.txt) into target/aar-res/packages.txt.
set -euo pipefail
target=$1
out=$target/aar-res
rm -rf "$out" "$target/aar-tmp"
mkdir -p "$out" "$target/classes"
: > "$out/packages.txt"
tr ':' '\n' < "$target/aars.txt" | while read -r aar; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    tmp=$target/aar-tmp/$name
    mkdir -p "$tmp"
    unzip -q -o "$aar" -d "$tmp"
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$tmp/res" ]; then
        mkdir -p "$out/$name"
        cp -r "$tmp/res" "$out/$name/res"
        # aapt 1 reads neither <id name=".."/> nor a format on a redeclared android: attribute.
        find "$out/$name/res" -path '*values*' -name '*.xml' -exec sed -i \
            -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' {} +
    fi
    if grep -q "[a-z]" "$tmp/R.txt" 2>/dev/null; then
        sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -n 1 >> "$out/packages.txt"
    fi
done
rm -rf "$target/aar-tmp"
