#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources.  Usage: android-prep.sh <target-dir> <app-package> [patch-res] [more R packages]
#  1. explodes the AARs that maven-dependency-plugin copied to target/aars/{main,test}
#  2. unzips each classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test),
#     so they are on the compile and test class path
#  3. runs Debian's aapt over the app's res + every AAR's res -> R.java for the app and for each
#     library package (target/generated-sources/aapt) and target/resources.ap_ (loaded by Robolectric)
set -euo pipefail
T=$1; PKG=$2; PATCH=${3:-false}; MORE=${4:-}
BASE=$(cd "$(dirname "$0")/.." && pwd)/001_com
X=$T/aar-exploded; GEN=$T/generated-sources/aapt
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$X" "$GEN" "$T/aapt-ids"; mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes"
shopt -s nullglob

explode() {   # $1 = aar, $2 = where its classes go
  local d; d=$X/$(basename "$1" .aar)
  mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
RES=(); PKGS=()
for aar in "$T"/aars/main/*.aar; do
  explode "$aar" "$T/classes"
  d=$X/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  # a library with a non-empty R.txt has code that reads <its package>.R at run time
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/aars/test/*.aar; do explode "$aar" "$T/test-classes"; done

if [ "$PATCH" = true ]; then
  # Only for AARs newer than aapt1 understands (appcompat 1.3+, fragment 1.3+, material 1.3+):
  #  <id name=".."/> (lifecycle 2.3, savedstate 1.1)            -> <item type="id" name=".."/>
  #  <attr format=".." name="android:.."/> (constraintlayout 2.0) -> drop the format
  #  forward @id/.. references (material 1.3+ timepicker layouts) -> pre-declare every id
  for d in "$X"/*/res; do
    find "$d" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  done
  mkdir -p "$T/aapt-ids/values"
  { echo '<resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$BASE/src/main/res" "$X"/*/res --include='*.xml' |
      sed -E 's#@\+?id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
    echo '</resources>'; } > "$T/aapt-ids/values/ids.xml"
  RES+=(-S "$T/aapt-ids")
fi

EXTRA=$(printf '%s\n' "${PKGS[@]}" ${MORE//:/ } | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES[@]}" \
  --extra-packages "$EXTRA" \
  -I "$FRAMEWORK" \
  -J "$GEN" -F "$T/resources.ap_"
[ -f "$GEN/${PKG//.//}/R.java" ] || { echo "no R.java for $PKG" >&2; exit 1; }
echo "android-prep: $(ls "$T"/aars/main/*.aar | wc -l) main AARs, $(printf '%s\n' "${PKGS[@]}" | sort -u | wc -l) library R packages, resources.ap_ $(stat -c %s "$T/resources.ap_") bytes"
