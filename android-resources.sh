#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, the test-scope
# ones into target/test-classes), then links the app's resources with theirs: aapt writes each
# package's R and target/boostmaster.ap_, which Robolectric reads through test_config.properties.
set -e
cd "$(dirname "$0")"
res=(-S src/main/res)
packages=com.appnext.core
for aar in target/aar/*.aar; do
	dir=target/aar/$(basename "$aar" .aar)
	rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
	classes=target/classes
	case $(basename "$aar") in androidx.test*) classes=target/test-classes ;; esac
	mkdir -p $classes && unzip -q -o "$dir/classes.jar" -d $classes
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
	packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
	-J target/generated-sources/r -F target/boostmaster.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/target/boostmaster.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.a3.boost.free.app
EOF
