#!/usr/bin/env bash
# Puts the AARs' classes on the class path (target/classes) and runs Debian's aapt to make R and the
# resources .ap_ that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/classes target/aars target/generated-sources/r
res_args=()
packages=()
for a in target/aar-files/*.aar; do
    d=target/aars/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -q -o "$a" -d "$d" classes.jar AndroidManifest.xml 'res/*' 'libs/*' || true
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && (cd target/classes && unzip -q -o "../../$j" -x 'META-INF/*' || true)
        done
    fi
    # the old support library brings only classes: its resources would clash with androidx's
    case "$(basename "$a")" in support-*) continue ;; esac
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
bash stubs/server/make-keystore.sh
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r --extra-packages "$extra" \
    -F target/resources.ap_
