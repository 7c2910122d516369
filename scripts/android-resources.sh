#!/usr/bin/env bash
# Puts the AARs' classes on the class path, compiles the resources with aapt into R.java and
# target/resources.ap_ (which Robolectric reads), and makes the server stub's TLS key store.
# Arguments: the build directory, the key store file.
set -e
target=$1
keystore=$2
cd "$(dirname "$0")/.."

rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=()
packages=()
for aar in "$target"/aar-files/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ]; then
    # aapt1 does not know the <id name="x"/> short form.
    find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"

echo "android_resource_apk=$(cd "$target" && pwd)/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"

# The server stub's certificate, trusted by the test JVM (surefire's argLine).
[ -f "$keystore" ] || keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 \
  -keystore "$keystore" -storepass changeit -keypass changeit
