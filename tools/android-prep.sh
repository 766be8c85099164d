#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), from the project root.
# Before it, maven-dependency-plugin has copied every AAR to target/aar-files and the
# jetifier with its libraries to target/jetifier-lib.
#  0. jetifies arouter-api (android.support.v4 -> AndroidX)
#  1. unpacks each AAR; its classes.jar (and libs/*.jar) go into target/classes, so that
#     kotlinc, javac and surefire see them (Maven puts no AAR on a class path itself)
#  2. merges the AARs' res folders into target/aar-res in a form aapt 1 accepts (tools/AarRes.java)
#  3. runs aapt: R.java for the app packages, R.txt, the resources apk for Robolectric
#  4. writes an R class for each library package (tools/LibR.java)
#  5. writes com/android/tools/test_config.properties for Robolectric
#  6. stages src/main/java minus the files in staging-excludes.txt into target/staged-src
set -euo pipefail

T=${1:-target}
# STAGING_EXCLUDES may name another list (a private copy while a change is tried)
EXCLUDES=${STAGING_EXCLUDES:-staging-excludes.txt}
APP_PKG=com.caltelio.sonar
EXTRA_PKGS=com.caltelio.common:com.caltelio.live:com.caltelio.aio

command -v aapt >/dev/null || { echo "aapt is missing: run tools/install-build-deps.sh (apt-get install aapt)" >&2; exit 1; }

# --- 0. arouter-api names android.support.v4 classes: turn them into AndroidX ---
for f in $T/aar-files/arouter-api-*.aar; do
  case "$f" in *-jetified.aar) continue;; esac
  java -cp "$T/jetifier-lib/*" tools/Jetify.java "$f" "${f%.aar}-jetified.aar"
  rm "$f"
done

# --- 1. AARs (skipped when the AARs were unpacked and merged after the last pom change) ---
if [ ! -f $T/aar-res.done ] || [ pom.xml -nt $T/aar-res.done ] || [ tools/AarRes.java -nt $T/aar-res.done ]; then
rm -rf $T/aar $T/classes && mkdir -p $T/aar $T/classes
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p $T/aar/$n
  unzip -q -o "$f" -d $T/aar/$n
  for j in $T/aar/$n/classes.jar $T/aar/$n/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d $T/classes
  done
done
rm -f $T/classes/META-INF/MANIFEST.MF $T/classes/module-info.class

# --- 2. merge the AARs' resources (first folder wins: put dependents before their dependencies)
first="material appcompat appcompat-resources"
libres=""
for p in $first; do
  for d in $T/aar/$p-[0-9]*/res; do [ -d "$d" ] && libres="$libres $d"; done
done
for d in $T/aar/*/res; do
  case " $libres " in *" $d "*) continue;; esac
  libres="$libres $d"
done
rm -rf $T/aar-res
java tools/AarRes.java $T/aar-res $libres
# aapt links against Debian's framework-res.apk (API 29): it lacks the attributes and colours
# of the AARs' -v30 and newer folders, which Android 10 would not read anyway
find $T/aar-res -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
grep -rl 'android:lStar' $T/aar-res | xargs -r sed -i '/<attr name="android:lStar"/d'
(cd $T/classes && find . -type f | sort) > $T/aar-classes.list
touch $T/aar-res.done
fi
# copy-dependencies copies them again each build: keeps an old version from lingering here
rm -f $T/aar-files/*.aar
# drop the classes that earlier compiles left in target/classes (a file put back on the
# staging list must not be seen through its old class)
(cd $T/classes && find . -type f | sort) | comm -23 - $T/aar-classes.list | (cd $T/classes && xargs -r rm -f)

# --- 3. aapt ---------------------------------------------------------------
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
rm -rf $GEN && mkdir -p $GEN
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res -S $T/aar-res "${ASSETS[@]}" \
  -I $FW \
  -J $GEN --extra-packages $EXTRA_PKGS \
  --output-text-symbols $T \
  -F $T/resources.ap_

# --- 4. R classes of the libraries --------------------------------------------
java tools/LibR.java $T/R.txt $GEN "$APP_PKG:$EXTRA_PKGS" $T/aar/*/

# --- 5. Robolectric's build-system properties ----------------------------------
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=$APP_PKG
EOF

# --- 6. staging: compile src/main/java minus the files listed in staging-excludes.txt
rm -rf $T/staged-src && mkdir -p $T/staged-src
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \)) | sed 's|^\./||' | sort > $T/all-sources.txt
if [ -f "$EXCLUDES" ]; then
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e 's|^src/main/java/||' "$EXCLUDES" | grep -v '^$' | sort -u > $T/excluded-sources.txt || true
else
  : > $T/excluded-sources.txt
fi
comm -23 $T/all-sources.txt $T/excluded-sources.txt > $T/staged-sources.txt
tar -C src/main/java -cf - -T $T/staged-sources.txt | tar -C $T/staged-src -xpf -
echo "android-prep: $(wc -l < $T/staged-sources.txt) sources staged, $(wc -l < $T/excluded-sources.txt) excluded"
