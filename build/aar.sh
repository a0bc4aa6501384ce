#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar into target/classes, then makes R
# (and target/app.ap_, which Robolectric reads) with aapt from the app's and the AARs' resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/aar-x"
res=()
pkgs=()
rm -rf "$T/assets" && mkdir -p "$T/assets"
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
for aar in "$T"/aar/*.aar; do
	d="$T/aar-x/$(basename "$aar" .aar)"
	if [ ! -d "$d" ]; then
		unzip -q -o "$aar" -d "$d"
	fi
	if [ -f "$d/classes.jar" ]; then
		unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
	fi
	for j in "$d"/libs/*.jar; do
		[ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*'
	done
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		res+=(-S "$d/res")
	fi
	if [ -d "$d/assets" ]; then
		cp -r "$d/assets/." "$T/assets/"
	fi
	if [ -s "$d/R.txt" ]; then
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-A "$T/assets" -I /usr/share/android-framework-res/framework-res.apk \
	-J "$T/generated-sources/r" -F "$T/app.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
