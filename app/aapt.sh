#!/bin/sh
# Builds R.java and the resource apk with Debian's aapt (packages aapt, android-framework-res).
# Run by app/pom.xml in generate-sources, from the app module's folder:
#   sh aapt.sh SRC_MAIN AARS_DIR TARGET
# SRC_MAIN holds AndroidManifest.xml, res/ and assets/; AARS_DIR holds one unzipped AAR per folder.
# Writes TARGET/generated-sources/r (R.java of the app and of every AAR package),
# TARGET/resources.ap_ (resource table, compiled manifest, res and assets), TARGET/merged-assets
# and TARGET/test-classes/com/android/tools/test_config.properties (read by Robolectric).
set -eu
src=$(cd "$1" && pwd)
aars=$(cd "$2" && pwd)
mkdir -p "$3"
target=$(cd "$3" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

# The AARs' res folders, those that depend on others first: an AAR's R.txt lists its
# dependencies' resources too, so the longer R.txt goes first.
libs=$(for d in "$aars"/*/; do
  [ -d "$d/res" ] && echo "$(wc -l < "$d/R.txt") ${d%/}"
done | sort -rn | cut -d' ' -f2)

# aapt (Android 10) rejects forward @id references that newer libraries use:
# declare every @+id name of all res folders first.
mkdir -p "$target/generated-res/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for d in "$src/res" $(for l in $libs; do echo "$l/res"; done); do
    if [ -d "$d" ]; then grep -rhoE '@\+id/[A-Za-z0-9_]+' "$d" || true; fi
  done | sed 's|@+id/||' | sort -u | sed 's|.*|  <item type="id" name="&"/>|'
  echo '</resources>'
} > "$target/generated-res/values/ids.xml"

res_args="-S $src/res -S $target/generated-res"
packages=""
for l in $libs; do
  res_args="$res_args -S $l/res"
done
for d in "$aars"/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case ":$packages:" in *":$p:"*) ;; *) packages="${packages:+$packages:}$p" ;; esac
done

# Assets: the AARs' first, the app's over them. Robolectric reads them from the resource apk.
rm -rf "$target/merged-assets"
mkdir -p "$target/merged-assets"
for d in "$aars"/*/; do
  if [ -d "$d/assets" ]; then cp -R "$d/assets/." "$target/merged-assets/"; fi
done
if [ -d "$src/assets" ]; then cp -R "$src/assets/." "$target/merged-assets/"; fi

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
  -M "$src/AndroidManifest.xml" \
  -I "$framework" \
  $res_args \
  --extra-packages "$packages" \
  -A "$target/merged-assets" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$src/AndroidManifest.xml
android_merged_assets=$target/merged-assets
android_custom_package=vellavio.ru.relaxfm
EOF
