#!/usr/bin/env bash
# Makes what the app's Maven build needs and Maven can't make itself, under target/prepared:
# the AARs' classes as one jar (aar-classes.jar; Robolectric's own AARs as aar-test-classes.jar),
# R.java of the app and its libraries and the resources apk (aapt), the kotlinx synthetic view
# accessors of the layouts, and Robolectric's test_config.properties.
# Needs Debian's aapt and android-framework-res.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
out=${PREPARED_DIR:-$top/target/prepared}

mvn -B -q -f prepare/pom.xml generate-resources -Daar.dir="$out/aars"

rm -rf "$out/unpacked" "$out/classes" "$out/res" "$out/gen" "$out/synthetic" "$out/test-config"
packages=()
res_dirs=()
for kind in app test; do
  mkdir -p "$out/classes/$kind"
  for aar in "$out/aars/$kind"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/unpacked/$kind/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes/$kind"
    done
    if [ "$kind" = app ] && [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
      if [ -d "$dir/res" ]; then
        # aapt is older than these libraries: rewrite what it can't read.
        mkdir -p "$out/res"
        cp -r "$dir/res" "$out/res/$name"
        find "$out/res/$name" -path '*/values*/*.xml' -exec perl -pi -e \
          's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="$1"#g; s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="$1"#g' {} +
        find "$out/res/$name" -path '*/layout*/*.xml' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
        res_dirs+=(-S "$out/res/$name")
      fi
    fi
  done
done
rm -f "$out"/classes/*/META-INF/MANIFEST.MF "$out"/classes/*/META-INF/*.SF "$out"/classes/*/META-INF/*.RSA
(cd "$out/classes/app" && jar cf "$out/aar-classes.jar" .)
(cd "$out/classes/test" && jar cf "$out/aar-test-classes.jar" .)

mkdir -p "$out/gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/gen" -F "$out/resources.apk" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

python3 prepare/synthetic.py src/main/res "$out/synthetic"

mkdir -p "$out/test-config/com/android/tools"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.apk
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.eldarel.videostreaming
PROPS
