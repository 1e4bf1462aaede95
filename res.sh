#!/bin/sh
# Unpacks the AARs' classes into target/classes and makes R and the resource table with aapt.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r
S=""; PKGS="com.sellario.ImageLib:com.sellario.main_module:com.sellario.login_module:com.sellario.mine_module:com.sellario.lib_base:com.sellario.AGUI:com.sellario.FileSelector:com.sellario.MediaLib:com.sellario.VPNLib:com.sellario.app.lib.securityidentifylib:com.sellario.PhotoSelector:com.sellario.QRCodeLib"
for a in $T/aar/*.aar; do d=$T/aar/$(basename $a .aar); mkdir -p $d; (cd $d && unzip -qo ../$(basename $a)); done
for d in $T/aar/*/; do
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../../$d/classes.jar")
  if [ -d "$d/res" ]; then S="$S -S $d/res"; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); PKGS="$PKGS:$p"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
  -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.sellario.strait_ticket
P
