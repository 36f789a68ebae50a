#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (rewriting the support-library ones to androidx),
# puts their classes in target/classes, and makes R and target/resources.apk with Debian's aapt.
# Usage (from the project root, run by the pom): bash build/aar.sh <jetifier classpath>
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/jetified" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/jetified" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

# material-dialogs and materialprogressbar name the old support library
support=()
for f in "$T"/aars/com.afollestad.*.aar "$T"/aars/me.zhanghai.*.aar; do
  support+=("$f" "$T/jetified/$(basename "$f")")
done
java -cp "$1" build/Jetify.java "${support[@]}"
for f in "$T"/jetified/*.aar; do mv -f "$f" "$T/aars/"; done

unpack_classes() { # aar dir, classes dir
  [ -f "$1/classes.jar" ] && unzip -qo "$1/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null
  for j in "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null; done
  return 0
}

resdirs=()
packages=()
for f in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  unpack_classes "$d" "$T/classes"
  [ -d "$d/res" ] || continue
  # aapt 1 reads neither aapt2's <id/> shorthand, formats on android: attrs, nor forward @id/ references
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[ ]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")[ ]+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  resdirs+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

for f in "$T"/test-aars/*.aar; do
  [ -f "$f" ] || continue
  d="$T/aar/test-$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  unpack_classes "$d" "$T/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${resdirs[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.apk"
