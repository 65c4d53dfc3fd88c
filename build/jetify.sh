#!/usr/bin/env bash
# Run by exec-maven-plugin in initialize, after dependency:copy-dependencies has put the AARs in
# <build>/aars/main and dependency:copy the Jetifier's jars in <build>/jetifier. uCrop 2.2.0 is built on
# the old support library (android.support.*): the Jetifier rewrites its AAR in place to androidx
# (classes, layouts), as the Android build does, before aapt-res.sh and javac use it.
# Usage: jetify.sh <basedir> <build dir> <java.home>
set -euo pipefail
shopt -s nullglob
BASE=${1:?basedir}; OUT=${2:?build dir}; JH=${3:?java.home}
jars=("$OUT"/jetifier/*.jar)
cp=$(IFS=:; echo "${jars[*]}")
mkdir -p "$OUT/jetifier/out"
for aar in "$OUT"/aars/main/ucrop-*.aar; do
  jetified="$OUT/jetifier/out/$(basename "$aar")"
  "$JH/bin/java" -cp "$cp" "$BASE/build/Jetify.java" "$aar" "$jetified"
  mv "$jetified" "$aar"
done
