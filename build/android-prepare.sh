#!/bin/bash
# Unpacks the AAR dependencies, builds R (for hk.gov.zalnomex.ccbs.activity, hk.gov.zalnomex.ccbs
# and each AAR package) and the resource package that Robolectric loads, with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aarx && mkdir -p $T/aarx $T/classes $T/generated-sources/r
S=""; P=""
for f in $T/aar/*.aar; do
  n=$(basename $f .aar); mkdir -p $T/aarx/$n; (cd $T/aarx/$n && unzip -qo ../../aar/$n.aar)
  [ -f $T/aarx/$n/classes.jar ] && (cd $T/classes && unzip -qo ../aarx/$n/classes.jar -x 'META-INF/*')
  if [ -d $T/aarx/$n/res ]; then
    sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#' -e '/android:lStar/d' $T/aarx/$n/res/values/values.xml 2>/dev/null || true
    S="$S -S $T/aarx/$n/res"
  fi
  [ -s $T/aarx/$n/R.txt ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aarx/$n/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages hk.gov.zalnomex.ccbs$P
# the manifest's <permission> makes aapt write a Manifest class too; the sources keep their own
rm -f $T/generated-sources/r/hk/gov/zalnomex/ccbs/activity/Manifest.java
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=hk.gov.zalnomex.ccbs.activity\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
