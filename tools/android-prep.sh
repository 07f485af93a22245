#!/bin/sh
# Android pre-build step (adapted from shared/recipe). pom.xml runs it in generate-sources, from the project folder:
#   sh tools/android-prep.sh <build dir> <framework apk/jar for aapt2 -I> <extra R packages, a:b:c>
# Needs Debian's aapt (it ships aapt2) and android-framework-res, and unzip.
#  1. unzips every AAR that Maven resolved (paths listed by dependency:build-classpath)
#  2. puts each AAR's classes.jar (+ libs/*.jar) into target/classes, or into target/test-classes
#     for test-only AARs (androidx.test:monitor), so kotlinc, javac and surefire all see them
#  3. aapt2 compiles the app's res/ and every AAR's res/ and links them into target/resources.ap_,
#     writing R.java for the manifest package, the extra packages and every AAR's package
#  4. writes com/android/tools/test_config.properties, which tells Robolectric where they are
set -eu
T=$1; FRAMEWORK=$2; EXTRA=${3:-}; JETIFY=${4:-}; JETIFIER_CP=${5:-}
for tool in aapt2 unzip; do
  command -v $tool >/dev/null || { echo "missing $tool: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK (apt-get install -y android-framework-res)" >&2; exit 1; }
rm -rf "$T/aar" "$T/flat" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/flat" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

libs=""; assets=""; pkgs="$EXTRA"; n=0
for aar in $(tr ':' ' ' < "$T/aars-all.txt"); do
  n=$((n + 1)); d="$T/aar/$n-$(basename "$aar" .aar)"   # numbered: androidx.core:core and androidx.test:core
  unzip -qo "$aar" -d "$d"
  for name in $JETIFY; do
    case "$(basename "$aar")" in "$name"-*)
      java -cp "$JETIFIER_CP" tools/Jetify.java "$d/classes.jar" "$d/classes-androidx.jar"
      mv "$d/classes-androidx.jar" "$d/classes.jar";;
    esac
  done
  dest="$T/test-classes"; grep -qF "$aar" "$T/aars-main.txt" && dest="$T/classes"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
  if [ -d "$d/res" ]; then
    aapt2 compile --dir "$d/res" -o "$T/flat/$n.zip"
    libs="-R $T/flat/$n.zip $libs"     # reversed: for -R the LAST one wins, and Maven lists direct deps first
  fi
  [ -d "$d/assets" ] && assets="$assets -A $d/assets"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  # androidx.lifecycle.runtime's R.java is committed in src/main/java, with its id kept by stable-ids.txt
  [ -n "$p" ] && [ "$p" != androidx.lifecycle.runtime ] && pkgs="$pkgs:$p"
done
aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
[ -d src/main/assets ] && assets="-A src/main/assets $assets"

# The app's res/ goes last: it overrides any library resource of the same name.
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  $libs -R "$T/flat/app.zip" --auto-add-overlay $assets \
  --stable-ids tools/stable-ids.txt \
  --java "$T/generated-sources/r" --extra-packages "${pkgs#:}" \
  -o "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
PROPS
