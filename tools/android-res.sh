#!/usr/bin/env bash
# Build step run by Maven (pom.xml, phase initialize): unpacks the AARs copied to target/aar, puts their
# classes on the class path, makes R and the resource table with Debian's aapt, pb.Message with protoc,
# and the test_config.properties that tells Robolectric where the resources are.
set -e
cd "$(dirname "$0")/.."
T=target; A=$T/aar
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/generated-sources/proto
res=()
for f in $A/*.aar; do
    d=${f%.aar}
    [ -d "$d" ] || unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    [ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout \
    -F $T/resources.ap_
protoc --java_out=$T/generated-sources/proto -Isrc/main/proto src/main/proto/*.proto
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.megvii.alibaba\n' \
    "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
