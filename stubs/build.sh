#!/bin/sh
# Builds the JNI libraries (the app's own c4droid, the terminal stand-in's term4c and
# term4c_dirty) into target/native. $1 is the JDK's home.
set -e
mkdir -p target/native
J="-I$1/include -I$1/include/linux"
gcc -shared -fPIC $J -o target/native/libc4droid.so 001_welveria/src/main/jni/c4droid.c
# One source for both terminal libraries: the app loads one of them by preference.
gcc -shared -fPIC $J -o target/native/libterm4c.so stubs/jni/term4c.c
gcc -shared -fPIC $J -o target/native/libterm4c_dirty.so stubs/jni/term4c.c
