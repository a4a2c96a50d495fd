#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that dependency:copy put in target/aar (their
# classes into target/classes), fetches Cordova's framework sources from npm, packs the stand-in
# game of stubs/game into the asset noname.zip, and links the resources with Debian's aapt into
# R.java (app and libraries) and target/resources.ap_, which Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/cordova"
rm -rf "$T/assets" && cp -r src/main/assets "$T/assets"

res=()
pkgs=()
for aar in "$T"/aar/*.aar; do
    dir="$T/aar-x/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        # Debian's aapt reads <item type="id">, not the newer <id> tag.
        find "$dir" -path '*/res/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
        done
    fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

if [ ! -d "$T/cordova/package" ]; then
    (cd "$T/cordova" && npm pack --silent cordova-android@9.1.0 >/dev/null \
        && tar xzf cordova-android-9.1.0.tgz package/framework/src package/bin/templates/project/assets/www/cordova.js)
fi
mkdir -p "$T/assets/www"
cp "$T/cordova/package/bin/templates/project/assets/www/cordova.js" "$T/assets/www/"
(cd stubs/game && jar cfM "$T/assets/noname.zip" .)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A "$T/assets" -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.widget.noname.qingyao
PROPS
