#!/bin/bash
# Build step run by Maven (generate-sources): puts the classes of the AAR dependencies on the class
# paths (Maven leaves AARs off them), and links the app's and the AARs' resources with Debian's aapt,
# which writes R for the app and for every AAR package, plus the resource apk Robolectric loads.
# Usage: bash scripts/android-prepare.sh FRAMEWORK_RES_APK   (from the project root)
set -euo pipefail
FW=$1
T=$PWD/target
A=$T/aar
mkdir -p "$A/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt" "$T/aapt"
TOOLS="$A/tools/asm-9.7.jar:$A/tools/asm-commons-9.7.jar"

list() { tr ':' '\n' < "$1" | grep -v '^$' || true; }
runtime=$(list "$A/runtime.txt")
testonly=$(comm -13 <(echo "$runtime" | sort) <(list "$A/test.txt" | sort))

# aapt v1 rejects some forms that newer tools accept; rewrite them in the unpacked copy.
fix_values() {
  local f
  for f in "$1"/res/values*/*.xml; do
    [[ -f $f ]] || continue
    sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' \
      -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
      "$f"
  done
}

unpack() { # aar, class output dir
  local aar=$1 out=$2 name dir jar
  name=$(basename "$(dirname "$(dirname "$aar")")")-$(basename "$aar" .aar)
  dir=$A/x/$name
  if [[ ! -f $dir/.done ]]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    fix_values "$dir"
    rm -rf "$dir"/res/*-v3[0-9]  # beyond API 29's framework-res.apk, which aapt links against
    if [[ -f $dir/classes.jar ]] && [[ $(unzip -p "$dir/classes.jar" | grep -c -a 'android/support/' || true) -gt 0 ]]; then
      java -cp "$TOOLS" scripts/Jetify.java "$dir/classes.jar" "$dir/classes-x.jar"
      mv "$dir/classes-x.jar" "$dir/classes.jar"
    fi
    touch "$dir/.done"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [[ -f $jar ]] && { unzip -qq -o "$jar" -x 'META-INF/*' -d "$out" > /dev/null 2>&1 || [[ $? == 11 ]]; }
  done
  echo "$dir"
}

RES=(-S src/main/res)
PKGS=()
for aar in $runtime; do
  dir=$(unpack "$aar" "$T/classes")
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    RES+=(-S "$dir/res")
    PKGS+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
for aar in $testonly; do unpack "$aar" "$T/test-classes" > /dev/null; done

# Every id named anywhere, declared in one last, lowest-priority folder, so that an @id/x met before
# its @+id/x links.
mkdir -p "$A/ids/res/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' src/main/res "$A"/x/*/res 2>/dev/null | sed -E 's#@\+?id/##' | sort -u \
    | sed -E 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > "$A/ids/res/values/ids.xml"
RES+=(-S "$A/ids/res")

# Framework attributes newer than API 29 that the AARs name (ids as in android.R of API 35), in a
# second framework package for aapt to link against.
F=$A/fw-extra
mkdir -p "$F/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$F/AndroidManifest.xml"
cat > "$F/res/values/public.xml" <<XML
<resources>
  <attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$F/AndroidManifest.xml" -S "$F/res" -F "$F/extra.apk"

ASSETS=()
[[ -d src/main/assets ]] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -I "$F/extra.apk" \
  "${RES[@]}" "${ASSETS[@]}" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$T/generated-sources/aapt" -F "$T/aapt/resources.ap_" 2>&1 | { grep -v 'ResourceType W' || true; }

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=com.tools.tiantianshouru
PROPS
