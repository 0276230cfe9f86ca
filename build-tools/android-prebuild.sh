#!/usr/bin/env bash
# Android pre-compile step for a Maven build (called by exec-maven-plugin in generate-sources).
#   1. AAR dependencies: maven-dependency-plugin:copy-dependencies has copied every .aar of the
#      resolved graph to <build>/aar/main (compile+runtime) and <build>/aar/test (test-only).
#      Each is exploded to <build>/aar/exploded/<name>/ and its classes.jar + libs/*.jar are
#      unzipped into target/classes (main) or target/test-classes (test), which Maven already
#      puts on the compile/test class paths.
#   2. aapt (Debian's aapt 1) compiles src/main/res + AndroidManifest.xml against the framework
#      resources: R.java -> <build>/generated-sources/aapt, resources -> <build>/<artifact>-resources.ap_
#   3. Robolectric's build-system config: target/test-classes/com/android/tools/test_config.properties
#      (Robolectric 4.18.1 reads android_merged_manifest, android_resource_apk, android_custom_package).
#   4. Sources: src/main/java is copied to <build>/main-src less the files that the pom's
#      build.excluded list keeps out of the build (kotlin-maven-plugin has no excludes).
#
# Usage: android-prebuild.sh <basedir> <build-dir> <artifactId> <android-package> [excluded paths]
# Env:   AAPT (default aapt), ANDROID_FRAMEWORK_RES (default Debian's framework-res.apk)
set -euo pipefail

basedir=$1 build=$2 artifact=$3 package=$4 excluded=${5:-}
aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
classes="$build/classes"
test_classes="$build/test-classes"
r_dir="$build/generated-sources/aapt"
apk="$build/$artifact-resources.ap_"

command -v "$aapt" >/dev/null || { echo "android-prebuild: '$aapt' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$framework" ] || { echo "android-prebuild: $framework missing (apt-get install android-framework-res)" >&2; exit 1; }

# --- 1. AAR classes -------------------------------------------------------------------------
explode_and_unpack() { # <dir of .aar files> <class output dir>
  local src=$1 out=$2 aar name x jar
  mkdir -p "$out"
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    x="$build/aar/exploded/$name"
    rm -rf "$x" && mkdir -p "$x"
    unzip -q -o "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
  done
  rm -f "$out/META-INF/MANIFEST.MF"
}
explode_and_unpack "$build/aar/main" "$classes"
explode_and_unpack "$build/aar/test" "$test_classes"

# --- 2. aapt: R.java + resources .ap_ -------------------------------------------------------
# AAR code references its own R class (androidx.core.R$id ... e.g. in ViewCompat's static init),
# but an AAR ships only res/ + R.txt, no R class: the app build generates it. So every main AAR
# with a non-empty R.txt has its res/ compiled together with ours, and aapt writes an R class in
# that AAR's package too (--extra-packages), with the same ids as in the .ap_ Robolectric loads.
# AAR res is written for aapt2 and a newer framework; three rewrites make Debian's aapt 1 (API 29
# framework-res.apk) accept it (what gets dropped is printed):
#   <id name="x"/>                      ->  <item type="id" name="x"/>
#   <attr format=".." name="android:x"/> ->  <attr name="android:x"/>  (aapt 1: "already defined")
#   android:ATTR unknown to API 29      ->  dropped (declare-styleable entries, style items, XML attributes)
fw_attrs="$build/aar/framework-attrs.txt"
"$aapt" dump resources "$framework" 2>/dev/null \
  | sed -n 's#.*spec resource 0x[0-9a-f]* android:attr/\([A-Za-z0-9_]*\).*#\1#p' | sort -u > "$fw_attrs"

res_args=(-S "$basedir/src/main/res")
extra_packages=()
for rtxt in "$build"/aar/exploded/*/R.txt; do
  [ -s "$rtxt" ] || continue
  x=$(dirname "$rtxt") name=$(basename "$(dirname "$rtxt")")
  [ -f "$build/aar/main/$name.aar" ] || continue          # main-scope AARs only
  [ -d "$x/res" ] || continue
  res="$build/aar/res/$name"
  rm -rf "$res" && mkdir -p "$(dirname "$res")" && cp -r "$x/res" "$res"
  dropped=$( { grep -rhoE '(name="android:|[[:space:]]android:)[A-Za-z0-9_]+' "$res" || true; } | sed 's/.*android://' \
            | sort -u | comm -23 - "$fw_attrs" | tr '\n' ' ')
  [ -z "$dropped" ] || echo "android-prebuild: $name: dropping android: attributes unknown to $framework: $dropped"
  FW_ATTRS="$fw_attrs" perl -0pi -e '
    BEGIN { local $/ = "\n"; open my $f, "<", $ENV{FW_ATTRS} or die; %ok = map { chomp; ($_ => 1) } <$f>; }
    s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    s{\s*<attr\s[^>]*?name="android:(\w+)"[^>]*?/>}{ $ok{$1} ? "\n<attr name=\"android:$1\"/>" : "" }ge;
    s{\s*<item\s+name="android:(\w+)"\s*>.*?</item>}{ $ok{$1} ? $& : "" }gse;
    s{\s+android:(\w+)="[^"]*"}{ $ok{$1} ? $& : "" }ge;
  ' $(find "$res" -name '*.xml')
  res_args+=(-S "$res")
  extra_packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
done
extra_arg=()
if [ ${#extra_packages[@]} -gt 0 ]; then
  extra_arg=(--extra-packages "$(IFS=:; echo "${extra_packages[*]}")")
fi

assets_arg=()
if [ -d "$basedir/src/main/assets" ]; then assets_arg=(-A "$basedir/src/main/assets"); fi

rm -rf "$r_dir" && mkdir -p "$r_dir"
"$aapt" package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  "${assets_arg[@]}" \
  -I "$framework" \
  "${extra_arg[@]}" \
  -J "$r_dir" \
  -F "$apk"

# --- 3. Robolectric build-system properties -------------------------------------------------
mkdir -p "$test_classes/com/android/tools"
cat > "$test_classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$basedir/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=$package
PROPS

# --- 4. sources less the excluded files -----------------------------------------------------
rm -rf "$build/main-src" && cp -r "$basedir/src/main/java" "$build/main-src"
for f in $excluded; do
  [ -e "$build/main-src/$f" ] || { echo "android-prebuild: excluded path $f does not exist" >&2; exit 1; }
  rm -rf "${build:?}/main-src/$f"
done
echo "android-prebuild: R.java in $r_dir, resources in $apk, sources in $build/main-src"
