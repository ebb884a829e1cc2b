#!/usr/bin/env bash
# Prepares the sources the compilers read: copies src/main/java into target/app-src less the files
# that build/excluded.txt keeps out, unpacks the AAR dependencies that copy-dependencies left in
# target/aar (classes into target/classes), links the app's and the libraries' resources with aapt
# into target/resources.ap_ and the R classes, and generates the view-binding classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; X=$T/aar/x; G=$T/generated-sources/r
rm -rf $X $G $T/app-src && mkdir -p $X $T/classes $G $T/app-src
(cd src/main/java && find . -type f | sed 's#^\./##' | grep -vxF -f ../../../build/excluded.txt \
  | xargs -d '\n' cp --parents -t ../../../$T/app-src)
res=(); pkgs=()
for aar in $T/aar/*.aar; do
  d=$X/$(basename "$aar" .aar); mkdir -p "$d"
  (cd "$d" && unzip -o -q "../../$(basename "$aar")" classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true)
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -o -q "../../$d/classes.jar" -x 'META-INF/*')
  if [ -d "$d/res" ]; then
    # aapt 1 reads neither <id name=".."/> nor a format on an android: attribute
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $G \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
python3 build/bindings.py src/main/res/layout $G
