#!/bin/bash
# Runs at generate-sources. $1 = project basedir, $2 = app package.
# - compiles app + AAR resources with Debian's aapt (aapt1) against API 29 framework-res.apk
#   -> target/generated-sources/r/**/R.java (app package + every AAR package)
#   -> target/android/resources.ap_ (binary resources for Robolectric)
# - unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (main) / target/test-classes (test AARs)
# - writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE="$1"; PKG="$2"
T="$BASE/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/android" \
         "$T/generated-test-resources/android/com/android/tools"

unzip_classes() { # $1 aar dir, $2 dest
  local jar
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    # -x fails (exit 11) when the jar has no META-INF: fall back to a plain unzip
    unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || unzip -q -o "$jar" -d "$2"
  done
  return 0
}

shopt -s nullglob
# explode the .aar files copied by dependency:copy-dependencies
for kind in main test; do
  for f in "$T"/aar-files/$kind/*.aar; do
    n=$(basename "$f" .aar); dest="$T/aars-$kind/$n"
    if [ ! -d "$dest" ] || [ "$f" -nt "$dest" ]; then rm -rf "$dest"; mkdir -p "$dest"; unzip -q -o "$f" -d "$dest"
      # aapt1 knows no <id name=".."/> tag (aapt2 syntax): rewrite to <item type="id" ../>
      [ -d "$dest/res" ] && find "$dest/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  done
done
RES_ARGS=(); PKGS=()
for d in "$T"/aars-main/*/; do
  d="${d%/}"
  unzip_classes "$d" "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
done
for d in "$T"/aars-test/*/; do unzip_classes "${d%/}" "$T/test-classes"; done

EXTRA=$(IFS=:; echo "${PKGS[*]:-}")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
rm -rf "$T/generated-sources/r"/*
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  --min-sdk-version 21 --target-sdk-version 29 \
  -J "$T/generated-sources/r" \
  -F "$T/android/resources.ap_"

cat > "$T/generated-test-resources/android/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=$PKG
PROPS
