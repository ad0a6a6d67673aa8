#!/usr/bin/env bash
# Makes R (the app's and each AAR's) and the resource apk with Debian's aapt, the Robolectric config
# that points at them, and the stand-in servers' hosts file and self-signed keystore.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
res=(-S src/main/res)
packages=()
for dir in "$t"/aar/*/; do
    case "$dir" in */monitor-*) continue ;; esac
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    -F "$t/resources.apk" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.apk
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.zenlabex.recipebook
PROPS

# The stand-in servers: every host in stubs/server/hosts points at this machine (127.0.0.1, or another
# loopback address in STUB_ADDRESS so that two checkouts can run at once), one certificate holds them all.
mkdir -p "$t/stubs"
hosts=$(grep -v '^\s*$' stubs/server/hosts 2>/dev/null || true)
{ for h in $hosts; do echo "${STUB_ADDRESS:-127.0.0.1} $h"; done; echo "127.0.0.1 localhost"; } > "$t/stubs/hosts"
if [ ! -f "$t/stubs/keystore.jks" ] || ! cmp -s stubs/server/hosts "$t/stubs/hosts.made"; then
    cp stubs/server/hosts "$t/stubs/hosts.made"
    rm -f "$t/stubs/keystore.jks"
    san=$(for h in $hosts localhost; do printf 'dns:%s,' "$h"; done)
    keytool -genkeypair -keystore "$t/stubs/keystore.jks" -storepass changeit -keypass changeit \
        -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
        -ext "san=${san%,}" >/dev/null 2>&1
fi
