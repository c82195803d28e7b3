#!/bin/bash
# Build step (called from the pom in generate-sources): copies src/main/java less the files that left-out.txt
# names (paths under src/main/java, one a line) to target/src-included; unpacks the AARs in target/aar, puts their
# classes into target/classes (and, for the Kotlin compiler, target/aar-classes.jar), and runs Debian's aapt over the app's res and the AARs' res to make the R classes
# (target/generated-sources/r) and the resource table target/resources.ap_ that Robolectric loads.
set -e
pkg="$1"
inc=target/src-included
mkdir -p $inc
grep -v '^#' left-out.txt | sed '/^$/d' | sort -u > target/left-out.sorted
(cd src/main/java && find . -type f | sed 's|^\./||' | sort) > target/all-sources.sorted
comm -23 target/all-sources.sorted target/left-out.sorted > target/included.sorted
(cd $inc && find . -type f | sed 's|^\./||' | sort) | comm -23 - target/included.sorted | while IFS= read -r f; do rm -f "$inc/$f"; done
while IFS= read -r f; do
  if [ ! -f "$inc/$f" ] || [ "src/main/java/$f" -nt "$inc/$f" ]; then mkdir -p "$(dirname "$inc/$f")"; cp -p "src/main/java/$f" "$inc/$f"; fi
done < target/included.sorted
# R packages that the code names besides the app's and the AARs' (libraries whose stand-ins are in stubs/)
extra="deadline.statebutton:com.airbnb.lottie"
mkdir -p target/aar-x target/classes target/aar-classes target/generated-sources/r
changed=0
res_args=(-S src/main/res)
[ -d stubs/res ] && res_args+=(-S stubs/res)
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=target/aar-x/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d target/aar-classes -x 'META-INF/*' >/dev/null 2>&1 || true
    done
    changed=1
    touch "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && extra="$extra:$p"
  fi
done
if [ $changed = 1 ] || [ ! -f target/aar-classes.jar ]; then
  rm -f target/aar-classes.jar && jar cf target/aar-classes.jar -C target/aar-classes .
  cp -r target/aar-classes/. target/classes/
fi
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
