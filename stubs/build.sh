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
# The APK export's templates ExportEmptyApk, ExportManifest and ExportResources (stubs/export).
python3 stubs/export/make_templates.py $2
# CuteLoader's package (the stand-in provider is stubs/java/ru/iiec/cuteloader): its assets hold
# the Qt runtime as one tar per tag, made from stubs/cuteloader: plain C libraries with their .dep
# files, a static library and headers (devel parts), a long name, links, and entries that point
# out of the install folder.
Q=$2/cuteloader D=$2/cuteloader/tree L=libqtforandroid_a_plugin_with_a_name_long_enough_to_need_the_long_name_and_long_link_headers_of_gnu_tar.so
rm -rf $Q && mkdir -p $Q/assets $D/plugins/platforms/android && cp -r stubs/cuteloader/tree/. $D/
gcc -shared -fPIC -Wl,-soname,libQt5Core.so -o $D/lib/libQt5Core.so stubs/cuteloader/qt5.c
gcc -shared -fPIC -DGUI -o $D/lib/libQt5Gui.so stubs/cuteloader/qt5.c -L$D/lib -lQt5Core
gcc -c -o $Q/qt5.o stubs/cuteloader/qt5.c && ar rcs $D/lib/libQt5Core.a $Q/qt5.o
cp $D/lib/libQt5Gui.so $D/plugins/platforms/android/$L && ln -s android/$L $D/plugins/platforms/libqtforandroid.so
ln -s ../../../../etc $D/lib/outside && echo outside > $D/escaped
for T in Qt_5.11_32bit Qt_5.11_64bit; do
	echo $T > $D/qt_version
	tar --format=gnu -P --transform 's,^escaped$,../escaped,' -cf $Q/assets/$T.tar -C $D qt_version lib include plugins escaped
done
"$1/bin/jar" cfM $2/cuteloader.apk -C $Q assets
# The app's bin.zip and lib.zip assets: the stand-ins of stubs/bin (BusyBox, built from C, and the
# scripts tcc and indent) and TinyCC's headers (stubs/tcclibs, unpacked into tcclibs/).
B=$2/toolzips
rm -rf $B && mkdir -p $B
gcc -O2 -o $B/busybox stubs/bin/busybox.c
cp stubs/bin/tcc stubs/bin/indent $B/
"$1/bin/jar" cfM $2/assets/bin.zip -C $B .
"$1/bin/jar" cfM $2/assets/lib.zip -C stubs/tcclibs .
# The GCC plugin app com.example.gcc4droia (stubs/gcc4droia), installed by the start and the tests:
# its assets gcc.zip (make, the compilers of each triple the app can ask for and their code
# completion through clang, empty archives of
# the Android-only libraries in <triple>/lib, plugin_version, tmpdir), debugger.zip (gdb and
# debugproxy), configs.zip and examples.zip.
G=$2/gcc4droia
rm -rf $G && mkdir -p $G/gcc/gcc/bin $G/gcc/gcc/tmpdir $G/debugger/gcc/debugger $G/assets
cp stubs/gcc4droia/gcc/bin/make stubs/gcc4droia/gcc/bin/code-completion $G/gcc/gcc/bin/ && cp stubs/gcc4droia/gcc/plugin_version $G/gcc/gcc/
for T in arm-linux-androideabi i686-linux-android aarch64-linux-android; do
	cp stubs/gcc4droia/gcc/bin/cross-compiler $G/gcc/gcc/bin/$T-gcc
	cp stubs/gcc4droia/gcc/bin/cross-compiler $G/gcc/gcc/bin/$T-g++
	mkdir -p $G/gcc/gcc/$T/lib $G/configs/gcc/$T/lib/pkgconfig
	printf '!<arch>\n' > $G/gcc/gcc/$T/lib/liblog.a && printf '!<arch>\n' > $G/gcc/gcc/$T/lib/libandroid.a
	cp stubs/gcc4droia/configs/liblog.pc $G/configs/gcc/$T/lib/pkgconfig/
done
cp stubs/gcc4droia/debugger/gdb $G/debugger/gcc/debugger/
gcc -g -O2 -o $G/debugger/gcc/debugger/debugproxy stubs/gcc4droia/debugger/debugproxy.c
for Z in gcc debugger configs; do "$1/bin/jar" cfM $G/assets/$Z.zip -C $G/$Z gcc; done
"$1/bin/jar" cfM $G/assets/examples.zip -C stubs/gcc4droia/examples .
"$1/bin/jar" cfM $2/gcc4droia.apk -C $G assets
