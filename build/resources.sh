#!/usr/bin/env bash
# Compiles and links src/main/res with Debian's aapt2 (R for the app, its extra packages and the
# AARs), puts the AARs' classes on the class paths, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
CHANNEL=${1:-100}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-libs $T/test-classes/com/android/tools $T/generated-sources/r $T/flat
rm -rf $T/generated-sources/r/* $T/flat/*

# AAR classes: the compile scope's into target/classes, the test scope's into target/test-libs
packages=tv.fun.flashcards.common:tv.fun.flashcards.paysdk:com.obrilor.sdk.account
aarres=()
for aar in $T/aars/*.aar $T/test-aars/*.aar; do
  name=$(basename "$aar" .aar)
  case "$aar" in
    $T/test-aars/*) [ -f "$T/aars/$name.aar" ] && continue; out=$T/test-libs ;;
    *) out=$T/classes ;;
  esac
  dir=$T/unpacked/$name
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }  # 11: only META-INF
  done
  if [ "$out" = $T/classes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o $T/flat/$name.zip
    aarres+=(-R $T/flat/$name.zip)
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages=$packages:$pkg
  fi
done

aapt2 compile --dir src/main/res -o $T/flat/app.zip
sed "s/\${channel}/$CHANNEL/" src/main/AndroidManifest.xml > $T/AndroidManifest.xml
link() {
  aapt2 link -o $T/resources.apk -I $FRAMEWORK --manifest $T/AndroidManifest.xml -A src/main/assets \
    --auto-add-overlay --extra-packages "$packages" "${aarres[@]}" $T/flat/app.zip "$@"
}
# First link names every resource; the ids that res/Resources2.java fixes are then kept for those names
link --output-text-symbols $T/R.txt
python3 build/stable_ids.py src/main/java/tv/fun/flashcards/res/Resources2.java $T/R.txt > $T/stable-ids.txt
link --stable-ids $T/stable-ids.txt --java $T/generated-sources/r

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=tv.fun.flashcards
PROPS

# The stand-in server's TLS certificate for the app's https hosts (stubs/server)
sh stubs/server/tls.sh >/dev/null 2>&1
# A hosts file for each test fork N: the stand-in server of fork N answers on 127.0.0.N
for n in 1 2 3 4; do sed "s/^127\.0\.0\.1 /127.0.0.$n /" stubs/server/hosts > $T/hosts-$n; done
