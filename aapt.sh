#!/usr/bin/env bash
# Android's build step for Maven: unpacks the AARs that maven-dependency-plugin copied to target/aar,
# puts their classes on the class path, compiles the app's and the libraries' resources with Debian's aapt
# into R (target/generated-sources/r) and target/resources.ap_, and writes the test config Robolectric reads.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
target=$(mkdir -p "${1:-$root/target}" && cd "${1:-$root/target}" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt v1 reads neither <id name=".."/> nor a format= on an android: attribute
    [ ! -d "$dir/res" ] || find "$dir/res" -path '*/values*' -name '*.xml' \
      | xargs -r sed -i -E 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g; s#(<attr name="android:[^"]*") format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:)#<attr \1#g'
    # forward references to ids in the material library's layouts
    case "$(basename "$dir")" in material-*)
      find "$dir/res" -name '*.xml' ! -path '*/values*' | xargs -r sed -i 's#"@id/#"@+id/#g' ;;
    esac
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && unzip -q -o "$jar")
  done
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    # androidx.cardview's R is part of the app's sources
    [ "$package" = androidx.cardview ] || packages+=("$package")
  fi
done

aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" -A "$root/src/main/assets" \
  -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=kvd.antispy
EOF
