#!/bin/sh
# Fetches the flat AndroidX closure of deps.txt, unpacks it into target/classes (test scope into
# target/test-classes) and links the resources with aapt (see shared/BUILD-NOTES.md).
set -e
T=target D=target/deps
if [ ! -d $T/aar ]; then
  mkdir -p $D $T/aar
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>d</artifactId><version>1</version><dependencies>'
    while read s g v t a; do for x in $a; do
      echo "<dependency><groupId>$g</groupId><artifactId>$x</artifactId><version>$v</version><type>$t</type><scope>$s</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done; done < deps.txt
    echo '</dependencies></project>'; } > $D/pom.xml
  mvn -q -f $D/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -Dmdep.useSubDirectoryPerScope
  for f in $D/target/dependency/*/*; do
    o=$T/classes; case $f in */test/*) o=$T/test-classes;; esac
    case $f in *.aar) a=$T/aar/$(basename $f .aar); unzip -qo $f -d $a; set -- $a/classes.jar $a/libs/*.jar;; *) set -- $f;; esac
    for j; do [ -f $j ] && unzip -qo $j -d $o; done
  done
  rm -rf $T/*classes/module-info.class $T/*classes/META-INF/versions
fi
S= P=
for a in $T/aar/*; do
  [ -d $a/res ] || continue
  find $a/res -path '*/values*/*.xml' -exec sed -i '/android:lStar/d; s|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
  S="$S -S $a/res"
  [ -f $a/R.txt ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml)"
done
mkdir -p $T/aapt/gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/aapt/resources.ap_ -J $T/aapt/gen --extra-packages ${P#:}
rm $T/aapt/gen/com/velrera/R.java
sed -i 's/\(.*\)ColorStateListItem_lStar\(=.*\)/&\n\1ColorStateListItem_android_lStar\2/' $T/aapt/gen/androidx/core/R.java
javac -nowarn -d $T/classes $(find $T/aapt/gen -name R.java)
