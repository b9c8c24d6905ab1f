#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars (classes onto the class path,
# res/ into aapt) and target/test-aars (classes onto the test class path), generates R with Debian's aapt and writes the resource APK and the
# test_config.properties through which Robolectric loads the app's manifest and resources.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
classes=$target/classes
mkdir -p "$classes/com/android/tools" "$target/generated-sources/r" "$target/assets"
res=(-S "$base/src/main/res")
packages=()
for file in "$target"/aars/*.aar; do
  aar=$target/aars/$(basename "$file" .aar)/
  rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && { unzip -qqo "$jar" -x "META-INF/*" -d "$classes" 2>/dev/null || [ $? -eq 11 ]; }
  done
  [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ] && res+=(-S "$aar"res)
  [ -d "$aar"assets ] && cp -r "$aar"assets/. "$target/assets/"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for file in "$target"/test-aars/*.aar; do
  [ -f "$file" ] && unzip -p "$file" classes.jar > "$target/test-aar.jar" && unzip -qqo "$target/test-aar.jar" -d "$target/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$target/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.fenvitor.player.library
PROPS
