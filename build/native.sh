#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-resources: compiles the stand-in JNI libraries whose C source
# is in stubs/native/ (libtwsmprojection, libtwsmremoteshared, the empty FFmpeg set) with gcc and the JDK's headers, for
# the machine it runs on (x86 or Arm), into <build>/native — surefire puts that on java.library.path.
# Usage: native.sh <basedir> <build dir> <java.home>
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?build dir}/native; JH=${3:?java.home}
[ -f "$JH/include/jni.h" ] || JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
if ! command -v gcc >/dev/null && [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
  echo "native.sh: installing gcc" >&2
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y -q gcc libc6-dev >&2 || { apt-get update -q >&2 && apt-get install -y -q gcc libc6-dev >&2; }
fi
mkdir -p "$OUT"
for name in twsmprojection twsmremoteshared; do
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$OUT/lib$name.so" "$BASE/stubs/native/$name.c"
done
for name in avutil-54 swresample-1 avcodec-56 avresample-2 avformat-56 swscale-3; do
  gcc -shared -fPIC -o "$OUT/lib$name.so" "$BASE/stubs/native/ffmpeg.c"
done
