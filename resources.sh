#!/usr/bin/env bash
# Links an app module's resources for Robolectric: resources.sh MODULE_DIR PATH_TO_GIVEN_R_JAVA [PACKAGE ASSET]
# Every resource keeps the numeric id its given R.java holds (aapt2 --stable-ids); R.java stays the R class.
# With PACKAGE and ASSET, the app's assets are target/assets: src/main/assets and PACKAGE (a package linked
# before, 002 bundles 001's) under the name ASSET.
set -euo pipefail
cd "$1"
r="$2"
pkg=$(sed -n 's/^package \([a-z0-9_.]*\);.*/\1/p' "$r")
mkdir -p target/test-classes/com/android/tools src/main/assets
assets=src/main/assets
if [ $# -ge 4 ]; then
  assets=target/assets
  rm -rf "$assets" && cp -r src/main/assets "$assets" && cp "$3" "$assets/$4"
fi
awk -v pkg="$pkg" '
  /static final class/ { type = $5 }
  type != "styleable" && match($0, /int [A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+)/) {
    split(substr($0, RSTART + 4, RLENGTH - 4), kv, / *= */)
    v = kv[2]; if (v !~ /^0x/) v = sprintf("0x%08x", v)
    printf "%s:%s/%s = %s\n", pkg, type, kv[1], v
  }' "$r" > target/stable-ids.txt
aapt2 compile --dir src/main/res -o target/res.zip
aapt2 link -o target/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml -A "$assets" --stable-ids target/stable-ids.txt target/res.zip
here=$(pwd)
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$here/target/resources.ap_
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/$assets
PROPS
