#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources) in the project directory, after
# maven-dependency-plugin copied the AARs to target/aar and unpacked org.json's sources to target/json.
# Needs Debian's aapt, android-framework-res and unzip.
set -eu
t=${1:-target}; x=$t/aar g=$t/generated-sources/android
rm -rf $x/*/ $g && mkdir -p $g $t/classes $t/test-classes/com/android/tools
# caldroid 3.0.1 is built on the old support library: jetifier (copied by the pom) makes it androidx.
java -cp "$t/jetifier/*" tools/Jetify.java $t/jetifier/caldroid.aar $x/com.roomorama.caldroid.aar
# Each .aar goes once extracted, so that the next build's copy is exactly the current dependencies.
for a in $x/*.aar; do unzip -qo $a -d ${a%.aar}; rm $a; done
jars=$(find $x -name classes.jar -o -path '*/libs/*.jar')

# The AARs' classes go into target/classes, which is on both the compile and the test classpath.
for j in $jars; do unzip -qo $j -d $t/classes; done

# aapt v1 (API 29) rejects aapt2 syntax (<id name=.../>) and android:lStar (API 31), which
# becomes an attribute of our own so that R.styleable.ColorStateListItem_android_lStar still exists.
sed -i -e 's/<id name=/<item type="id" name=/' -e 's/"android:lStar"/"android_lStar" format="float"/' \
  $x/*/res/values*/*.xml

# R classes for every package whose R the libraries' bytecode reads, except
# androidx.lifecycle.runtime: src/main/java has its R$id.
pkgs=$(for j in $jars; do unzip -p $j; done | grep -aoE '[a-z][a-z0-9_]*(/[a-zA-Z0-9_]+)*/R\$' |
  sort -u | sed 's#/R\$##; s#/#.#g' | grep -vxE 'android|androidx\.lifecycle\.runtime' | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -J $g -F $t/app.ap_ \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $pkgs \
  -S src/main/res $(for r in $x/*/res; do [ -d $r ] && echo -S $r; done)

# Robolectric (binary resources) reads this from the test classpath.
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$t/app.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > $t/test-classes/com/android/tools/test_config.properties

# org.json as libs.org.json.
mkdir -p $g/libs/org/json
for f in $t/json/org/json/*.java; do sed 's/\borg\.json\b/libs.org.json/g' $f > $g/libs/org/json/${f##*/}; done

# Self-signed certificate of the stand-in server (stubs/server): the app's server name, which
# stubs/hosts maps to 127.0.0.1, and localhost. Key and trust store of the tests (surefire's argLine).
[ -f $t/test.p12 ] || keytool -genkeypair -keystore $t/test.p12 -storepass changeit -alias localhost \
  -keyalg EC -dname CN=mobile.tracker.example -ext SAN=dns:mobile.tracker.example,dns:localhost,ip:127.0.0.1 -validity 3650
