#!/usr/bin/env bash
# Makes R.java (target/generated-sources/r) for the app's package and for every other package whose R the code
# imports, and the resource package that Robolectric reads in its binary resource mode (target/resources.ap_,
# named in com/android/tools/test_config.properties). First it unpacks each AAR that Maven copied to target/aars
# under target/aar/NAME and its classes.jar (and libs/*.jar) into target/classes. Usage: tools/aapt.sh FRAMEWORK_RES_APK
set -euo pipefail
cd "$(dirname "$0")/.."
fw=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
out=$t/generated-sources/r
rm -rf "$out"; mkdir -p "$out" $t/classes/com/android/tools
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  [ -d "$d" ] && [ "$d" -nt "$a" ] && continue
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$a")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd $t/classes && jar xf "$OLDPWD/$j" && rm -rf META-INF)
  done
  touch "$d"
done
res=(-S src/main/res)
for r in $t/aar/*/res; do [ -d "$r" ] && [ -n "$(ls -A "$r")" ] && res+=(-S "$r"); done
# the packages whose R the code imports, beside the app's: the AARs' own and the app's other resource packages
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar/*/AndroidManifest.xml | sort -u)
pkgs="$pkgs $(cat src/main/res-packages.txt 2>/dev/null | grep -v '^#' || true)"
extra=$(echo $pkgs | tr ' ' ':')
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$fw" \
  "${res[@]}" "${assets[@]}" -J "$out" ${extra:+--extra-packages "$extra"} -F $t/resources.ap_
root=$(pwd)
cat > $t/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.zaltatro.android.remix
P
