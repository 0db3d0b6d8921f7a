#!/usr/bin/env bash
# Does the Android build's part that Maven has no plugin for: puts the classes of the unpacked AARs
# on the class paths, makes R and target/resources.ap_ with Debian's aapt from the manifest, the
# app's res, the stand-ins' res and each AAR's res, builds the app's native library with gcc and
# points Robolectric at all of them.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
mkdir -p $target/classes $target/test-classes/com/android/tools $target/generated-sources/r

res_args=(-S src/main/res)
[ -d stubs/res ] && res_args+=(-S stubs/res)
# The older version's files (mito/) read the same ids through their own R.
packages=(com.obvara.mito)
for kind in aar test-aar; do
    for file in $target/$kind/*.aar; do
        [ -f "$file" ] || continue
        dir=$target/${kind}s/$(basename "$file" .aar)
        [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$file" -d "$dir"; }
    done
done
for aar in $target/aars/*/; do
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $target/classes
    for jar in "$aar"libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $target/classes; done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "${aar%/}/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $target/test-aars/*/; do
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $target/test-classes
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J $target/generated-sources/r -F $target/resources.ap_
# The project keeps its own Manifest.java with the permission names the manifest declares.
rm -f $target/generated-sources/r/com/obvara/android/obvara/Manifest.java

# The app's native library (src/main/jni), built for this machine; the tests load it from here.
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p $target/native
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o $target/native/libObvaRaUUIDGenerator.so src/main/jni/*.c

here=$(pwd)
cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_custom_package=com.obvara.android.obvara
PROPS
