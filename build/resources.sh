#!/usr/bin/env bash
# Unpacks the AARs the build depends on (classes into target/classes, test-only ones into
# target/test-classes) and compiles the app's resources with theirs through Debian's aapt into
# target/resources.ap_, generating R for the app and for each library package.
set -euo pipefail
pkg="$1"
t=target
rm -rf "$t/aars" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
main=$(tr ':' '\n' < "$t/aars-main.txt")
res=() extra=()
unpack() { # $1 aar, $2 classes dir
  local d="$t/aars/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null; done
  [ -d "$d/res" ] || return 0
  # aapt v1 rejects these aapt2-only constructs; rewrite them in the unpacked copy.
  find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
  if [ -s "$d/R.txt" ]; then
    mkdir -p "$d/res/values"
    { echo '<resources>'
      awk '$1=="int" && $2=="id" {print "<item type=\"id\" name=\"" $3 "\"/>"}' "$d/R.txt"
      echo '</resources>'; } > "$d/res/values/zz_declared_ids.xml"
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  res+=(-S "$d/res")
}
for a in $main; do unpack "$a" "$t/classes"; done
for a in $(tr ':' '\n' < "$t/aars-test.txt"); do
  grep -qxF "$a" <<< "$main" || unpack "$a" "$t/test-classes"
done
extras=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --custom-package "$pkg" --extra-packages "$extras" -F "$t/resources.ap_"
