#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs onto the class path, fills the manifest and
# links the resources with Debian's aapt into target/resources.ap_ and R.java, for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rn=$t/aars/com.facebook.react.react-native.aar
if [ ! -f $rn ]; then # React Native's AAR ships inside its npm package
    npm pack --silent --pack-destination $t react-native@0.59.10 >/dev/null
    tar -xzOf $t/react-native-0.59.10.tgz package/android/com/facebook/react/react-native/0.59.10/react-native-0.59.10.aar > $rn
fi
res=() packages=()
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
    done
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
sed "s/\${commitHash}/$(git rev-parse --short HEAD)/" src/main/AndroidManifest.xml > $t/AndroidManifest.xml
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M $t/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$t/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=cn.valnevel.saas
PROPS
