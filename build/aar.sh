#!/usr/bin/env bash
# Unpacks the support-library AARs copied to TARGET/aars: their classes go onto the class path
# (TARGET/classes), their res is linked with src/main/res by Debian's aapt into both app R classes
# and into the resources package that Robolectric loads (com/android/tools/test_config.properties).
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar"
resargs=()
for aar in "$target"/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$target/aar/$name"
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' >/dev/null
		for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' >/dev/null; done
	fi
	[ -d "$dir/res" ] && resargs+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay \
	-M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" \
	-I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
	--extra-packages com.lanvilia.dmfa:android.support.v7.appcompat:android.support.compat:android.support.coreui:android.support.coreutils:android.support.fragment:android.support.mediacompat:android.support.v4:android.support.graphics.drawable
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dm.dwidm.vmateidm.view
PROPS
