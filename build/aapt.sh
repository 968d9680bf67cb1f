#!/usr/bin/env bash
# Links the app's resources with every library's res/ through Debian's aapt: writes R.java for the
# app and each library package, the resources.ap_ that Robolectric loads, and the
# test_config.properties through which Robolectric finds them.
# Arguments: the app's src/main, android-libs' target/aar-res, the app module's target folder.
set -euo pipefail
main=$1
aars=$2
target=$3
ids=$target/aapt-ids/res/values
mkdir -p "$ids" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=(-S "$main/res")
for dir in "$aars"/*/res; do
    res_args+=(-S "$dir")
done
# aapt 1 does not resolve an @id/ used before its @+id/: declare every @+id/ name up front.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$main/res" "$aars"/*/res | sed 's|@+id/||' | sort -u |
        sed 's|.*|    <item type="id" name="&"/>|'
    echo '</resources>'
} > "$ids/ids.xml"
res_args+=(-S "$target/aapt-ids/res")
aapt package -f -m --auto-add-overlay --no-crunch \
    -M "$main/AndroidManifest.xml" "${res_args[@]}" -A "$main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(paste -sd: "$aars/packages.txt")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.lormebex.threehundredxgame
PROPS
