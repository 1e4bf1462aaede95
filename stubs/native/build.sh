#!/bin/sh
# Builds every stubs/native/*.c into <out>/lib<name>.so with the machine's gcc (Arm and x86 alike),
# so that System.loadLibrary("<name>") finds it on java.library.path.
# Usage: build.sh <out dir> [java home]
set -e
OUT=${1:-target/native}
SRC=$(dirname "$0")
JH=${2:-$JAVA_HOME}
if [ ! -f "$JH/include/jni.h" ]; then
  J=$(find /usr/lib/jvm -name jni.h 2>/dev/null | head -1)
  JH=$(dirname "$(dirname "$J")")
fi
mkdir -p "$OUT"
for c in "$SRC"/*.c; do
  [ -f "$c" ] || continue
  so="$OUT/lib$(basename "$c" .c).so"
  [ "$so" -nt "$c" ] && continue
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$so" "$c"
done
