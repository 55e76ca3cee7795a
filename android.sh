#!/bin/bash
# Run by Maven: puts the AARs' classes on the class paths, makes R and the apk that Robolectric reads.
set -e
t=target
mkdir -p $t/gen $t/classes $t/test-classes/com/android/tools
res=() packages=com.selletor
for aar in $t/aars/*.aar; do
  d=${aar%.aar}
  unzip -qo $aar -d $d
  case ${d##*/} in androidx.test*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  unzip -qo $d/classes.jar -d $out
  if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
    res+=(-S $d/res)
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $packages \
  -A src/main/assets -J $t/gen -F $t/app.apk
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
echo "android_resource_apk=$PWD/$t/app.apk" > $t/test-classes/com/android/tools/test_config.properties
