#!/usr/bin/env bash
# Android build steps Maven has no plugin for, run at `initialize` (see pom.xml):
# unpacks the AARs copied to target/aars, makes R and the resource APK with Debian's aapt,
# builds the assets (databases from SQL, the bundle zip), compiles the native library and
# writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=${1:-$base/target}
mkdir -p "$t/classes" "$t/aar" "$t/generated-sources/r" "$t/assets" "$t/native"

# 1. AARs: classes on the class path, resources (three aapt2-only forms rewritten) for aapt
res_args=() pkgs=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$t/classes"
    done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# 2. assets: plain files as they are, databases from their SQL, the bundle zipped from its folder
#    (made before aapt, which packs them into the resource APK that Robolectric reads them from)
cp -r "$base/src/main/assets/." "$t/assets/" 2>/dev/null || true
for sql in "$base"/src/main/sql/*.sql; do
  [ -f "$sql" ] || continue
  db=$t/assets/$(basename "$sql" .sql).db
  rm -f "$db" && sqlite3 "$db" < "$sql"
done
if [ -d "$base/src/main/bundle" ]; then
  rm -f "$t/assets/_bundle.zip" && (cd "$base/src/main/bundle" && jar cfM "$t/assets/_bundle.zip" .)
fi

# 3. R classes and the resource APK
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -A "$t/assets" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

# 4. the app's native library
if [ -d "$base/src/main/cpp" ]; then
  g++ -O2 -shared -fPIC -o "$t/native/libmixed_sample.so" "$base"/src/main/cpp/*.cpp \
    -I"${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}/include" \
    -I"${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}/include/linux" \
    -I/usr/include/opencv4 -lopencv_core -lopencv_imgproc
fi

# 5. where Robolectric finds the manifest, resources and assets
mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$t/assets
android_custom_package=com.jalvanor.identikolor
EOF
