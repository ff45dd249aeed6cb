#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin wrote the AAR paths to
# target/aars-main.txt and target/aars-test.txt. Unpacks each AAR once into target/aars/, puts its classes
# into target/classes (test-only AARs into target/test-classes), then makes R with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aars $T/classes $T/test-classes $T/android $T/generated-sources/aapt

read_list() { tr ':' '\n' < "$1" | grep . || true; }
MAIN=$(read_list $T/aars-main.txt)
TEST=$(read_list $T/aars-test.txt | grep -vxF -f <(echo "$MAIN") || true)

unpack() { # unpack AAR-PATH CLASSES-DIR: echoes the unpacked folder
  local d=$T/aars/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$1" -d "$d.tmp"
    if [ -d "$d.tmp/res" ]; then
      # aapt 1 fixes: <id name=.../> shorthand, format= on android: attrs, fraction dimens, @id/ forward refs, -vNN > 29
      find "$d.tmp/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g; s#<attr (name="android:[^"]*") format="[^"]*"#<attr \1#g' \
        -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
      find "$d.tmp/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
      find "$d.tmp/res" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
    fi
    mv "$d.tmp" "$d"
  fi
  if [ ! -e "$2/META-INF/aars/${d##*/}" ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    mkdir -p "$2/META-INF/aars" && touch "$2/META-INF/aars/${d##*/}"
  fi
  echo "$d"
}

RES=() PKGS=()
for a in $MAIN; do
  d=$(unpack "$a" $T/classes)
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for a in $TEST; do unpack "$a" $T/test-classes >/dev/null; done

APK=$T/android/resources.ap_
if [ -f "$APK" ] && [ -z "$(find src/main/AndroidManifest.xml src/main/res src/main/assets $T/aars-main.txt -newer "$APK" | head -1)" ]; then
  exit 0   # resources unchanged
fi
rm -f "$APK"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
echo "aapt: R for com.evtarix and $EXTRA"
aapt package -f -m --auto-add-overlay --no-crunch -0 tflite -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/aapt --extra-packages "$EXTRA" -F "$APK"
