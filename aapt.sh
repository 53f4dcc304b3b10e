#!/bin/bash
# Unpacks the AAR dependencies into the build folder ($1, default target) and builds R.java and the
# resource package (resources and merged assets) with aapt, for the compiler and for Robolectric.
set -e
T=${1:-target}; rm -rf $T/aars $T/assets; mkdir -p $T/aars $T/assets $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=(); P=()
for a in $T/aar/*.aar; do
  d=$T/aars/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*' >/dev/null 2>&1
  for j in $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes -x 'META-INF/*' >/dev/null 2>&1; done
  [ -d $d/assets ] && cp -r $d/assets/. $T/assets/
  [ -d $d/res ] && sed -i 's/<id name=/<item type="id" name=/' $d/res/values/values.xml 2>/dev/null || true
  if [ -d $d/res ]; then S+=(-S $d/res); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages $(IFS=:; echo "${P[*]}") -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=cn.dornedex.btwbc\n' "$(cd $T && pwd)/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
