#!/bin/sh
# Builds what a device would hold beside the app's code: the JNI libraries (the app's own
# c4droid, the terminal stand-in's term4c and term4c_dirty) into $2/native, and the app's assets
# into $2/assets. $1 is the JDK's home, $2 the build folder.
set -e
mkdir -p $2/native $2/assets
J="-I$1/include -I$1/include/linux"
gcc -shared -fPIC $J -o $2/native/libc4droid.so 001_welveria/src/main/jni/c4droid.c
# One source for both terminal libraries: the app loads one of them by preference.
gcc -shared -fPIC $J -o $2/native/libterm4c.so stubs/jni/term4c.c
gcc -shared -fPIC $J -o $2/native/libterm4c_dirty.so stubs/jni/term4c.c
cp -r 001_welveria/src/main/assets/. $2/assets/
