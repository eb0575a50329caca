#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support AARs onto the class path, makes R
# and the resource APK with Debian's aapt, writes Robolectric's test_config.properties, and makes the
# key store, trust store and hosts file with which runs point the app's server names at stubs/.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-unpacked

res_args=(); pkgs=()
for aar in $T/aars/main/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar-unpacked/$name
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_

# AARs only the tests use (androidx.test:monitor, which Robolectric needs)
for aar in $T/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] && continue
  dir=$T/aar-unpacked/test-$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/test-classes
done

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.solvovex
PROPS

hosts="bridge.app.example cdn.app.example cdn.mediahost.example cdn.media-host.example cdn-cn.mediahost.example ipapi.co ipinfo.io freegeoip.net speedtest.example"
printf '127.0.0.1 %s\n' $hosts > $T/stub-hosts
if [ ! -f $T/stub-keystore.jks ]; then
  san=$(printf 'dns:%s,' $hosts); san=${san%,}
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storepass changeit \
    -keypass changeit -dname CN=bridge.app.example -ext "SAN=$san" -keystore $T/stub-keystore.jks 2>/dev/null
  keytool -exportcert -alias stub -storepass changeit -keystore $T/stub-keystore.jks -file $T/stub.crt 2>/dev/null
  keytool -importcert -noprompt -alias stub -storepass changeit -file $T/stub.crt -keystore $T/stub-trust.jks 2>/dev/null
fi
