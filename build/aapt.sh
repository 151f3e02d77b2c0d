#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin). Args: <basedir> <build dir>
#  1. unzips each AAR copied by maven-dependency-plugin (target/aar-files/{main,test}) to target/aars/...
#  2. puts each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
#  3. aapt: R.java for the app package and every library package (--extra-packages), and resources.ap_
#  4. writes com/android/tools/test_config.properties for Robolectric's binary resource mode
#  The assets are src/main/assets plus databases/meuserconf.db, the bundled database, built with
#  sqlite3 from src/main/db/meuserconf.sql.
set -euo pipefail
BASE=$1
TARGET=$2
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

if ! command -v "$AAPT" >/dev/null || ! command -v sqlite3 >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "aapt.sh: need Debian's aapt, sqlite3 and framework-res.apk: apt-get install -y aapt android-framework-res sqlite3" >&2
  exit 1
fi

MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$TARGET/assets
GEN=$TARGET/generated-sources/r
AP=$TARGET/resources.ap_
rm -rf "$APP_ASSETS"; mkdir -p "$APP_ASSETS/databases"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$APP_ASSETS/"
sqlite3 "$APP_ASSETS/databases/meuserconf.db" < "$BASE/src/main/db/meuserconf.sql"
mkdir -p "$TARGET/classes" "$TARGET/test-classes"

unz() {     # unzip; exit code 11 = nothing matched (e.g. support-v4's classes.jar holds only META-INF)
  unzip -qo "$@" || [ $? -eq 11 ]
}

unpack() {   # $1 = main|test, $2 = class output dir
  local kind=$1 out=$2 f name dir
  for f in "$TARGET/aar-files/$kind"/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar)
    dir=$TARGET/aars/$kind/$name
    if [ ! -d "$dir" ] || [ "$f" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unz "$f" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then unz "$dir/classes.jar" -x 'META-INF/*' -d "$out"; fi
    for j in "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then unz "$j" -x 'META-INF/*' -d "$out"; fi
    done
  done
}
unpack main "$TARGET/classes"
unpack test "$TARGET/test-classes"

# aapt1 aborts with "First type is not attr!" unless type id 0x01 is attr. If public.xml pins another
# type (e.g. anim) to 0x7f01xxxx, give that type a free type id K in a staged copy of res/, run aapt,
# then swap type ids 0x01 <-> K in resources.ap_, R.java and R.txt (build/SwapTypeIds.java).
SWAP=
PUBLIC=$APP_RES/values/public.xml
if [ -f "$PUBLIC" ]; then
  T1=$(grep -o '<public [^>]*>' "$PUBLIC" | grep -i 'id="0x7f01' | grep -v 'type="attr"' | sed 's/.*type="\([^"]*\)".*/\1/' | sort -u)
  if [ -n "$T1" ]; then
    [ "$(echo "$T1" | wc -l)" = 1 ] || { echo "aapt.sh: several types pinned to 0x01: $T1" >&2; exit 1; }
    K=$(grep -o '<public [^>]*type="attr"[^>]*>' "$PUBLIC" | grep -o 'id="0x7f[0-9a-fA-F]\{2\}' | head -1 | cut -c9-10 || true)
    if [ -z "$K" ]; then
      USED=$(grep -o 'id="0x7f[0-9a-fA-F]\{2\}' "$PUBLIC" | cut -c9-10 | tr 'A-F' 'a-f' | sort -u)
      for i in $(seq 2 255); do K=$(printf '%02x' "$i"); echo "$USED" | grep -qx "$K" || break; done
    fi
    STAGED=$TARGET/staged-res
    rm -rf "$STAGED"; cp -r "$APP_RES" "$STAGED"
    sed -i -e "/type=\"$T1\"/s/id=\"0x7f01/id=\"0x7f$K/" -e "/type=\"attr\"/s/id=\"0x7f$K/id=\"0x7f01/" "$STAGED/values/public.xml"
    APP_RES=$STAGED
    SWAP=0x$K
    echo "aapt.sh: type $T1 pinned to 0x01: aapt runs with it at 0x$K, then ids 0x01 <-> 0x$K are swapped"
  fi
fi

# library res dirs (after the app's: the first -S wins) and library packages that need an R class
RES_ARGS=(-S "$APP_RES")
PKGS=()
for dir in "$TARGET"/aars/main/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN"
set -x
"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" \
  -A "$APP_ASSETS" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  --output-text-symbols "$TARGET" \
  -F "$AP"
{ set +x; } 2>/dev/null
if [ -n "$SWAP" ]; then
  java "$BASE/build/SwapTypeIds.java" 0x01 "$SWAP" "$AP" "$GEN" "$TARGET/R.txt"
fi

CFG=$TARGET/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$CFG")"
cat > "$CFG" <<PROPS
android_resource_apk=$AP
android_merged_manifest=$MANIFEST
android_merged_assets=$APP_ASSETS
android_custom_package=com.calvodex.meuserconf
PROPS
echo "aapt.sh: R.java for com.calvodex.meuserconf + $EXTRA; $AP"
