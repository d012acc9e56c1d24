#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin
# has copied every AAR dependency to target/aars/<groupId>.<artifactId>.aar.
#  1. copies src/main/java, less the files named in build/not-in-build.txt, and stubs/java
#     to target/main-src, the one source root that kotlinc and javac compile;
#  2. puts each AAR's classes.jar (and libs/*.jar) into target/classes, so that
#     kotlinc, javac, surefire and exec all see them;
#  3. runs aapt over the app's res/ plus every AAR's res/, giving the app's R.java and the
#     resource APK Robolectric loads, and writes a small R for every library package;
#  4. writes com/android/tools/test_config.properties, which tells Robolectric which
#     resource APK, manifest and package to use.
set -euo pipefail
basedir=$1
target=$2
package=$3
framework=/usr/share/android-framework-res/framework-res.apk

aars=$target/aars
classes=$target/classes
src=$target/main-src
gen=$target/generated-sources/r
apk=$target/resources.ap_
testcfg=$target/test-classes/com/android/tools/test_config.properties

rm -rf "$src" && mkdir -p "$classes" "$src" "$(dirname "$testcfg")"
cp -r "$basedir/src/main/java/." "$src/"
[ -d "$basedir/stubs/java" ] && cp -r "$basedir/stubs/java/." "$src/"
grep -v '^\s*\(#\|$\)' "$basedir/build/not-in-build.txt" | while read -r f; do rm -f "$src/$f"; done

res_args=(-S "$basedir/src/main/res")
[ -d "$basedir/src/main/assets" ] && res_args+=(-A "$basedir/src/main/assets")
extra=(com.quaravex.nitro com.facebook)
for file in "$aars"/*.aar; do
  aar=${file%.aar}/
  rm -rf "$aar" && mkdir -p "$aar"
  unzip -qo "$file" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$aar" 2>/dev/null || true
  # aapt2-only syntax that Debian's aapt (v1) rejects:
  #  <id name="x"/>                                  -> <item type="id" name="x"/>
  #  <attr format="f" name="android:y"/> in styleables -> <attr name="android:y"/>
  #  a forward reference @id/x in a layout (x declared later in the file) -> @+id/x
  if [ -d "$aar"res ]; then
    find "$aar"res -path '*/res/[!v]*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    find "$aar"res -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  fi
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/versions/*' -d "$classes"; fi
  done
  [ -d "$aar"res ] && res_args+=(-S "${aar}res")
  if [ -f "$aar"AndroidManifest.xml ]; then
    pkg=$(grep -o 'package="[^"]*"' "$aar"AndroidManifest.xml | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && extra+=("$pkg")
  fi
done
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" \
  -J "$gen" \
  -F "$apk"

# One R for all: the app's R.java (aapt) holds every resource id. Each library package (and the
# framework's com.quaravex.nitro) gets a small R whose nested classes extend the app's ones, so
# compiled library code and source alike resolve to the same fields.
appR=$gen/${package//.//}/R.java
sed -i 's/public static final class /public static class /' "$appR"
kinds=$(grep -o 'public static class [a-z]*' "$appR" | awk '{print $4}')
for pkg in $(printf '%s\n' "${extra[@]}" | sort -u); do
  [ "$pkg" = "$package" ] && continue
  mkdir -p "$gen/${pkg//.//}"
  { echo "package $pkg;"
    echo "public final class R {"
    for k in $kinds; do echo "  public static class $k extends $package.R.$k {}"; done
    echo "}"; } > "$gen/${pkg//.//}/R.java"
done

cat > "$testcfg" <<PROPS
android_merged_manifest=$basedir/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=$package
PROPS
