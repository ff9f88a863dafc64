#!/usr/bin/env bash
# Makes R and target/resources.ap_ with Debian's aapt 1 (run by pom.xml's antrun step): the app's res and each
# .aar library's res (unpacked in target/aar/<name>/res), each library's package getting its R (extra packages).
# The library res are copied to target/libres and rewritten for aapt 1 there: <id name="x"/> as
# <item type="id" name="x"/>, forward "@id/" as "@+id/", and ConstraintLayout's attributes dropped from material's
# time picker layouts (ConstraintLayout isn't in the build; nothing here shows a time picker).
# stubs/lstar declares android:lStar (API 31; core uses it), which the API 29 framework-res lacks.
# Arguments: target directory, project directory, framework-res.apk.
set -e
t="$1"; b="$2"; fw="$3"; r="$t/generated-sources/r"
rm -rf "$t/libres" "$r"; mkdir -p "$t/libres" "$r"
S=""; P="com.zalralor.devpackage:io.rover"
for d in "$t"/aar/*/; do
    n=$(basename "$d")
    [ -n "$(find "$d/res" -type f 2>/dev/null)" ] || continue
    cp -r "$d/res" "$t/libres/$n"
    S="$S -S $t/libres/$n"
    P="$P:$(grep -o ' package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
find "$t/libres" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
find "$t/libres" -path '*/layout*/*.xml' -exec sed -i -E \
    's# +app:(layout_constraint|barrier|constraint_)[A-Za-z_]*="[^"]*"##g; s#"@id/#"@+id/#g' {} +
aapt package -f -x -M "$b/stubs/lstar/AndroidManifest.xml" -S "$b/stubs/lstar/res" -F "$t/lstar.apk"
aapt package -f -m --auto-add-overlay -M "$b/src/main/AndroidManifest.xml" -S "$b/src/main/res" $S \
    -A "$b/src/main/assets" -I "$fw" -I "$t/lstar.apk" -J "$r" --extra-packages "$P" -F "$t/resources.ap_"
